/*
 * Assembles a GoodDetailBean for one product from datas. It covers the goods_info object, the spec
 * name/value pairs, the spec_list_goods id and name entries, image strings, a single comment and
 * the favorite flag. parse creates the bean in the data field, and each private helper appends to
 * that bean. The helpers therefore only work after parse has set data.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.GoodDetailBean;
import com.obvaza.dada.bean.GoodInfoBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodDetailParser extends BaseParser<GoodDetailBean> {

    /**
     * Bean under construction, shared between parse and its helpers. It is replaced on every parse
     * call.
     */
    private GoodDetailBean data;

    @Override
    public GoodDetailBean parse(JSONObject object) {
        data = new GoodDetailBean();
        data.goodInfo = GoodInfoBean.parse(object.optJSONObject("goods_info"));
        parseSpecList(object.optJSONArray("goods_spec_list"));
        parseSpecGoods(object.optJSONArray("spec_list_goods"));
        parseImg(object.optJSONArray("goods_image"));
        parseComment(object.optJSONArray("comments"));
        // Only the integer 1 counts as favorited. An absent key or any other value gives false.
        data.isFavorited = object.optInt("is_favorited") == 1;
        return data;
    }

    private void parseSpecList(JSONArray array) {
        // Each helper returns early on a missing or empty array and leaves the matching list
        // unchanged.
        if (isNull(array)) {
            return;
        }
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject object = array.optJSONObject(i);
            if (isNull(object)) {
                continue;
            }
            GoodDetailBean.SpecInfo info = new GoodDetailBean.SpecInfo();
            info.name = object.optString("name");
            info.value = object.optString("value");
            data.specList.add(info);
        }
    }

    private void parseSpecGoods(JSONArray array) {
        if (isNull(array)) {
            return;
        }
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject object = array.optJSONObject(i);
            if (isNull(object)) {
                continue;
            }
            GoodDetailBean.SpecGoods info = new GoodDetailBean.SpecGoods();
            info.goods_id = object.optString("goods_id");
            info.goods_name = object.optString("goods_name");
            data.specGoodsList.add(info);
        }
    }

    private void parseImg(JSONArray array) {
        if (isNull(array)) {
            return;
        }
        int len = array.length();
        for (int i = 0; i < len; i++) {
            // Elements are stored via optString, so non-string elements end up as their string
            // form.
            data.imgList.add(array.optString(i));
        }
    }

    private void parseComment(JSONArray array) {
        if (isNull(array)) {
            return;
        }
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject object = array.optJSONObject(i);
            if (isNull(object)) {
                continue;
            }
            // Only the first non-null comment is kept. It is stored in commentInfo and the method
            // returns, so later entries are ignored.
            data.commentInfo = GoodDetailBean.CommentInfo.parse(object);
            return;
        }
    }
}
