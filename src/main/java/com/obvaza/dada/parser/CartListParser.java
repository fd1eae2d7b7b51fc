/*
 * Builds a CartListBean from datas: the sum string, plus one CartBean per cart_list entry. Each
 * CartBean holds the store id and name, and goods parsed by GoodInfoBean.parseGoodList.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.CartListBean;
import com.obvaza.dada.bean.GoodInfoBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartListParser extends BaseParser<CartListBean> {

    /**
     * parse replaces this on each call before parseCartList writes into it, so parseCartList
     * depends on parse running first.
     */
    private CartListBean data;

    @Override
    public CartListBean parse(JSONObject object) {
        data = new CartListBean();
        data.sum = object.optString("sum");
        parseCartList(object.optJSONArray("cart_list"));
        return data;
    }

    private void parseCartList(JSONArray array) {
        // A missing or empty cart_list adds nothing. Null or JSON-null entries are skipped, so
        // cartList can be shorter than the array.
        if (!isNull(array)) {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = array.optJSONObject(i);
                if (isNull(obj)) {
                    continue;
                }
                CartListBean.CartBean cartBean = new CartListBean.CartBean();
                cartBean.store_id = obj.optString("store_id");
                cartBean.store_name = obj.optString("store_name");
                cartBean.goodsList = GoodInfoBean.parseGoodList(obj.optJSONArray("goods_list"));
                data.cartList.add(cartBean);
            }
        }
    }
}
