/*
 * Collects the strings of the adv_list array into picList, keeping the array's order.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.AdvPicBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvPicParser extends BaseParser<AdvPicBean> {

    @Override
    public AdvPicBean parse(JSONObject object) {
        JSONArray advArray = object.optJSONArray("adv_list");
        // A missing or empty array yields null rather than a bean with an empty list.
        if (isNull(advArray)) {
            return null;
        }
        AdvPicBean bean = new AdvPicBean();
        int len = advArray.length();
        for (int i = 0; i < len; i++) {
            bean.picList.add(advArray.optString(i));
        }
        return bean;
    }
}
