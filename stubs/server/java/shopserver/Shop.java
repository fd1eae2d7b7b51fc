// Stand-in for the app's shop server (there is none to be had here), written from the app's requests
// and from what its parsers read. This part holds the catalogue and the state kept while it runs.
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Catalogue (catalogue.json) plus users, carts, addresses, favourites, orders and messages in memory. */
class Shop {
    /**
     * The catalogue is read once at start; placeOrder later lowers goods_storage and raises
     * goods_salenum in these same objects, but nothing here writes them back to catalogue.json, so
     * a restart brings back the file's stock and sales figures.
     */
    final JSONObject cat;
    final String base;
    final Map<String, JSONObject> goods = new LinkedHashMap<>();
    final Map<String, JSONObject> stores = new LinkedHashMap<>();
    final Map<String, JSONObject> markets = new LinkedHashMap<>();
    final Map<String, String> parentGc = new HashMap<>();

    /**
     * Accounts, tokens, codes, avatars, carts, addresses, orders, messages and favourites live
     * only in these collections, so stopping the process loses every account and session. No code
     * removes an entry from tokens, so a token stays valid for as long as the process runs.
     */
    final Map<String, JSONObject> users = new LinkedHashMap<>();   // member_id -> {member_id, mobile, password}
    final Map<String, String> tokens = new HashMap<>();            // token -> member_id
    final Map<String, long[]> codes = new HashMap<>();             // mobile/type -> {code, expiry ms}
    final Map<String, byte[]> avatars = new HashMap<>();           // member_id -> uploaded image
    final List<JSONObject> cart = new ArrayList<>();               // {cart_id, member_id, goods_id, goods_num, is_selected}
    final List<JSONObject> addresses = new ArrayList<>();          // address objects as the app reads them
    final List<JSONObject> orders = new ArrayList<>();
    final List<JSONObject> messages = new ArrayList<>();           // {member_id, content, addtime, read}
    final Set<String> favGoods = new HashSet<>();                  // member_id/goods_id
    final Set<String> favStores = new HashSet<>();                 // member_id/store_id
    /**
     * One counter serves as the id source for members, cart lines, addresses and orders, so ids
     * never repeat across kinds: the first call of next() gives "101".
     */
    int seq = 100;

    Shop(JSONObject cat, String base) throws Exception {
        this.cat = cat;
        this.base = base;
        index(cat.getJSONArray("goods"), "goods_id", goods);
        index(cat.getJSONArray("stores"), "store_id", stores);
        index(cat.getJSONArray("markets"), "market_id", markets);
        JSONArray tops = cat.getJSONArray("categories");
        for (int i = 0; i < tops.length(); i++) {
            JSONArray kids = tops.getJSONObject(i).getJSONArray("children");
            for (int j = 0; j < kids.length(); j++) {
                parentGc.put(kids.getJSONObject(j).getString("gc_id"), tops.getJSONObject(i).getString("gc_id"));
            }
        }
    }

    private static void index(JSONArray a, String key, Map<String, JSONObject> into) throws Exception {
        for (int i = 0; i < a.length(); i++) {
            into.put(a.getJSONObject(i).getString(key), a.getJSONObject(i));
        }
    }

    String next() {
        return String.valueOf(++seq);
    }

    JSONObject goods(String id) {
        JSONObject g = goods.get(id);
        if (g == null) throw new ShopServer.Fail("商品不存在");
        return g;
    }

    JSONObject store(String id) {
        JSONObject s = stores.get(id);
        if (s == null) throw new ShopServer.Fail("店铺不存在");
        return s;
    }

    /** The user a token belongs to, or null. */
    JSONObject userOrNull(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    JSONObject userByMobile(String mobile) {
        for (JSONObject u : users.values()) {
            if (u.optString("mobile").equals(mobile)) return u;
        }
        return null;
    }

    /** gc_id itself or one of its ancestors equals gc. */
    boolean inCategory(String gcId, String gc) {
        for (String c = gcId; c != null; c = parentGc.get(c)) {
            if (c.equals(gc)) return true;
        }
        return false;
    }

    String abs(String url) {
        if (url == null || url.isEmpty() || url.startsWith("http")) return url == null ? "" : url;
        return base + (url.startsWith("/") ? url.substring(1) : url);
    }

    JSONArray absList(JSONArray a) {
        JSONArray out = new JSONArray();
        for (int i = 0; a != null && i < a.length(); i++) out.put(abs(a.optString(i)));
        return out;
    }

    /** An ADV object: image made absolute, web jumps (type 4) too. */
    JSONObject adv(JSONObject a) throws Exception {
        String type = a.optString("jump_type");
        String value = a.optString("jump_value");
        return new JSONObject().put("image", abs(a.optString("image"))).put("jump_type", type)
                .put("jump_value", "4".equals(type) ? abs(value) : value);
    }

    JSONArray advs(JSONArray a) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; a != null && i < a.length(); i++) out.put(adv(a.getJSONObject(i)));
        return out;
    }

    String avatarUrl(JSONObject u) {
        return base + "avatar/" + u.optString("member_id") + ".png";
    }

    List<JSONObject> storeGoods(String storeId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : goods.values()) {
            if (g.optString("store_id").equals(storeId)) out.add(g);
        }
        return out;
    }

    /** A goods item with the keys GoodInfoBean reads. */
    JSONObject goodsJson(JSONObject g) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"goods_id", "goods_commonid", "goods_name", "goods_jingle", "goods_price",
                "goods_marketprice", "goods_freight", "gc_id", "store_id"}) {
            o.put(k, g.optString(k));
        }
        StringBuilder spec = new StringBuilder();
        JSONArray specs = g.optJSONArray("spec");
        for (int i = 0; specs != null && i < specs.length(); i++) {
            spec.append(i > 0 ? " " : "").append(specs.getJSONObject(i).optString("value"));
        }
        int storage = g.optInt("goods_storage");
        JSONArray comments = g.optJSONArray("comments");
        return o.put("store_name", store(g.optString("store_id")).optString("store_name"))
                .put("goods_image_url", abs(g.getJSONArray("goods_image").optString(0)))
                .put("goods_storage", storage).put("goods_state", g.optInt("goods_state"))
                .put("goods_salenum", String.valueOf(g.optInt("goods_salenum")))
                .put("evaluation_count", String.valueOf(comments == null ? 0 : comments.length()))
                .put("goods_specname", spec.toString()).put("state", true).put("storage_state", storage > 0);
    }

    /** A store with the keys StoreInfoBean reads; is_favorited for the given user (may be null). */
    JSONObject storeJson(JSONObject s, JSONObject u) throws Exception {
        String id = s.optString("store_id");
        int sales = 0;
        List<JSONObject> list = storeGoods(id);
        for (JSONObject g : list) sales += g.optInt("goods_salenum");
        String logo = abs(s.optString("store_logo"));
        return new JSONObject().put("store_id", id).put("store_name", s.optString("store_name"))
                .put("area", s.optString("area")).put("store_logo", logo).put("store_sales", String.valueOf(sales))
                .put("goods_count", String.valueOf(list.size()))
                .put("is_favorited", u != null && favStores.contains(u.optString("member_id") + "/" + id) ? 1 : 0)
                .put("share_description", s.optString("share_description"))
                .put("share_url", base + "m/?act=store&store_id=" + id).put("share_img", logo);
    }

    /** A cart line: the goods plus cart_id, goods_num, is_selected and the line total. */
    JSONObject lineJson(JSONObject line) throws Exception {
        JSONObject g = goods(line.optString("goods_id"));
        int num = line.optInt("goods_num");
        String sum = money(cents(g.optString("goods_price")) * num);
        return goodsJson(g).put("cart_id", line.optString("cart_id")).put("buyer_id", line.optString("member_id"))
                .put("goods_num", num).put("is_selected", line.optInt("is_selected"))
                .put("goods_sum", sum).put("goods_total", sum)
                .put("storage_state", num <= g.optInt("goods_storage"));
    }

    /** Selected, on sale and in stock: the lines an order is made of. */
    boolean buyable(JSONObject line) {
        JSONObject g = goods.get(line.optString("goods_id"));
        int num = line.optInt("goods_num");
        return line.optInt("is_selected") == 1 && g != null && g.optInt("goods_state") == 1
                && num > 0 && num <= g.optInt("goods_storage");
    }

    List<JSONObject> mine(List<JSONObject> all, JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : all) {
            if (o.optString("member_id").equals(u.optString("member_id"))) out.add(o);
        }
        return out;
    }

    static long cents(String price) {
        try {
            return Math.round(Double.parseDouble(price) * 100);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(long cents) {
        return String.format(Locale.US, "%d.%02d", cents / 100, cents % 100);
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
