/*
 * Builds a HomeBean from datas: the carousel adverts in adv_list, and the home_list sections. Each
 * section has a name, category id, optional advert and goods list. data and mStoreId are protected
 * so StoreParser can reuse parseLunBo and parseHomeList on its own bean and stamp a store id on
 * each section.
 */
package com.obvaza.dada.parser;

import android.text.TextUtils;

import com.obvaza.dada.bean.GoodInfoBean;
import com.obvaza.dada.bean.HomeBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeParser extends BaseParser<HomeBean> {
    /**
     * Bean being filled. parse replaces it before the helpers append to it.
     */
    protected HomeBean data;
    protected String mStoreId;

    @Override
    public HomeBean parse(JSONObject object) {
        data = new HomeBean();

        parseLunBo(object.optJSONArray("adv_list"));

        parseHomeList(object.optJSONArray("home_list"));

        return data;
    }

    protected void parseLunBo(JSONArray advArr) {
        if (isNull(advArr)) {
            return;
        }
        int len = advArr.length();
        for (int i = 0; i < len; i++) {
            // parseAdv returns null for null or JSON-null entries, so those entries are skipped.
            HomeBean.Adv adv = parseAdv(advArr.optJSONObject(i));
            if (adv != null) {
                data.advList.add(adv);
            }
        }
    }

    private HomeBean.Adv parseAdv(JSONObject obj) {
        if (isNull(obj)) {
            return null;
        }
        HomeBean.Adv adv = new HomeBean.Adv();
        adv.image = obj.optString("image");
        // Falls back to the img key when image is empty, so adverts work with either key name.
        if (TextUtils.isEmpty(adv.image)) {
            adv.image = obj.optString("img");
        }
        adv.jump_type = obj.optString("jump_type");
        adv.jump_value = obj.optString("jump_value");
        return adv;
    }

    protected void parseHomeList(JSONArray array) {
        if (isNull(array)) {
            return;
        }
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = array.optJSONObject(i);
            if (isNull(obj)) {
                continue;
            }
            HomeBean.HomeItem item = new HomeBean.HomeItem();
            item.name = obj.optString("name");
            item.gc_id = obj.optString("gc_id");
            // This class never assigns mStoreId, so home sections get null unless a subclass sets
            // it before this runs.
            item.store_id = mStoreId;
            // If ad_info is absent, parseAdv returns null and the section has no advert.
            item.adv = parseAdv(obj.optJSONObject("ad_info"));
            item.goodItemList = GoodInfoBean.parseGoodList(obj.optJSONArray("goods_list"));
            data.homeItemList.add(item);
        }
    }
}
