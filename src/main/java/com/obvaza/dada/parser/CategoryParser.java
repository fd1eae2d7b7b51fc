/*
 * Turns the class_list array into a CategoryBean holding one item per entry, each with the
 * category id and name.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.CategoryBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This extends the raw BaseParser type, so parse returns Object and callers must cast the result
 * to CategoryBean.
 */
public class CategoryParser extends BaseParser {
    @Override
    public Object parse(JSONObject object) {
        JSONArray array = object.optJSONArray("class_list");
        // An empty or missing class_list gives null, not an empty bean.
        if (isNull(array)) {
            return null;
        }
        CategoryBean bean = new CategoryBean();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = array.optJSONObject(i);
            if (isNull(obj)) {
                continue;
            }
            CategoryBean.CategoryItem item = new CategoryBean.CategoryItem();
            item.gc_id = obj.optString("gc_id");
            item.gc_name = obj.optString("gc_name");
            bean.list.add(item);
        }

        return bean;
    }
}
