/*
 * Reads pay_sn from datas into a PayBean. An absent key gives an empty string.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.PayBean;

import org.json.JSONObject;

public class PayParser extends BaseParser<PayBean> {

    @Override
    public PayBean parse(JSONObject object) {
        PayBean bean = new PayBean();
        bean.pay_sn = object.optString("pay_sn");
        return bean;
    }
}
