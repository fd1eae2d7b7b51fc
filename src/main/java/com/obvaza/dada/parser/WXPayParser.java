package com.obvaza.dada.parser;

import com.obvaza.dada.bean.WXPayParamBean;

import org.json.JSONObject;

public class WXPayParser extends BaseParser<WXPayParamBean> {

    @Override
    public WXPayParamBean parse(JSONObject obj) {
        JSONObject mallObj = obj.optJSONObject("params");
        // No params object gives null, so doParse also returns null.
        if (isNull(mallObj)) {
            return null;
        }
        WXPayParamBean bean = new WXPayParamBean();
        bean.prepayid = mallObj.optString("prepayid");
        // Key "package" is stored in _package because package is a Java keyword.
        bean._package = mallObj.optString("package");
        bean.timestamp = mallObj.optString("timestamp");
        bean.noncestr = mallObj.optString("noncestr");
        bean.appid = mallObj.optString("appid");
        bean.partnerid = mallObj.optString("partnerid");
        bean.sign = mallObj.optString("sign");
        return bean;
    }
}
