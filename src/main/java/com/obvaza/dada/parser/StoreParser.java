/*
 * Reuses HomeParser for a store page. parse fills a StoreMainBean with the store info, carousel
 * slides from store_slide_img and the home_list sections.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.HomeBean;
import com.obvaza.dada.bean.StoreInfoBean;
import com.obvaza.dada.bean.StoreMainBean;

import org.json.JSONObject;

public class StoreParser extends HomeParser {
    private StoreMainBean mShop;

    @Override
    public HomeBean parse(JSONObject object) {
        mShop = new StoreMainBean();
        // Pointing data at the store bean lets the inherited parseLunBo and parseHomeList write
        // into it.
        data = mShop;

        // Must run before parseHomeList, because it sets mStoreId, which is copied into every
        // section.
        parseStoreInfo(object.optJSONObject("store_info"));

        parseLunBo(object.optJSONArray("store_slide_img"));

        parseHomeList(object.optJSONArray("home_list"));

        return data;
    }

    private void parseStoreInfo(JSONObject object) {
        if (isNull(object)) {
            return;
        }
        mShop.shopInfo = StoreInfoBean.parse(object);
        mStoreId = mShop.shopInfo.store_id;
    }
}
