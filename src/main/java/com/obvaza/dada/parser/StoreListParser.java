/*
 * Builds a paged StoreListBean in two steps. parseOriginData reads hasmore, num_total and
 * page_total from the top-level response. parse then adds one StoreInfoBean per store_list entry,
 * with that entry's goods attached.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.GoodInfoBean;
import com.obvaza.dada.bean.StoreInfoBean;
import com.obvaza.dada.bean.StoreListBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreListParser extends BaseParser<StoreListBean> {
    /**
     * Created in parseOriginData, which doParse calls before parse.
     */
    private StoreListBean data;

    @Override
    public void parseOriginData(JSONObject object) {
        data = new StoreListBean();
        data.hasmore = object.optBoolean("hasmore");
        data.num_total = object.optInt("num_total");
        data.page_total = object.optInt("page_total");
    }

    @Override
    public StoreListBean parse(JSONObject object) {
        JSONArray array = object.optJSONArray("store_list");
        if (isNull(array)) {
            // Without a store_list, the bean is still returned with its paging fields set.
            return data;
        }
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = array.optJSONObject(i);
            if (isNull(obj)) {
                continue;
            }
            // The goods list parsed from the entry's goods_list is attached to the StoreInfoBean
            // built from its store_info.
            StoreInfoBean storeInfo = StoreInfoBean.parse(obj.optJSONObject("store_info"));
            storeInfo.goodList = GoodInfoBean.parseGoodList(obj.optJSONArray("goods_list"));
            data.list.add(storeInfo);
        }
        return data;
    }
}
