/*
 * Drives the goods detail page under Robolectric against the server named by the dada.server
 * property, using AppTestCase helpers such as signUp, launch, waitFor, findText, text and
 * nextStarted. Each test opens the page through open, which launches GoodDetailActivity with a
 * goods id and blocks until the detail container is shown. The tests then click views and check
 * texts, icons and the next started intent. Changes that wait on a server reply, such as the cart
 * badge, a spec switch, the favourite icon or a share toast, are polled with waitFor rather than
 * asserted at once. Tests that act for a user call signUp first, and the login checks set an empty
 * token instead.
 */
package com.obvaza.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvaza.dada.activity.GoodDetailActivity;
import com.obvaza.dada.activity.LoginActivity;
import com.obvaza.dada.activity.MainActivity;
import com.obvaza.dada.activity.ShopDetailActivity;
import com.obvaza.dada.activity.WebViewActivity;
import com.obvaza.dada.bean.GoodInfoBean;
import com.obvaza.dada.utils.DataHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The goods page: details, spec goods, quantity, favourite, cart, links, marks and sharing. */
public class GoodDetailTest extends AppTestCase {

    @Test
    public void goodsPageShowsDetailsSwitchesSpecAndAddsToCart() {
        signUp();
        GoodDetailActivity a = open("1");
        assertEquals("红富士苹果 500g", text(a.findViewById(R.id.good_detail_name)));
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.good_detail_indicator)).getChildCount());
        assertEquals("￥12.90", text(row(a, R.id.good_spec_price, R.id.spec_value)));
        assertEquals("重量", text(row(a, R.id.good_detail_spec_all, R.id.spec_name)));
        assertEquals("500g", text(row(a, R.id.good_detail_spec_all, R.id.spec_value)));
        assertEquals("商品评价(2)", text(a.findViewById(R.id.good_detail_comment_count)));
        assertEquals(View.GONE, a.findViewById(R.id.good_detail_cart_count).getVisibility());

        // The quantity reaches 2 after two adds and one reduce, so it starts at 1; this is the
        // amount the next add-to-cart sends.
        a.findViewById(R.id.good_detail_add).performClick();
        a.findViewById(R.id.good_detail_add).performClick();
        a.findViewById(R.id.good_detail_reduce).performClick();
        assertEquals("2", text(a.findViewById(R.id.good_detail_buy_count)));
        final TextView badge = a.findViewById(R.id.good_detail_cart_count);
        a.findViewById(R.id.good_detail_add_cart).performClick();
        // Polled because the badge only changes once the add-to-cart reply arrives; it stays GONE
        // until then.
        waitFor("cart badge", () -> badge.isShown() && text(badge).equals("2"));

        final GoodDetailActivity page = a;
        // Tapping another spec goods reloads the page for that goods, so the name and the price
        // row both change to goods 2.
        findText(a.findViewById(R.id.good_detail_spec_good_all), "红富士苹果 1kg").performClick();
        waitFor("spec goods 2", () -> text(page.findViewById(R.id.good_detail_name)).equals("红富士苹果 1kg"));
        assertEquals("￥24.50", text(row(a, R.id.good_spec_price, R.id.spec_value)));

        // The server kept the cart: a new page shows its count.
        final TextView reopened = open("1").findViewById(R.id.good_detail_cart_count);
        waitFor("cart count", () -> reopened.isShown() && text(reopened).equals("2"));
    }

    @Test
    public void backFromLoginTheBadgeShowsTheCartAsTheServerHasIt() {
        signUp();
        final GoodDetailActivity a = open("1");
        final TextView badge = a.findViewById(R.id.good_detail_cart_count);
        a.findViewById(R.id.good_detail_add_cart).performClick();
        waitFor("cart badge", () -> badge.isShown() && text(badge).equals("1"));
        // Two more were put in the cart elsewhere; the login screen then reports success.
        addToCart("2", 2);
        // Replays the login screen's result by reflection, with request code 100 and RESULT_OK.
        // The badge must then show the server's total of 1 + 2 = 3, not the 1 the page counted
        // itself.
        ReflectionHelpers.callInstanceMethod(a, "onActivityResult", ClassParameter.from(int.class, 100),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
        // First waits for the badge to leave its old value, then checks the exact count, so a slow
        // reply cannot pass as the old "1".
        waitFor("the cart count again", () -> !text(badge).equals("1"));
        assertEquals("3", text(badge));
    }

    @Test
    public void goodsKeepTheirSerialNumber() throws Exception {
        // Both fields stay strings, so "8.5" is not reformatted as a number.
        GoodInfoBean good = GoodInfoBean.parse(new JSONObject("{\"goods_serial\":\"A-17\",\"goods_discount\":\"8.5\"}"));
        assertEquals("A-17", good.goods_serial);
        assertEquals("8.5", good.goods_discount);
    }

    @Test
    public void commentShowsAgainAfterASpecWithoutComments() {
        final GoodDetailActivity a = open("1");
        // Goods 1's first comment is saved so it can be compared after a round trip through goods
        // 2.
        String comment = text(a.findViewById(R.id.good_detail_comment_content));
        findText(a.findViewById(R.id.good_detail_spec_good_all), "红富士苹果 1kg").performClick();
        waitFor("spec goods 2", () -> text(a.findViewById(R.id.good_detail_name)).equals("红富士苹果 1kg"));
        // Goods 2 has no comments, so the whole comment block is hidden rather than left showing
        // goods 1's text.
        assertFalse(a.findViewById(R.id.good_detail_comment_contain).isShown());
        findText(a.findViewById(R.id.good_detail_spec_good_all), "红富士苹果 500g").performClick();
        waitFor("goods 1", () -> text(a.findViewById(R.id.good_detail_name)).equals("红富士苹果 500g"));
        assertTrue(a.findViewById(R.id.good_detail_comment_contain).isShown());
        assertEquals(comment, text(a.findViewById(R.id.good_detail_comment_content)));
    }

    @Test
    public void favouriteAndCartNeedLoginAndFavouriteFollowsTheServer() {
        // An empty token counts as logged out, so favourite and add-to-cart both open
        // LoginActivity instead of calling the server.
        DataHelper.setToken("");
        GoodDetailActivity a = open("1");
        a.findViewById(R.id.good_detail_fav).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        a.findViewById(R.id.good_detail_add_cart).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        signUp();
        a = open("2");
        // Each open("2") reads the favourite state from the server, so the icon after reopening
        // proves that the earlier tap was saved there.
        assertEquals(R.drawable.icon_fav, favIcon(a));
        tapFav(a, R.drawable.icon_faved);
        a = open("2");
        assertEquals(R.drawable.icon_faved, favIcon(a));
        tapFav(a, R.drawable.icon_fav);
        assertEquals(R.drawable.icon_fav, favIcon(open("2")));
    }

    @Test
    public void linksOpenStoreCartAndWebPagesOfTheShownGoods() {
        DataHelper.setToken("");
        // Expected web URLs are built from the same server base the app uses.
        String base = System.getProperty("dada.server");
        final GoodDetailActivity a = open("1");
        a.findViewById(R.id.good_detail_goto_store).performClick();
        Intent next = nextStarted();
        assertEquals(ShopDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra(ShopDetailActivity.STORE_ID));

        a.findViewById(R.id.good_detail_goto_cart).performClick();
        next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.id.rb_cart, next.getIntExtra(MainActivity.TAB_ID, 0));

        a.findViewById(R.id.good_detail_comment).performClick();
        // The key is empty because the token was cleared, and the id is the shown goods.
        assertEquals(base + "m/?key=&market_id=0&native=1&act=content&m=comment&id=1", webUrl());

        findText(a.findViewById(R.id.good_detail_spec_good_all), "红富士苹果 1kg").performClick();
        waitFor("spec goods 2", () -> text(a.findViewById(R.id.good_detail_name)).equals("红富士苹果 1kg"));
        a.findViewById(R.id.good_detail_graphic_details).performClick();
        next = nextStarted();
        // The details URL uses goods 2's id, which shows that links follow the goods currently
        // shown and not the one first opened.
        assertEquals(base + "mobile/index.php?act=goods&op=goods_body&goods_id=2", next.getStringExtra(WebViewActivity.WEB_URL));
        assertEquals("图文详情", next.getStringExtra(WebViewActivity.WEB_TITLE));
        // Goods 2 has no comments: no comment page.
        a.findViewById(R.id.good_detail_comment).performClick();
        // nextStarted yields null when nothing was started.
        assertNull(nextStarted());
    }

    @Test
    public void soldOutAndOffShelfGoodsShowTheirMarks() {
        GoodDetailActivity a = open("3");
        // Goods 3 is sold out: the sold-out mark replaces the cart button, and add leaves the
        // quantity at 1.
        assertTrue(a.findViewById(R.id.good_detail_sellout).isShown());
        assertFalse(a.findViewById(R.id.good_detail_add_cart).isShown());
        assertFalse(a.findViewById(R.id.good_detail_undershelf).isShown());
        a.findViewById(R.id.good_detail_add).performClick();
        assertEquals("1", text(a.findViewById(R.id.good_detail_buy_count)));

        a = open("4");
        assertTrue(a.findViewById(R.id.good_detail_undershelf).isShown());
        assertFalse(a.findViewById(R.id.good_detail_add_cart).isShown());
        assertFalse(a.findViewById(R.id.good_detail_sellout).isShown());
    }

    @Test
    public void sharingToEachPlatformEndsInSuccessToast() {
        GoodDetailActivity a = open("1");
        // Each round reopens the share popup and taps one platform, so every platform is checked
        // from a fresh popup.
        for (int id : new int[]{R.id.pop_share_weibo, R.id.pop_share_wechat, R.id.pop_share_wechatmoments,
                R.id.pop_share_qq}) {
            // Cleared so the wait below only matches this round's toast.
            ShadowToast.reset();
            a.findViewById(R.id.share).performClick();
            PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
            assertTrue(pop.isShowing());
            // The mask is shown with the popup and must be hidden again once a platform is picked.
            assertEquals(View.VISIBLE, a.findViewById(R.id.mask).getVisibility());
            pop.getContentView().findViewById(id).performClick();
            waitFor("share toast", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(pop.isShowing());
            assertEquals(View.GONE, a.findViewById(R.id.mask).getVisibility());
        }
    }

    /**
     * Blocks until the detail container is shown, which happens only after the goods data has
     * loaded.
     */
    private static GoodDetailActivity open(String goodsId) {
        final GoodDetailActivity a = launch(GoodDetailActivity.class,
                new Intent(app(), GoodDetailActivity.class).putExtra(GoodDetailActivity.GOODS_ID, goodsId));
        waitFor("goods " + goodsId, () -> a.findViewById(R.id.good_detail_contain).isShown());
        return a;
    }

    private static View row(GoodDetailActivity a, int rowId, int childId) {
        return a.findViewById(rowId).findViewById(childId);
    }

    private static int favIcon(GoodDetailActivity a) {
        TextView fav = a.findViewById(R.id.good_detail_fav);
        // Index 1 of the compound drawables is the top drawable; its source resource id tells
        // icon_fav from icon_faved.
        return shadowOf(fav.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    private static void tapFav(final GoodDetailActivity a, final int icon) {
        a.findViewById(R.id.good_detail_fav).performClick();
        // Polled because the icon changes only after the server confirms the favourite change.
        waitFor("favourite icon", () -> favIcon(a) == icon);
    }

    /**
     * Fails unless the next started screen is WebViewActivity, then returns the URL it was given.
     */
    private static String webUrl() {
        Intent next = nextStarted();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra(WebViewActivity.WEB_URL);
    }
}
