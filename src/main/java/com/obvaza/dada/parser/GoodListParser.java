/*
 * Builds a paged GoodBean in two steps. parseOriginData reads hasmore, num_total and page_total
 * from the top-level response. parse then adds the goods list and sort options from datas.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.GoodBean;
import com.obvaza.dada.bean.GoodInfoBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodListParser extends BaseParser<GoodBean>{
    /**
     * Created in parseOriginData. parse relies on doParse having called that first; otherwise data
     * is null or left over from an earlier response.
     */
    private GoodBean data;

    @Override
    public void parseOriginData(JSONObject object) {
        data = new GoodBean();
        data.hasmore = object.optBoolean("hasmore");
        data.num_total = object.optInt("num_total");
        data.page_total = object.optInt("page_total");

    }

    @Override
    public GoodBean parse(JSONObject object) {
        data.list = GoodInfoBean.parseGoodList(object.optJSONArray("goods_list"));
        parseGoodSortList(object.optJSONArray("sort_list"));
        return data;
    }


    private void parseGoodSortList(JSONArray array) {
        if (isNull(array)) {
            return;
        }
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = array.optJSONObject(i);
            if (isNull(obj)) {
                continue;
            }
            data.sortList.add(GoodBean.GoodSortItem.parse(obj));
        }
    }

}
