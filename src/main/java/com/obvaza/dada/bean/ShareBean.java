/*
 * Builds the title, description, link and image used for sharing, from either a goods item or a
 * store; the bean passed in is read without a null check.
 */
package com.obvaza.dada.bean;

import com.obvaza.dada.api.UrlMaker;

public class ShareBean {
    public String title;
    public String desc;
    public String url;
    public String img;

    public static ShareBean getShare(GoodInfoBean bean, String imageUrl) {
        ShareBean info = new ShareBean();
        info.title = bean.store_name;
        info.desc = bean.goods_name;
        // The goods link is made by UrlMaker from the goods id, and the image comes from the
        // caller rather than the bean.
        info.url = UrlMaker.getGoodGraphicDetail(bean.goods_id);
        info.img = imageUrl;
        return info;
    }

    public static ShareBean getShare(StoreInfoBean bean) {
        ShareBean info = new ShareBean();
        info.title = bean.store_name;
        info.desc = bean.share_description;
        info.url = bean.share_url;
        info.img = bean.share_img;
        return info;
    }
}
