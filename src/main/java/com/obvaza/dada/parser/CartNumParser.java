/*
 * Reads the integer under "data" inside datas as the cart count. optInt gives 0 when the key is
 * absent or not convertible.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.CartNumBean;

import org.json.JSONObject;

public class CartNumParser extends BaseParser<CartNumBean> {

    @Override
    public CartNumBean parse(JSONObject object) {
        CartNumBean bean = new CartNumBean();
        bean.num = object.optInt("data");
        return bean;
    }
}
