/*
 * Reports whether an operation succeeded. preParse reads datas as an integer and maps 1 to true,
 * any other value or a missing key to false. Because preParse always returns a bean, parse is
 * never reached through doParse.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.OperateBean;

import org.json.JSONObject;

public class OperateParser extends BaseParser<OperateBean> {

    @Override
    public OperateBean preParse(JSONObject data) {
        OperateBean bean = new OperateBean();
        bean.success = data.optInt("datas") == 1;
        return bean;
    }

    @Override
    public OperateBean parse(JSONObject data) {
        return null;
    }
}
