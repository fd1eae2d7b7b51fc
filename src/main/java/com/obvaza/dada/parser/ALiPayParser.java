package com.obvaza.dada.parser;

import com.obvaza.dada.bean.ALiPayParamBean;

import org.json.JSONObject;

/**
 * Reads payment parameters from the "params" object inside "datas".
 */
public class ALiPayParser extends BaseParser<ALiPayParamBean> {

    @Override
    public ALiPayParamBean parse(JSONObject object) {
        JSONObject mallObj = object.optJSONObject("params");
        // Without a params object the result is null, so doParse also returns null.
        if (isNull(mallObj)) {
            return null;
        }
        ALiPayParamBean bean = new ALiPayParamBean();
        // Every field is kept as a string, and absent keys become empty strings rather than null.
        bean._input_charset = mallObj.optString("_input_charset");
        bean.body = mallObj.optString("body");
        bean.notify_url = mallObj.optString("notify_url");
        bean.out_trade_no = mallObj.optString("out_trade_no");
        bean.partner = mallObj.optString("partner");
        bean.payment_type = mallObj.optString("payment_type");
        bean.return_url = mallObj.optString("return_url");
        bean.seller_id = mallObj.optString("seller_id");
        bean.service = mallObj.optString("service");
        bean.show_url = mallObj.optString("show_url");
        bean.subject = mallObj.optString("subject");
        bean.total_fee = mallObj.optString("total_fee");
        bean.sign = mallObj.optString("sign");
        bean.sign_type = mallObj.optString("sign_type");
        return bean;
    }
}
