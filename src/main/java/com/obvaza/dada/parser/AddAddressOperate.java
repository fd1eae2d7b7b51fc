/*
 * Reads the new address_id from datas into an AddAddressBean. A missing id becomes an empty
 * string.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.AddAddressBean;

import org.json.JSONObject;

public class AddAddressOperate extends BaseParser<AddAddressBean> {

    @Override
    public AddAddressBean parse(JSONObject object) {
        AddAddressBean bean = new AddAddressBean();
        bean.address_id = object.optString("address_id");
        return bean;
    }
}
