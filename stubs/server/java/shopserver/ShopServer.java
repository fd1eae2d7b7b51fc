// Stand-in for the app's shop server (there is none to be had here), written from the app's requests
// and from what its parsers read: <base>mobile/index.php?act=..&op=.. answers JSON, <base>m/?act=..
// answers HTML pages, <base>img/<name>.png placeholder pictures and <base>avatar/<id>.png avatars.
// <base>download/<file> sends a file of stubs/server/download/ with the apk type: dada.apk there is a
// placeholder update package (a zip holding one text file), not an app.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ShopServer implements HttpHandler {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    /** A refusal; answered as {"code":400,"errorMsg":message}. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private final HttpServer http;
    private final ServerSocket front;
    private final Shop shop;
    private final Path downloads;
    private final Map<String, byte[]> images = new HashMap<>();
    private final Random random = new Random();
    private final long codeTtl = Long.getLong("shop.code.ttl", 600) * 1000;

    private ShopServer(HttpServer http, ServerSocket front) throws Exception {
        this.http = http;
        this.front = front;
        String path = System.getProperty("shop.catalogue", "stubs/server/catalogue.json");
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        shop = new Shop(new JSONObject(text), baseUrl());
        downloads = Paths.get(path).resolveSibling("download");
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port). */
    public static ShopServer start(int port) {
        try {
            InetAddress local = InetAddress.getByName("127.0.0.1");
            HttpServer http = HttpServer.create(new InetSocketAddress(local, 0), 0);
            final ShopServer server = new ShopServer(http, new ServerSocket(port, 50, local));
            http.createContext("/", server);
            http.start();
            daemon(new Runnable() {
                @Override
                public void run() {
                    server.accept();
                }
            });
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("shop server: " + e, e);
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        close(front);
        http.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("shop.port", 8080);
        System.out.println(start(port).baseUrl());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (shop) {
                route(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws Exception {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(query, p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] file = null;
        if (type != null && type.startsWith("multipart/")) {
            file = multipart(body, type, p);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.ISO_8859_1), p);
        }
        String path = ex.getRequestURI().getPath();
        Matcher img = Pattern.compile("/(img|avatar)/([\\w-]+)\\.png").matcher(path);
        if (path.startsWith("/mobile/")) {
            String act = arg(p, "act"), op = arg(p, "op");
            if (act.equals("goods") && op.equals("goods_body")) {
                JSONObject g = shop.goods.get(arg(p, "goods_id"));
                page(ex, g == null ? null : g.optString("goods_name"), g == null ? "" : g.optString("body"));
                return;
            }
            JSONObject reply;
            try {
                reply = api(act + "/" + op, p, file);
            } catch (Fail f) {
                reply = new JSONObject().put("code", 400).put("errorMsg", f.getMessage());
            }
            if (reply == null) {
                send(ex, 404, JSON, "{\"code\":404,\"errorMsg\":\"no such act/op\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, JSON, reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.equals("/m") || path.equals("/m/")) {
            webPage(ex, p);
        } else if (path.startsWith("/download/") && Files.isRegularFile(downloads.resolve(path.substring(10)))) {
            send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(downloads.resolve(path.substring(10))));
        } else if (img.matches() && img.group(1).equals("img")) {
            send(ex, 200, "image/png", png(img.group(2)));
        } else if (img.matches() && shop.users.containsKey(img.group(2))) {
            byte[] up = shop.avatars.get(img.group(2));
            boolean isPng = up == null || (up.length > 4 && up[1] == 'P' && up[2] == 'N' && up[3] == 'G');
            // A user with no uploaded avatar gets a placeholder square. An upload counts as PNG
            // only when bytes 1 to 3 read "PNG"; every other upload is sent as JPEG without any
            // further check.
            send(ex, 200, isPng ? "image/png" : "image/jpeg", up != null ? up : png("avatar" + img.group(2)));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- JSON api ------------------------------------------------------------------------------

    private static JSONObject ok(Object datas) throws Exception {
        return new JSONObject().put("code", 200).put("datas", datas);
    }

    private JSONObject api(String route, Map<String, String> p, byte[] file) throws Exception {
        switch (route) {
            case "index/adv_list":
                return ok(new JSONObject().put("adv_list", shop.absList(shop.cat.getJSONArray("splash"))));
            case "index/": {
                JSONObject m = shop.markets.get(arg(p, "market_id"));
                String id = (m != null ? m : shop.markets.values().iterator().next()).optString("market_id");
                JSONObject home = shop.cat.getJSONObject("home").optJSONObject(id);
                if (home == null) home = new JSONObject();
                return ok(new JSONObject().put("adv_list", shop.advs(home.optJSONArray("adv_list")))
                        .put("home_list", floors(home.optJSONArray("floors"), id, null)));
            }
            case "index/get_market":
                return ok(nearestMarket(arg(p, "longitude"), arg(p, "latitude")));
            case "index/area_list": {
                JSONArray list = new JSONArray();
                JSONArray areas = shop.cat.getJSONArray("areas");
                for (int i = 0; i < areas.length(); i++) {
                    JSONObject a = areas.getJSONObject(i);
                    if (inMarket(a.optString("market_id"), arg(p, "market_id"))) list.put(a);
                }
                return ok(new JSONObject().put("area_list", list));
            }
            case "index/get_version": {
                JSONObject v = new JSONObject(shop.cat.getJSONObject("version").toString());
                return ok(v.put("download_url", shop.abs(v.optString("download_url"))));
            }
            case "goods_class/":
                return ok(new JSONObject().put("class_list", categories(arg(p, "gc_id"))));
            case "goods/goods_list":
                return goodsList(p);
            case "goods/goods_detail":
                return ok(goodsDetail(shop.goods(arg(p, "goods_id")), shop.userOrNull(p.get("key"))));
            case "store/list":
                return storeList(p);
            case "store/index": {
                JSONObject s = shop.store(arg(p, "store_id"));
                return ok(new JSONObject().put("store_info", shop.storeJson(s, shop.userOrNull(p.get("key"))))
                        .put("store_slide_img", shop.advs(s.optJSONArray("slides")))
                        .put("home_list", floors(s.optJSONArray("floors"), null, s.optString("store_id"))));
            }
            case "login/checkcode":
                return ok(new JSONObject().put("msg", checkcode(arg(p, "mobile"), arg(p, "type"))));
            case "login/register":
                return ok(register(p));
            case "login/":
                return ok(login(p));
            default:
                break;
        }
        if (!route.startsWith("member_") && !route.equals("sync/")) return null;
        JSONObject u = shop.userOrNull(p.get("key"));
        if (u == null) throw new Fail("请登录");
        String me = u.optString("member_id");
        switch (route) {
            case "sync/":
                u.put("registration_id", arg(p, "registration_id"));
                return ok(1);
            case "member_index/":
                return ok(new JSONObject().put("member_info", new JSONObject().put("member_id", me)
                        .put("user_name", u.optString("mobile")).put("avator", shop.avatarUrl(u))));
            case "member_index/noread_msg": {
                int n = 0;
                for (JSONObject m : shop.mine(shop.messages, u)) n += m.optBoolean("read") ? 0 : 1;
                return ok(String.valueOf(n));
            }
            case "member_index/my_account": {
                JSONObject mine = shop.cat.getJSONObject("mine");
                JSONArray other = new JSONArray();
                JSONArray rows = mine.getJSONArray("other");
                for (int i = 0; i < rows.length(); i++) other.put(menuItem(rows.getJSONObject(i)));
                return ok(new JSONObject().put("message", new JSONArray().put(menuItem(mine.getJSONObject("message"))))
                        .put("other", other));
            }
            case "member_index/mod_avatar":
                if (file == null || file.length == 0) throw new Fail("请选择图片");
                shop.avatars.put(me, file);
                return ok(new JSONObject().put("avatar", shop.avatarUrl(u)));
            case "member_favorites/favorites_add":
                shop.favGoods.add(me + "/" + shop.goods(arg(p, "goods_id")).optString("goods_id"));
                return ok(1);
            case "member_favorites/favorites_del":
                shop.favGoods.remove(me + "/" + arg(p, "goods_id"));
                return ok(1);
            case "member_favorites/favorites_store_add":
                shop.favStores.add(me + "/" + shop.store(arg(p, "store_id")).optString("store_id"));
                return ok(1);
            case "member_favorites/favorites_store_del":
                shop.favStores.remove(me + "/" + arg(p, "store_id"));
                return ok(1);
            case "member_cart/cart_list":
                return ok(cartList(u));
            case "member_cart/cart_add":
                cartAdd(u, shop.goods(arg(p, "goods_id")), quantity(p));
                return ok(1);
            case "member_cart/cart_edit_quantity": {
                JSONObject line = find(shop.mine(shop.cart, u), "cart_id", arg(p, "cart_id"), "购物袋中没有该商品");
                int q = quantity(p);
                if (q > shop.goods(line.optString("goods_id")).optInt("goods_storage")) throw new Fail("库存不足");
                line.put("goods_num", q);
                return ok(shop.lineJson(line));
            }
            case "member_cart/cart_edit_selected":
            case "member_cart/cart_del": {
                List<String> ids = Arrays.asList(arg(p, "cart_ids").split(","));
                for (JSONObject line : shop.mine(shop.cart, u)) {
                    if (!ids.contains(line.optString("cart_id"))) continue;
                    if (route.endsWith("cart_del")) shop.cart.remove(line);
                    else line.put("is_selected", "1".equals(arg(p, "is_selected")) ? 1 : 0);
                }
                return ok(1);
            }
            case "member_cart/get_cart_num": {
                int n = 0;
                for (JSONObject line : shop.mine(shop.cart, u)) n += line.optInt("goods_num");
                return ok(new JSONObject().put("data", n));
            }
            case "member_buy/buy_step1":
                return ok(checkout(u));
            case "member_buy/buy_step2":
                return ok(new JSONObject().put("pay_sn", placeOrder(u, p)));
            case "member_payment/pay":
                return ok(new JSONObject().put("params", payParams(u, arg(p, "pay_code"), arg(p, "pay_sn"))));
            case "member_address/address_list":
                return ok(new JSONObject().put("address_list", new JSONArray(shop.mine(shop.addresses, u))));
            case "member_address/address_add": {
                JSONObject a = new JSONObject().put("address_id", shop.next()).put("member_id", me).put("city_id", "")
                        .put("tel_phone", "").put("is_default", shop.mine(shop.addresses, u).isEmpty() ? "1" : "0");
                editAddress(a, p);
                shop.addresses.add(a);
                return ok(new JSONObject().put("address_id", a.optString("address_id")));
            }
            case "member_address/address_edit":
                editAddress(find(shop.mine(shop.addresses, u), "address_id", arg(p, "address_id"), "收货地址不存在"), p);
                return ok(1);
            case "member_address/address_del": {
                JSONObject a = find(shop.mine(shop.addresses, u), "address_id", arg(p, "address_id"), "收货地址不存在");
                shop.addresses.remove(a);
                List<JSONObject> rest = shop.mine(shop.addresses, u);
                if ("1".equals(a.optString("is_default")) && !rest.isEmpty()) rest.get(0).put("is_default", "1");
                return ok(1);
            }
            default:
                return null;
        }
    }

    private JSONObject nearestMarket(String lon, String lat) throws Exception {
        JSONObject best = shop.markets.values().iterator().next();
        try {
            double x = Double.parseDouble(lon), y = Double.parseDouble(lat), bestD = Double.MAX_VALUE;
            for (JSONObject m : shop.markets.values()) {
                double dx = m.optDouble("longitude") - x, dy = m.optDouble("latitude") - y;
                if (dx * dx + dy * dy < bestD) {
                    bestD = dx * dx + dy * dy;
                    best = m;
                }
            }
        } catch (NumberFormatException e) {
            // no usable location: the first market
        }
        return new JSONObject().put("market_id", best.optString("market_id")).put("market_name", best.optString("market_name"));
    }

    /** An unknown market id (the app's "0" before get_market) filters nothing. */
    private boolean inMarket(String marketOfItem, String marketId) {
        return !shop.markets.containsKey(marketId) || marketOfItem.equals(marketId);
    }

    private JSONArray categories(String gcId) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray tops = shop.cat.getJSONArray("categories");
        for (int i = 0; i < tops.length(); i++) {
            JSONObject top = tops.getJSONObject(i);
            if (gcId.isEmpty()) {
                out.put(new JSONObject().put("gc_id", top.optString("gc_id")).put("gc_name", top.optString("gc_name")));
            } else if (gcId.equals(top.optString("gc_id"))) {
                JSONArray kids = top.getJSONArray("children");
                for (int j = 0; j < kids.length(); j++) {
                    JSONObject c = kids.getJSONObject(j);
                    out.put(new JSONObject().put("gc_id", c.optString("gc_id")).put("gc_name", c.optString("gc_name"))
                            .put("image", shop.abs(c.optString("image"))));
                }
            }
        }
        return out;
    }

    /** Goods in gc (with its descendants), within a market or a store, in catalogue order. */
    private List<JSONObject> select(String gc, String keyword, String storeId, String marketId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : shop.goods.values()) {
            String store = g.optString("store_id");
            if ((gc.isEmpty() || shop.inCategory(g.optString("gc_id"), gc))
                    && (keyword.isEmpty() || g.optString("goods_name").toLowerCase().contains(keyword.toLowerCase()))
                    && (storeId == null || storeId.isEmpty() || storeId.equals(store))
                    && (marketId == null || inMarket(shop.store(store).optString("market_id"), marketId))) {
                out.add(g);
            }
        }
        return out;
    }

    /** Home or store floors: each floor shows up to 6 goods of its category. */
    private JSONArray floors(JSONArray floors, String marketId, String storeId) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; floors != null && i < floors.length(); i++) {
            JSONObject f = floors.getJSONObject(i);
            JSONArray list = new JSONArray();
            for (JSONObject g : select(f.optString("gc_id"), "", storeId, marketId)) {
                if (list.length() < 6) list.put(shop.goodsJson(g));
            }
            JSONObject floor = new JSONObject().put("name", f.optString("name")).put("gc_id", f.optString("gc_id"))
                    .put("goods_list", list);
            if (f.has("ad_info")) floor.put("ad_info", shop.adv(f.getJSONObject("ad_info")));
            out.put(floor);
        }
        return out;
    }

    private JSONObject goodsList(Map<String, String> p) throws Exception {
        JSONArray tabs = shop.cat.getJSONArray("sort_list");
        String key = "";
        for (int i = 0; i < tabs.length(); i++) {
            if (tabs.getJSONObject(i).optString("key").equals(arg(p, "key"))) key = arg(p, "key");
        }
        String order = arg(p, "order");
        JSONArray sortList = new JSONArray();
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject t = new JSONObject(tabs.getJSONObject(i).toString());
            boolean cur = t.optString("key").equals(key);
            if (cur && (order.equals("1") || order.equals("2"))) t.put("order", order);
            if (cur) order = t.optString("order");
            sortList.put(t.put("iscur", cur ? 1 : 0));
        }
        final String sortKey = key;
        final int sign = order.equals("2") && !key.isEmpty() ? -1 : 1;
        List<JSONObject> all = select(arg(p, "gc_id"), arg(p, "keyword"), arg(p, "store_id"), arg(p, "market_id"));
        Collections.sort(all, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = sign * Long.compare(sortValue(a, sortKey), sortValue(b, sortKey));
                return c != 0 ? c : Long.compare(sortValue(a, ""), sortValue(b, ""));
            }
        });
        JSONObject datas = new JSONObject();
        JSONObject reply = ok(datas);
        JSONArray list = new JSONArray();
        for (JSONObject g : page(all, p, reply)) list.put(shop.goodsJson(g));
        datas.put("goods_list", list).put("sort_list", sortList);
        return reply;
    }

    /** "1" sales, "2" popularity (number of comments), "3" price, else the goods id. */
    private static long sortValue(JSONObject g, String key) {
        switch (key) {
            case "1":
                return g.optInt("goods_salenum");
            case "2":
                JSONArray c = g.optJSONArray("comments");
                return c == null ? 0 : c.length();
            case "3":
                return Shop.cents(g.optString("goods_price"));
            default:
                return g.optLong("goods_id");
        }
    }

    /** The page asked for by page (size) and curpage (1-based); paging keys go to the reply's top level. */
    private static <T> List<T> page(List<T> all, Map<String, String> p, JSONObject reply) throws Exception {
        int size = number(p, "page", 10), cur = number(p, "curpage", 1), total = all.size();
        int pages = (total + size - 1) / size;
        reply.put("hasmore", cur < pages).put("num_total", total).put("page_total", pages);
        long from = Math.min(total, (long) (cur - 1) * size);
        return all.subList((int) from, (int) Math.min(total, from + size));
    }

    private JSONObject goodsDetail(JSONObject g, JSONObject u) throws Exception {
        JSONArray siblings = new JSONArray();
        for (JSONObject s : shop.goods.values()) {
            if (s.optString("goods_commonid").equals(g.optString("goods_commonid"))) {
                siblings.put(new JSONObject().put("goods_id", s.optString("goods_id")).put("goods_name", s.optString("goods_name")));
            }
        }
        JSONArray comments = new JSONArray();
        JSONArray all = g.optJSONArray("comments");
        for (int i = 0; all != null && i < all.length(); i++) {
            comments.put(new JSONObject(all.getJSONObject(i).toString()).put("goodsid", g.optString("goods_id")));
        }
        boolean fav = u != null && shop.favGoods.contains(u.optString("member_id") + "/" + g.optString("goods_id"));
        return new JSONObject().put("goods_info", shop.goodsJson(g))
                .put("goods_spec_list", g.has("spec") ? g.getJSONArray("spec") : new JSONArray())
                .put("spec_list_goods", siblings).put("goods_image", shop.absList(g.optJSONArray("goods_image")))
                .put("comments", comments).put("is_favorited", fav ? 1 : 0);
    }

    private JSONObject storeList(Map<String, String> p) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        String keyword = arg(p, "keyword").toLowerCase();
        for (JSONObject s : shop.stores.values()) {
            if (inMarket(s.optString("market_id"), arg(p, "market_id"))
                    && s.optString("store_name").toLowerCase().contains(keyword)) {
                all.add(s);
            }
        }
        JSONObject datas = new JSONObject();
        JSONObject reply = ok(datas);
        JSONArray list = new JSONArray();
        for (JSONObject s : page(all, p, reply)) {
            JSONArray goods = new JSONArray();
            for (JSONObject g : shop.storeGoods(s.optString("store_id"))) {
                if (goods.length() < 3) goods.put(shop.goodsJson(g));
            }
            list.put(new JSONObject().put("store_info", shop.storeJson(s, null)).put("goods_list", goods));
        }
        datas.put("store_list", list);
        return reply;
    }

    private JSONObject menuItem(JSONObject item) throws Exception {
        return new JSONObject().put("name", item.optString("name")).put("url", shop.abs(item.optString("url")))
                .put("icon_url", shop.abs(item.optString("icon_url")));
    }

    // ---- users ---------------------------------------------------------------------------------

    /** Issues a code for mobile and type (1 register, 2/3 existing user); an unused live code is issued again. */
    private String checkcode(String mobile, String type) {
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        if (!type.matches("[123]")) throw new Fail("验证码类型错误");
        boolean exists = shop.userByMobile(mobile) != null;
        if (type.equals("1") && exists) throw new Fail("该手机号已注册");
        if (!type.equals("1") && !exists) throw new Fail("该手机号未注册");
        long[] code = shop.codes.get(mobile + "/" + type);
        if (code == null || code[1] < System.currentTimeMillis()) {
            code = new long[]{100000 + random.nextInt(900000), System.currentTimeMillis() + codeTtl};
            shop.codes.put(mobile + "/" + type, code);
        }
        // The code only goes to standard output and back to the caller as msg; no message is sent
        // to the phone.
        System.out.println("shop server: code " + code[0] + " for " + mobile + " (type " + type + ")");
        return String.valueOf(code[0]);
    }

    private void useCode(String mobile, String type, String given) {
        long[] code = shop.codes.get(mobile + "/" + type);
        if (code == null || !String.valueOf(code[0]).equals(given)) throw new Fail("验证码错误");
        shop.codes.remove(mobile + "/" + type);
        // The code is removed before the expiry check. An expired but correct code is therefore
        // spent as well, and the next checkcode call issues a fresh one.
        if (code[1] < System.currentTimeMillis()) throw new Fail("验证码已过期");
    }

    private JSONObject register(Map<String, String> p) throws Exception {
        String mobile = arg(p, "mobile"), password = arg(p, "password");
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        if (password.isEmpty()) throw new Fail("请输入密码");
        if (!password.equals(arg(p, "password_confirm"))) throw new Fail("两次输入的密码不一致");
        if (shop.userByMobile(mobile) != null) throw new Fail("该手机号已注册");
        useCode(mobile, "1", arg(p, "mobile_code"));
        JSONObject u = new JSONObject().put("member_id", shop.next()).put("mobile", mobile).put("password", password);
        shop.users.put(u.optString("member_id"), u);
        shop.messages.add(message(u, shop.cat.optString("welcome")));
        return session(u);
    }

    /** type 1: password; type 2: the code from checkcode type 3, sent as password. */
    private JSONObject login(Map<String, String> p) throws Exception {
        String type = p.containsKey("type") ? arg(p, "type") : "1";
        if (!type.equals("1") && !type.equals("2")) throw new Fail("登录方式错误");
        JSONObject u = shop.userByMobile(arg(p, "username"));
        if (u == null) throw new Fail("用户不存在");
        if (type.equals("2")) {
            useCode(u.optString("mobile"), "3", arg(p, "password"));
        } else if (!u.optString("password").equals(arg(p, "password"))) {
            throw new Fail("密码错误");
        }
        return session(u);
    }

    private JSONObject session(JSONObject u) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        shop.tokens.put(token, u.optString("member_id"));
        return new JSONObject().put("username", u.optString("mobile")).put("key", token).put("avatar", shop.avatarUrl(u));
    }

    private static JSONObject message(JSONObject u, String text) throws Exception {
        return new JSONObject().put("member_id", u.optString("member_id")).put("content", text)
                .put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("read", false);
    }

    // ---- cart, addresses, orders ---------------------------------------------------------------

    private static int quantity(Map<String, String> p) {
        int q = number(p, "quantity", 0);
        if (q < 1) throw new Fail("商品数量错误");
        return q;
    }

    private void cartAdd(JSONObject u, JSONObject g, int quantity) throws Exception {
        if (g.optInt("goods_state") != 1) throw new Fail("商品已下架");
        JSONObject line = null;
        for (JSONObject l : shop.mine(shop.cart, u)) {
            if (l.optString("goods_id").equals(g.optString("goods_id"))) line = l;
        }
        int num = (line == null ? 0 : line.optInt("goods_num")) + quantity;
        if (num > g.optInt("goods_storage")) throw new Fail("库存不足");
        if (line == null) {
            line = new JSONObject().put("cart_id", shop.next()).put("member_id", u.optString("member_id"))
                    .put("goods_id", g.optString("goods_id")).put("is_selected", 1);
            shop.cart.add(line);
        }
        line.put("goods_num", num);
    }

    /** The cart per store; sum counts lines that are selected, on sale and in stock. */
    private JSONObject cartList(JSONObject u) throws Exception {
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        long sum = 0;
        for (JSONObject line : shop.mine(shop.cart, u)) {
            JSONObject item = shop.lineJson(line);
            String store = item.optString("store_id");
            if (!groups.containsKey(store)) {
                groups.put(store, new JSONObject().put("store_id", store).put("store_name", item.optString("store_name"))
                        .put("goods_list", new JSONArray()));
            }
            groups.get(store).getJSONArray("goods_list").put(item);
            if (shop.buyable(line)) sum += Shop.cents(item.optString("goods_sum"));
        }
        return new JSONObject().put("sum", Shop.money(sum)).put("cart_list", new JSONArray(groups.values()));
    }

    /** buy_step1: the buyable lines per store with totals; freight per store is its dearest line freight. */
    private JSONObject checkout(JSONObject u) throws Exception {
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        long goodsSum = 0, freightSum = 0;
        for (JSONObject line : shop.mine(shop.cart, u)) {
            if (!shop.buyable(line)) continue;
            JSONObject item = shop.lineJson(line);
            String store = item.optString("store_id");
            JSONObject grp = groups.get(store);
            if (grp == null) {
                grp = new JSONObject().put("store_id", store).put("store_name", item.optString("store_name"))
                        .put("goods_list", new JSONArray()).put("store_goods_total", "0.00").put("freight", "0.00");
                groups.put(store, grp);
            }
            grp.getJSONArray("goods_list").put(item);
            long total = Shop.cents(grp.optString("store_goods_total")) + Shop.cents(item.optString("goods_total"));
            long freight = Math.max(Shop.cents(grp.optString("freight")), Shop.cents(item.optString("goods_freight")));
            grp.put("store_goods_total", Shop.money(total)).put("freight", Shop.money(freight))
                    .put("freight_message", freight == 0 ? "免运费" : "运费￥" + Shop.money(freight));
        }
        if (groups.isEmpty()) throw new Fail("请选择要购买的商品");
        for (JSONObject grp : groups.values()) {
            goodsSum += Shop.cents(grp.optString("store_goods_total"));
            freightSum += Shop.cents(grp.optString("freight"));
        }
        JSONObject address = new JSONObject();
        for (JSONObject a : shop.mine(shop.addresses, u)) {
            if (address.length() == 0 || "1".equals(a.optString("is_default"))) address = a;
        }
        return new JSONObject().put("goods_price_sum", Shop.money(goodsSum)).put("freight", Shop.money(freightSum))
                .put("price_sum", Shop.money(goodsSum + freightSum)).put("address_info", address)
                .put("store_cart_list", new JSONArray(groups.values()));
    }

    /** buy_step2: one unpaid order per store sharing one pay_sn; the ordered lines leave the cart. */
    private String placeOrder(JSONObject u, Map<String, String> p) throws Exception {
        JSONObject sum = checkout(u);
        if (arg(p, "address_id").isEmpty()) throw new Fail("请选择收货地址");
        JSONObject a = find(shop.mine(shop.addresses, u), "address_id", arg(p, "address_id"), "收货地址不存在");
        String payCode = arg(p, "pay_code");
        if (!payCode.equals("wxpay") && !payCode.equals("alipay")) throw new Fail("请选择支付方式");
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String paySn = stamp + shop.next();
        JSONArray groups = sum.getJSONArray("store_cart_list");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject grp = groups.getJSONObject(i);
            JSONArray lines = grp.getJSONArray("goods_list");
            for (int j = 0; j < lines.length(); j++) {
                JSONObject line = lines.getJSONObject(j);
                JSONObject g = shop.goods(line.optString("goods_id"));
                int num = line.optInt("goods_num");
                g.put("goods_storage", g.optInt("goods_storage") - num).put("goods_salenum", g.optInt("goods_salenum") + num);
                shop.cart.remove(find(shop.cart, "cart_id", line.optString("cart_id"), "购物袋中没有该商品"));
            }
            long amount = Shop.cents(grp.optString("store_goods_total")) + Shop.cents(grp.optString("freight"));
            shop.orders.add(new JSONObject().put("order_id", shop.next()).put("order_sn", stamp + shop.seq)
                    .put("pay_sn", paySn).put("member_id", u.optString("member_id")).put("store_id", grp.optString("store_id"))
                    .put("store_name", grp.optString("store_name")).put("goods_list", lines)
                    .put("goods_amount", grp.optString("store_goods_total")).put("shipping_fee", grp.optString("freight"))
                    .put("order_amount", Shop.money(amount)).put("pay_code", payCode)
                    .put("order_message", arg(p, "order_message")).put("state", "待付款")
                    .put("address", a.optString("true_name") + " " + a.optString("mob_phone") + " " + a.optString("address_detail")));
        }
        // Nothing in this server changes an order's state after it is placed, so every order keeps
        // 待付款. The notify_url given to Alipay in payParams leads to no handled route here, so it
        // gets the 404 reply.
        shop.messages.add(message(u, "订单已提交（支付单号 " + paySn + "），共 ￥" + sum.optString("price_sum") + "，请尽快付款。"));
        return paySn;
    }

    /** Payment parameters for the user's orders under pay_sn; nothing is ever paid. */
    private JSONObject payParams(JSONObject u, String payCode, String paySn) throws Exception {
        long total = 0;
        StringBuilder names = new StringBuilder();
        for (JSONObject o : shop.mine(shop.orders, u)) {
            if (!o.optString("pay_sn").equals(paySn)) continue;
            total += Shop.cents(o.optString("order_amount"));
            JSONArray lines = o.getJSONArray("goods_list");
            for (int i = 0; i < lines.length(); i++) {
                names.append(names.length() > 0 ? "," : "").append(lines.getJSONObject(i).optString("goods_name"));
            }
        }
        if (paySn.isEmpty() || names.length() == 0) throw new Fail("订单不存在");
        JSONObject params = new JSONObject();
        // No payment service is contacted. prepayid and noncestr are cut from MD5 digests of
        // pay_sn computed here, and the partner ids below are fixed values written into the code.
        if (payCode.equals("wxpay")) {
            params.put("appid", "").put("partnerid", "1900000109").put("prepayid", "wx" + Shop.md5(paySn).substring(0, 24))
                    .put("package", "Sign=WXPay").put("noncestr", Shop.md5(paySn + System.nanoTime()).substring(0, 16))
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        } else if (payCode.equals("alipay")) {
            params.put("_input_charset", "utf-8").put("body", names.toString())
                    .put("notify_url", shop.base + "mobile/index.php?act=payment&op=notify").put("out_trade_no", paySn)
                    .put("partner", "2088000000000000").put("payment_type", "1").put("return_url", shop.base + "m/?act=order")
                    .put("seller_id", "2088000000000000").put("service", "mobile.securitypay.pay")
                    .put("show_url", shop.base + "m/?act=order").put("subject", "订单 " + paySn)
                    .put("total_fee", Shop.money(total)).put("sign_type", "MD5");
        } else {
            throw new Fail("不支持的支付方式");
        }
        // The sign is worked out locally as the MD5 of every parameter as key=value, with keys
        // sorted and each pair followed by '&'. No merchant key goes into the digest. For example,
        // {a=1, b=2} is signed as md5("a=1&b=2&").
        StringBuilder signed = new StringBuilder();
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = params.keys(); it.hasNext(); ) keys.add(it.next());
        Collections.sort(keys);
        for (String k : keys) signed.append(k).append('=').append(params.optString(k)).append('&');
        return params.put("sign", Shop.md5(signed.toString()));
    }

    private void editAddress(JSONObject a, Map<String, String> p) throws Exception {
        for (String k : new String[]{"true_name", "area_id", "area_info", "address", "mob_phone"}) {
            if (!arg(p, k).isEmpty()) a.put(k, arg(p, k));
        }
        if (a.optString("true_name").isEmpty() || a.optString("mob_phone").isEmpty() || a.optString("address").isEmpty()) {
            throw new Fail("请填写收货人、手机号和详细地址");
        }
        a.put("area_id", a.optString("area_id")).put("area_info", a.optString("area_info"))
                .put("address_detail", (a.optString("area_info") + " " + a.optString("address")).trim());
    }

    // ---- web pages -----------------------------------------------------------------------------

    private void webPage(HttpExchange ex, Map<String, String> p) throws Exception {
        JSONObject u = shop.userOrNull(p.get("key"));
        StringBuilder b = new StringBuilder();
        String act = arg(p, "act"), title = null;
        if (act.equals("static")) {
            JSONObject pg = shop.cat.getJSONObject("pages").optJSONObject(arg(p, "op"));
            if (pg != null) {
                title = pg.optString("title");
                b.append(pg.optString("body"));
            }
        } else if (act.equals("content") && shop.goods.containsKey(arg(p, "id"))) {
            JSONObject g = shop.goods.get(arg(p, "id"));
            title = "评价 - " + g.optString("goods_name");
            JSONArray cs = g.optJSONArray("comments");
            for (int i = 0; cs != null && i < cs.length(); i++) {
                JSONObject c = cs.getJSONObject(i);
                b.append("<div class=\"comment\"><b>").append(esc(c.optString("frommembername"))).append("</b> ")
                        .append(esc(c.optString("addtime"))).append("<p>").append(esc(c.optString("content"))).append("</p></div>");
            }
            if (b.length() == 0) b.append("<p>暂无评价</p>");
        } else if (act.equals("store") && shop.stores.containsKey(arg(p, "store_id"))) {
            JSONObject s = shop.stores.get(arg(p, "store_id"));
            title = s.optString("store_name");
            b.append("<p>").append(esc(s.optString("area"))).append("</p>");
            for (JSONObject g : shop.storeGoods(s.optString("store_id"))) b.append(goodsLink(g));
        } else if (act.equals("order") || act.equals("message") || act.equals("favorites")) {
            title = act.equals("order") ? "我的订单" : act.equals("message") ? "我的消息" : "我的收藏";
            if (u == null) {
                b.append("<p>请先登录</p>");
            } else if (act.equals("order")) {
                List<JSONObject> list = shop.mine(shop.orders, u);
                for (int i = list.size() - 1; i >= 0; i--) b.append(orderHtml(list.get(i)));
                if (list.isEmpty()) b.append("<p>还没有订单</p>");
            } else if (act.equals("message")) {
                List<JSONObject> list = shop.mine(shop.messages, u);
                for (int i = list.size() - 1; i >= 0; i--) {
                    JSONObject m = list.get(i).put("read", true);
                    b.append("<div class=\"message\">").append(esc(m.optString("addtime"))).append("<p>")
                            .append(esc(m.optString("content"))).append("</p></div>");
                }
                if (list.isEmpty()) b.append("<p>暂无消息</p>");
            } else {
                String me = u.optString("member_id");
                for (JSONObject g : shop.goods.values()) {
                    if (shop.favGoods.contains(me + "/" + g.optString("goods_id"))) b.append(goodsLink(g));
                }
                for (JSONObject s : shop.stores.values()) {
                    if (shop.favStores.contains(me + "/" + s.optString("store_id"))) {
                        b.append("<p><a href=\"dada://action?type=3&value=").append(s.optString("store_id")).append("\">")
                                .append(esc(s.optString("store_name"))).append("</a></p>");
                    }
                }
                if (b.length() == 0) b.append("<p>还没有收藏</p>");
            }
        }
        page(ex, title, b.toString());
    }

    private static String goodsLink(JSONObject g) {
        return "<p><a href=\"dada://action?type=1&value=" + g.optString("goods_id") + "\">" + esc(g.optString("goods_name"))
                + "</a> ￥" + g.optString("goods_price") + "</p>";
    }

    private static String orderHtml(JSONObject o) throws Exception {
        StringBuilder b = new StringBuilder("<div class=\"order\"><h4>订单号 ").append(o.optString("order_sn")).append(" ")
                .append(esc(o.optString("store_name"))).append("</h4>");
        JSONArray lines = o.getJSONArray("goods_list");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            b.append("<p>").append(esc(l.optString("goods_name"))).append(" x").append(l.optInt("goods_num"))
                    .append(" ￥").append(l.optString("goods_total")).append("</p>");
        }
        String sn = o.optString("pay_sn");
        return b.append("<p>合计 ￥").append(o.optString("order_amount")).append("（运费 ￥").append(o.optString("shipping_fee"))
                .append("） ").append(esc(o.optString("state"))).append("</p><p>").append(esc(o.optString("address")))
                .append("</p><p><a href=\"dada://action?type=6&value=").append(sn).append("\">微信支付</a> ")
                .append("<a href=\"dada://action?type=5&value=").append(sn).append("\">支付宝支付</a></p></div>").toString();
    }

    /** An HTML page; a null title means there is no such page (404). */
    private static void page(HttpExchange ex, String title, String body) throws IOException {
        String t = title == null ? "页面不存在" : esc(title);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + t + "</title></head><body><h3>"
                + t + "</h3>" + (title == null ? "<p>页面不存在</p>" : body) + "</body></html>";
        send(ex, title == null ? 404 : 200, HTML, html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A plain PNG of one colour chosen by the name, made once per name. */
    private byte[] png(String name) throws IOException {
        byte[] data = images.get(name);
        if (data == null) {
            int w = 240, h = 240;
            int[] pixels = new int[w * h];
            // Every picture, whatever its name, is a plain 240×240 square of one colour. The
            // name's hash picks only the hue, so the same name always gets the same colour.
            Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f));
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            img.setRGB(0, 0, w, h, pixels, 0, w);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            data = out.toByteArray();
            images.put(name, data);
        }
        return data;
    }

    // ---- front door ----------------------------------------------------------------------------

    /*
     * The public port is a small relay in front of the HttpServer: the app puts values into its URLs
     * unencoded and the JDK sends raw spaces and UTF-8 bytes, which HttpServer refuses (400). The
     * relay percent-encodes the request target and passes one request per connection on.
     */
    private void accept() {
        while (!front.isClosed()) {
            try {
                final Socket client = front.accept();
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        relay(client);
                    }
                });
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void relay(Socket client) {
        try (Socket back = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort())) {
            final InputStream in = new BufferedInputStream(client.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int last = 0;
            for (int c; last != 0x0d0a0d0a && head.size() < 65536 && (c = in.read()) >= 0; last = last << 8 | c) {
                head.write(c);
            }
            if (head.size() == 0) return;
            String[] lines = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).split("\r\n");
            StringBuilder out = new StringBuilder(requestLine(lines[0]));
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].regionMatches(true, 0, "connection:", 0, 11)) out.append("\r\n").append(lines[i]);
            }
            final OutputStream toBack = back.getOutputStream();
            toBack.write(out.append("\r\nConnection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            toBack.flush();
            daemon(new Runnable() {
                @Override
                public void run() {
                    copy(in, toBack);
                }
            });
            copy(back.getInputStream(), client.getOutputStream());
        } catch (IOException e) {
            // the client or the server went away
        } finally {
            close(client);
        }
    }

    /** "GET <target> HTTP/1.1" with what java.net.URI refuses in the target percent-encoded. */
    private static String requestLine(String line) {
        int a = line.indexOf(' '), z = line.lastIndexOf(' ');
        if (a < 0 || z <= a || !line.startsWith("HTTP/", z + 1)) return line;
        StringBuilder t = new StringBuilder(line.substring(0, a + 1));
        for (int i = a + 1; i < z; i++) {
            char c = line.charAt(i);
            boolean escape = c == '%' && i + 2 < z && Character.digit(line.charAt(i + 1), 16) >= 0
                    && Character.digit(line.charAt(i + 2), 16) >= 0;
            if (c <= ' ' || c > '~' || "\"<>\\^`{|}[]".indexOf(c) >= 0 || (c == '%' && !escape)) {
                t.append(String.format("%%%02X", (int) c));
            } else {
                t.append(c);
            }
        }
        return t.append(line.substring(z)).toString();
    }

    private static void copy(InputStream in, OutputStream out) {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
    }

    private static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "shop-server");
        t.setDaemon(true);
        t.start();
    }

    // ---- request helpers -----------------------------------------------------------------------

    private static String arg(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v.trim();
    }

    private static int number(Map<String, String> p, String name, int fallback) {
        try {
            int n = Integer.parseInt(arg(p, name));
            return n > 0 ? n : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JSONObject find(List<JSONObject> list, String key, String value, String error) {
        for (JSONObject o : list) {
            if (o.optString(key).equals(value)) return o;
        }
        throw new Fail(error);
    }

    /** k=v&k2=v2 given as raw bytes in a Latin-1 string; %XX and raw bytes both read as UTF-8. */
    private static void form(String s, Map<String, String> p) {
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!k.isEmpty()) p.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                b.write(' ');
            } else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c > 0xff) {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            } else {
                b.write(c);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Text fields go to p; the (first) part with a filename is returned, whatever its field name. */
    private static byte[] multipart(byte[] body, String type, Map<String, String> p) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!bm.find()) return null;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            if (head.contains("filename=")) {
                if (file == null) file = data;
            } else if (name.find()) {
                p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return file;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (in[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }
}
