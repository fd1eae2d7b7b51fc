/*
 * Tests OrderActivity's checkout with a user whose addresses and cart are set up through server
 * calls made by the test. Each test gets the WeChat API object out of the WXPayController
 * singleton by reflection and clears its last request before running. It then checks either that a
 * WeChat payment request was made, or that the Alipay path showed its toast. After an order, the
 * user's order web page and the cart list are read back from the server to check what was ordered
 * and what stayed in the cart. Other tests cover a missing address, no selected goods, and an
 * address deleted before submitting.
 */
package com.obvaza.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.obvaza.dada.activity.AddressActivity;
import com.obvaza.dada.activity.OrderActivity;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.wxpay.WXPayController;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The order screen: step one's address, goods and totals, picking another address, and submitting
 * with WeChat or Alipay.
 */
public class OrderTest extends AppTestCase {

    /**
     * The WeChat API held by WXPayController; lastReq keeps the last request sent to it.
     */
    private WXAPIFactory.StandInApi wechat;

    @Before
    public void forgetWeChatRequests() throws Exception {
        // The controller is a singleton, so its api field lives across tests; lastReq is cleared
        // so each test only sees its own request.
        Field api = WXPayController.class.getDeclaredField("api");
        api.setAccessible(true);
        wechat = (WXAPIFactory.StandInApi) api.get(WXPayController.getInstance());
        wechat.lastReq = null;
    }

    @Test
    public void pickAnotherAddressAndPayWithWeChat() throws Exception {
        signUp();
        addAddress("张三", "东城区 和平里街道", "和平里一号");
        addAddress("李四", "东城区 东四街道", "东四二号");
        addToCart("9", 1);
        addToCart("5", 2);
        addToCart("6", 1);
        // Goods 6 is unselected, so the order must hold goods 9 and two of goods 5 but not goods
        // 6.
        call("act=member_cart&op=cart_edit_selected", "key=" + DataHelper.getToken() + "&cart_ids="
                + cartId("6") + "&is_selected=0");

        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class).setup();
        final OrderActivity order = controller.get();
        waitFor("step one", () -> shown(order, "张三"));
        assertEquals("和平里一号", text(order.findViewById(R.id.order_address_detail)));
        assertTrue(shown(order, "东北大米 5kg") && shown(order, "上海青") && shown(order, "x2"));
        assertFalse(shown(order, "菠菜"));
        // Goods ￥46.90 plus freight ￥8.00 gives the real total of 54.90.
        assertEquals("￥46.90", text(order.findViewById(R.id.order_total_price)));
        assertEquals("￥8.00", text(order.findViewById(R.id.order_total_freight)));
        assertEquals(order.getString(R.string.real_total_price, "54.90"),
                text(order.findViewById(R.id.order_real_total_price)));

        // the address screen hands back the row tapped; coming back does not reload step one
        order.findViewById(R.id.order_address_frame).performClick();
        ShadowActivity.IntentForResult request = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(AddressActivity.class.getName(), request.intent.getComponent().getClassName());
        // The order screen asks for an address with request code 300.
        assertEquals(300, request.requestCode);
        final AddressActivity addresses = launch(AddressActivity.class, request.intent);
        waitFor("the addresses", () -> shown(addresses, "李四"));
        addressRow(addresses, "李四").performClick();
        assertTrue(addresses.isFinishing());
        // Pausing, handing back the result and resuming follows the order in which a real return
        // from AddressActivity reaches the screen.
        controller.pause();
        shadowOf(order).receiveResult(request.intent, shadowOf(addresses).getResultCode(),
                shadowOf(addresses).getResultIntent());
        controller.resume();
        assertTrue(shown(order, "李四"));

        order.findViewById(R.id.order_settle).performClick();
        waitFor("the WeChat request", () -> wechat.lastReq != null);
        // Settling sends the WeChat request and closes the order screen.
        assertTrue(order.isFinishing());

        String page = orderPage();
        // The order page carries the pay serial after "type=6&value=".
        Matcher sn = Pattern.compile("type=6&value=(\\w+)").matcher(page);
        assertTrue(sn.find());
        // Asks the server for WeChat pay parameters for the same serial; they must match the
        // request the app sent.
        JSONObject params = call("act=member_payment&op=pay&pay_code=wxpay", "key=" + DataHelper.getToken()
                + "&pay_sn=" + sn.group(1)).optJSONObject("datas").optJSONObject("params");
        PayReq req = (PayReq) wechat.lastReq;
        assertEquals(params.optString("prepayid"), req.prepayId);
        assertEquals(params.optString("partnerid"), req.partnerId);
        assertTrue(page.contains("李四") && page.contains("待付款"));
        assertTrue(page.contains("东北大米 5kg") && page.contains("上海青 x2") && !page.contains("菠菜"));
        JSONArray left = cart();
        // Only the unselected goods is left in the cart.
        assertEquals(1, left.length());
        assertEquals("菠菜", left.getJSONObject(0).getJSONArray("goods_list").getJSONObject(0).optString("goods_name"));
    }

    @Test
    public void payWithAlipay() throws Exception {
        signUp();
        addAddress("王五", "东城区 和平里街道", "和平里三号");
        addToCart("7", 1);
        final OrderActivity order = launch(OrderActivity.class);
        waitFor("step one", () -> shown(order, "王五"));
        order.findViewById(R.id.ali_pay_rb).performClick();
        order.findViewById(R.id.order_settle).performClick();
        final String notPaid = order.getString(R.string.alipay_not_paid);
        // The Alipay path ends with the "not paid" toast, and no WeChat request may be made.
        waitFor("Alipay's outcome", () -> notPaid.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(wechat.lastReq);
        assertTrue(orderPage().contains("待付款"));
        // The unpaid order still empties the cart.
        assertEquals(0, cart().length());
    }

    @Test
    public void needsAnAddressAndSelectedGoods() {
        signUp();
        addToCart("7", 1);
        final OrderActivity order = launch(OrderActivity.class);
        waitFor("step one", () -> shown(order, "胡萝卜"));
        // With no saved address the empty-address frame shows, and settling only shows a toast
        // without ordering.
        assertTrue(order.findViewById(R.id.order_address_empty_frame).isShown());
        order.findViewById(R.id.order_settle).performClick();
        assertEquals(order.getString(R.string.order_address_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(1, cart().length());

        // With the only cart line unselected, the server refuses step one and its message is shown
        // as a toast.
        call("act=member_cart&op=cart_edit_selected", "key=" + DataHelper.getToken() + "&cart_ids="
                + cartId("7") + "&is_selected=0");
        launch(OrderActivity.class);
        waitFor("the server's refusal", () -> "请选择要购买的商品".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRefusedOrderClosesTheLoadingDialogAndStays() {
        signUp();
        String address = addAddress("赵六", "东城区 和平里街道", "和平里四号");
        addToCart("7", 1);
        final OrderActivity order = launch(OrderActivity.class);
        waitFor("step one", () -> shown(order, "赵六"));
        // The address is deleted on another device before the order is sent.
        call("act=member_address&op=address_del", "key=" + DataHelper.getToken() + "&address_id=" + address);
        order.findViewById(R.id.order_settle).performClick();
        waitFor("the server's refusal", () -> "收货地址不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal must close the loading dialog and keep the order screen open so the user can
        // try again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(order.isFinishing());
    }

    private static String addAddress(String name, String areaInfo, String detail) {
        // Returns the new address's id from the server reply.
        return call("act=member_address&op=address_add", "key=" + DataHelper.getToken() + "&true_name=" + name
                + "&mob_phone=13800000000&area_id=11&area_info=" + areaInfo + "&address=" + detail)
                .optJSONObject("datas").optString("address_id");
    }

    /** The user's cart, per store. */
    private static JSONArray cart() {
        return call("act=member_cart&op=cart_list", "key=" + DataHelper.getToken()).optJSONObject("datas")
                .optJSONArray("cart_list");
    }

    private static String cartId(String goodsId) {
        // Searches every store's goods lines and fails the test when the goods is not in the cart.
        JSONArray stores = cart();
        for (int i = 0; i < stores.length(); i++) {
            JSONArray lines = stores.optJSONObject(i).optJSONArray("goods_list");
            for (int j = 0; j < lines.length(); j++) {
                if (goodsId.equals(lines.optJSONObject(j).optString("goods_id"))) {
                    return lines.optJSONObject(j).optString("cart_id");
                }
            }
        }
        throw new AssertionError("no cart line for goods " + goodsId);
    }

    /** The user's order page on the stand-in's web site. */
    private static String orderPage() throws Exception {
        // Fetches the user's order page from the server, identified by the token, and reads it as
        // UTF-8.
        URL url = new URL(System.getProperty("dada.server") + "m/?act=order&key=" + DataHelper.getToken());
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
