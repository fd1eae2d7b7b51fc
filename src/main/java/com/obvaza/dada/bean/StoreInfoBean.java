/*
 * Describes one store with its id, area, name, logo, sales, goods count, favourite flag and
 * sharing text, link and image, alongside a goods list. parse fills the scalar fields from a JSON
 * object and never touches goodList.
 */
package com.obvaza.dada.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 店铺信息
 */
public class StoreInfoBean implements BaseBean {

    public List<GoodInfoBean> goodList = new ArrayList<>();
    public String store_id;
    public String area;
    public boolean is_favorited;
    public String store_name;
    public String store_logo;
    public String store_sales;
    public String goods_num;

    public String share_description;
    public String share_url;
    public String share_img;

    public static StoreInfoBean parse(JSONObject json) {
        StoreInfoBean bean = new StoreInfoBean();
        // A null or JSON-null input returns a bean with null strings, false for the flag and an
        // empty goods list.
        if (json != null && !JSONObject.NULL.equals(json)) {
            bean.store_id = json.optString("store_id");
            bean.area = json.optString("area");
            // The flag is true only for the integer 1. A missing key reads as 0, so it is false.
            bean.is_favorited = json.optInt("is_favorited") == 1;
            bean.store_name = json.optString("store_name");
            bean.store_logo = json.optString("store_logo");
            bean.store_sales = json.optString("store_sales");
            // goods_num is read from the "goods_count" key, not from a key of its own name.
            bean.goods_num = json.optString("goods_count");
            bean.share_description = json.optString("share_description");
            bean.share_url = json.optString("share_url");
            bean.share_img = json.optString("share_img");
        }
        return bean;
    }
}
