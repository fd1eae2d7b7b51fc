/*
 * Builds a CategroyGoodBean from class_list, with one item per entry holding the category id, name
 * and image.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.CategroyGoodBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategroyGoodParser extends BaseParser<CategroyGoodBean> {

    @Override
    public CategroyGoodBean parse(JSONObject object) {
        CategroyGoodBean bean = new CategroyGoodBean();
        JSONArray array = object.optJSONArray("class_list");
        // An empty or missing class_list returns the empty bean rather than null. Callers
        // therefore get a non-null result whenever datas exists.
        if (isNull(array)) {
            return bean;
        }
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = array.optJSONObject(i);
            // Null entries are skipped, so the list can be shorter than the array.
            if (isNull(obj)) {
                continue;
            }
            CategroyGoodBean.CategroyGoodItem item = new CategroyGoodBean.CategroyGoodItem();
            item.gc_id = obj.optString("gc_id");
            item.gc_name = obj.optString("gc_name");
            item.image = obj.optString("image");
            bean.list.add(item);
        }
        return bean;
    }
}
