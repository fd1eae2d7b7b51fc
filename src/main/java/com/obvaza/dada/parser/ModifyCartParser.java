/*
 * Hands the whole datas object to GoodInfoBean.parse and returns its result unchanged.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.GoodInfoBean;

import org.json.JSONObject;

public class ModifyCartParser extends BaseParser<GoodInfoBean> {

    @Override
    public GoodInfoBean parse(JSONObject object) {
        return GoodInfoBean.parse(object);
    }
}
