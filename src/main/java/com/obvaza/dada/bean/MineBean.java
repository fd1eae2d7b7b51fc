/*
 * Holds one message entry and a list of entries, each with a name, link and icon link, which
 * MineItem.parse builds from JSON.
 */
package com.obvaza.dada.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MineBean implements BaseBean {
    public MineItem message = new MineItem();
    public List<MineItem> list = new ArrayList<>();

    public static class MineItem implements BaseBean {
        public String name;
        public String url;
        public String icon_url;

        public static MineItem parse(JSONObject json) {
            MineItem item = new MineItem();
            // A null or JSON-null input returns an item whose three fields stay null. A present
            // object gives an empty string for any absent key, through optString.
            if (json != null && !JSONObject.NULL.equals(json)) {
                item.name = json.optString("name");
                item.url = json.optString("url");
                item.icon_url = json.optString("icon_url");
            }
            return item;
        }
    }
}
