/*
 * Builds an ALiPayParamBean from the "params" object inside the datas object that
 * BaseParser.doParse passes in. Each payment field is copied as a string.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.ALiPayParamBean;

import org.json.JSONObject;

public class ALiPayParser extends BaseParser<ALiPayParamBean> {

    @Override
    public ALiPayParamBean parse(JSONObject object) {
        JSONObject paramsObj = object.optJSONObject("params");
        // A missing or JSON-null params object returns null, and doParse hands that null to its
        // caller.
        if (isNull(paramsObj)) {
            return null;
        }
        ALiPayParamBean bean = new ALiPayParamBean();
        // optString gives an empty string for an absent key, so every field is non-null but may be
        // empty.
        bean._input_charset = paramsObj.optString("_input_charset");
        bean.body = paramsObj.optString("body");
        bean.notify_url = paramsObj.optString("notify_url");
        bean.out_trade_no = paramsObj.optString("out_trade_no");
        bean.partner = paramsObj.optString("partner");
        bean.payment_type = paramsObj.optString("payment_type");
        bean.return_url = paramsObj.optString("return_url");
        bean.seller_id = paramsObj.optString("seller_id");
        bean.service = paramsObj.optString("service");
        bean.show_url = paramsObj.optString("show_url");
        bean.subject = paramsObj.optString("subject");
        bean.total_fee = paramsObj.optString("total_fee");
        bean.sign = paramsObj.optString("sign");
        bean.sign_type = paramsObj.optString("sign_type");
        return bean;
    }
}
