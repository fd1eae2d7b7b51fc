/*
 * Copies msg from datas into a VerCodeBean. An absent key gives an empty string.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.VerCodeBean;

import org.json.JSONObject;

public class VerCodeParser extends BaseParser<VerCodeBean> {

    @Override
    public VerCodeBean parse(JSONObject object) {
        VerCodeBean bean = new VerCodeBean();
        bean.msg = object.optString("msg");
        return bean;
    }
}
