/*
 * Turns the address_list array of a response's data object into an AddressListBean, making one
 * AddressBean per entry with AddressBean.parse.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.AddressBean;
import com.obvaza.dada.bean.AddressListBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads datas.address_list[]; an empty or missing list gives a bean with an empty list.
 */
public class AddressListParser extends BaseParser<AddressListBean> {

    @Override
    public AddressListBean parse(JSONObject data) {
        AddressListBean bean = new AddressListBean();
        JSONArray array = data.optJSONArray("address_list");
        if (isNull(array)) {
            return bean;
        }
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = array.optJSONObject(i);
            // optJSONObject gives null for an entry that is not an object, and such entries are
            // skipped, so the list can be shorter than the array.
            if (isNull(obj)) {
                continue;
            }
            bean.list.add(AddressBean.parse(obj));
        }
        return bean;
    }
}
