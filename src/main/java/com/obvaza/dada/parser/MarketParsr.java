/*
 * Copies market_id and market_name from datas into a MarketBean. Absent keys become empty strings.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.MarketBean;

import org.json.JSONObject;

public class MarketParsr extends BaseParser<MarketBean> {

    @Override
    public MarketBean parse(JSONObject object) {
        MarketBean bean = new MarketBean();
        bean.market_id= object.optString("market_id");
        bean.market_name=object.optString("market_name");
        return bean;
    }
}
