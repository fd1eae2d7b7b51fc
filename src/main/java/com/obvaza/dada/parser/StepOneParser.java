/*
 * Builds a StepOneBean from datas. It holds the price sum, freight and goods price sum as strings,
 * and the address from AddressBean.parse. It also holds one OrderGoodBean per store_cart_list
 * entry, with the store goods total, freight, freight message, store name and goods list.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.AddressBean;
import com.obvaza.dada.bean.GoodInfoBean;
import com.obvaza.dada.bean.StepOneBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class StepOneParser extends BaseParser<StepOneBean> {

    /**
     * Created by parse and filled by parseGoodsList, so parseGoodsList must run after parse has
     * set it.
     */
    private StepOneBean data;

    @Override
    public StepOneBean parse(JSONObject object) {
        data = new StepOneBean();
        // Amounts are kept as strings with no numeric conversion, so their formatting is passed
        // through as received.
        data.price_sum = object.optString("price_sum");
        data.freight = object.optString("freight");
        data.goods_price_sum = object.optString("goods_price_sum");
        data.address = AddressBean.parse(object.optJSONObject("address_info"));

        parseGoodsList(object.optJSONArray("store_cart_list"));
        return data;
    }

    private void parseGoodsList(JSONArray array) {
        // A missing or empty store_cart_list adds nothing, and null entries are skipped.
        if (!isNull(array)) {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = array.optJSONObject(i);
                if (isNull(obj)) {
                    continue;
                }
                StepOneBean.OrderGoodBean orderGood = new StepOneBean.OrderGoodBean();
                orderGood.store_goods_total = obj.optString("store_goods_total");
                orderGood.freight = obj.optString("freight");
                orderGood.freight_message = obj.optString("freight_message");
                orderGood.store_name = obj.optString("store_name");
                orderGood.list = GoodInfoBean.parseGoodList(obj.optJSONArray("goods_list"));
                data.list.add(orderGood);
            }
        }
    }
}
