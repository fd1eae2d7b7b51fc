package com.obvaza.dada.parser;

import com.obvaza.dada.bean.AreaBean;
import com.obvaza.dada.bean.AreaListBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads datas.area_list[]; an empty or missing list gives a bean with an empty list, which the
 * area screen shows as "no data".
 */
public class AreaListParser extends BaseParser<AreaListBean> {

    @Override
    public AreaListBean parse(JSONObject data) {
        AreaListBean bean = new AreaListBean();
        JSONArray array = data.optJSONArray("area_list");
        if (isNull(array)) {
            return bean;
        }
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = array.optJSONObject(i);
            // Entries that are not objects are skipped.
            if (isNull(obj)) {
                continue;
            }
            bean.list.add(AreaBean.parse(obj));
        }
        return bean;
    }
}
