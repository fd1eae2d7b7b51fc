/*
 * Builds a MineBean from datas in two parts. The first entry of message becomes the single message
 * item. Each non-null entry of other is added, in order, to the list.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.MineBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineParser extends BaseParser<MineBean> {

    private MineBean data;

    @Override
    public MineBean parse(JSONObject object) {
        data = new MineBean();
        parseMessage(object.optJSONArray("message"));
        parseOther(object.optJSONArray("other"));
        return data;
    }

    private void parseMessage(JSONArray array) {
        if (!isNull(array)) {
            // The loop runs once, so only index 0 is read. That entry goes to MineItem.parse
            // without the null check used for other.
            for (int i = 0; i < 1; i++) {
                data.message = MineBean.MineItem.parse(array.optJSONObject(i));
            }
        }
    }

    private void parseOther(JSONArray array) {
        if (!isNull(array)) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (isNull(object)) {
                    continue;
                }
                data.list.add(MineBean.MineItem.parse(object));
            }
        }
    }
}
