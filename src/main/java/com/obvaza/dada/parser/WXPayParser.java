/*
 * Builds a WXPayParamBean from the params object inside datas, copying each payment field as a
 * string.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.WXPayParamBean;

import org.json.JSONObject;

public class WXPayParser extends BaseParser<WXPayParamBean> {

    @Override
    public WXPayParamBean parse(JSONObject obj) {
        JSONObject paramsObj = obj.optJSONObject("params");
        // A missing or JSON-null params object returns null.
        if (isNull(paramsObj)) {
            return null;
        }
        WXPayParamBean bean = new WXPayParamBean();
        bean.prepayid = paramsObj.optString("prepayid");
        // The "package" key is stored in _package because package is a Java keyword.
        bean._package = paramsObj.optString("package");
        bean.timestamp = paramsObj.optString("timestamp");
        bean.noncestr = paramsObj.optString("noncestr");
        bean.appid = paramsObj.optString("appid");
        bean.partnerid = paramsObj.optString("partnerid");
        bean.sign = paramsObj.optString("sign");
        return bean;
    }
}
