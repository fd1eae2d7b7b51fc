/*
 * preParse reads datas as a string count and always returns a bean. doParse therefore never calls
 * parse, which returns null.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.UnReadedMsgCountBean;

import org.json.JSONObject;

public class UnReadedMsgCountParser extends BaseParser<UnReadedMsgCountBean> {

    @Override
    public UnReadedMsgCountBean preParse(JSONObject data) {
        UnReadedMsgCountBean bean = new UnReadedMsgCountBean();
        // optString keeps a numeric datas value as text, so 5 becomes "5".
        bean.count = data.optString("datas");
        return bean;
    }

    @Override
    public UnReadedMsgCountBean parse(JSONObject data) {
        return null;
    }
}
