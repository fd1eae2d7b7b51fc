/*
 * Exercises the cart tab of the main screen, with the cart filled over HTTP before the screen
 * opens. After each click the main looper is run, and the test waits for the footer total text to
 * reach an expected value. Totals are therefore the main sign that selections and quantity changes
 * took effect. Lines are found by goods name. The line helper climbs from the name text to the row
 * under the goods row container, and it returns null once that line is gone.
 */
package com.obvaza.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.obvaza.dada.DadaApplication;
import com.obvaza.dada.activity.MainActivity;
import com.obvaza.dada.activity.OrderActivity;
import com.obvaza.dada.utils.DataHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The cart tab: selecting goods, a shop or all with the footer total following, quantities, edit
 * mode with delete, and settling. The screen is tall enough for the whole list and its footer.
 */
@Config(qualifiers = "w360dp-h1200dp")
public class CartTest extends AppTestCase {

    // Store 2 (绿叶菜站): 上海青 3.50, 菠菜 4.20; store 1 (鲜果铺): 红富士苹果 500g 12.90.
    private static final String GREENS = "上海青", SPINACH = "菠菜";

    @Test
    public void selectChangeQuantityDeleteAndSettle() {
        signUp();
        // Three lines, all selected when the cart loads: 3.50 × 1 + 4.20 × 2 + 12.90 × 1 = 24.80.
        addToCart("5", 1);
        addToCart("6", 2);
        addToCart("1", 1);
        final MainActivity main = openCart();
        waitForTotal(main, "24.80");

        // one good off, its shop on again, then all off and on
        click(line(main, SPINACH));
        // Unticking the spinach line removes 2 × 4.20 = 8.40, leaving 16.40, and the all box turns
        // off.
        waitForTotal(main, "16.40");
        assertFalse(allBox(main).isChecked());
        // The shop name sits inside the shop's header row, so clicking its parent ticks the whole
        // shop. Every line is then selected again, the total returns to 24.80 and the all box
        // comes back on.
        click((View) findText(main.findViewById(R.id.cart_listview), "绿叶菜站").getParent());
        waitForTotal(main, "24.80");
        assertTrue(allBox(main).isChecked());
        click(allBox(main));
        waitForTotal(main, "0.00");
        click(allBox(main));
        waitForTotal(main, "24.80");

        click(line(main, GREENS).findViewById(R.id.cart_item_good_add));
        // One more greens adds 3.50: 24.80 + 3.50 = 28.30. The minus button then brings the total
        // back to 24.80.
        waitForTotal(main, "28.30");
        assertEquals("2", count(main, GREENS));
        click(line(main, GREENS).findViewById(R.id.cart_item_good_reduce));
        waitForTotal(main, "24.80");
        assertEquals("1", count(main, GREENS));

        // edit mode: tick a line and delete it
        click(main.findViewById(R.id.nav_edit));
        // Edit mode relabels the nav button to complete and the footer button to delete.
        assertEquals(main.getString(R.string.complete), text(main.findViewById(R.id.nav_edit)));
        assertEquals(main.getString(R.string.delete), text(main.findViewById(R.id.cart_footer_settle)));
        // Ticking the spinach line and pressing delete removes it. The lines left add up to 3.50 +
        // 12.90 = 16.40.
        click(line(main, SPINACH));
        click(main.findViewById(R.id.cart_footer_settle));
        waitFor("the line to go", () -> line(main, SPINACH) == null);
        waitForTotal(main, "16.40");

        click(main.findViewById(R.id.nav_edit));
        assertEquals(main.getString(R.string.settle), text(main.findViewById(R.id.cart_footer_settle)));
        // Leaving edit mode restores the settle label. Settling with lines selected starts the
        // order screen.
        click(main.findViewById(R.id.cart_footer_settle));
        Intent started = nextStarted();
        assertEquals(OrderActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void quantityStaysWithinOneAndTheStock() {
        signUp();
        // Reads goods 10's stock from the server so the cart can be filled right up to it.
        int stock = call("act=goods&op=goods_detail&goods_id=10", null).optJSONObject("datas")
                .optJSONObject("goods_info").optInt("goods_storage");
        addToCart("10", stock);
        addToCart("7", 1);
        final MainActivity main = openCart();
        waitFor("the cart", () -> line(main, "小米 2kg") != null && line(main, "胡萝卜") != null);

        click(line(main, "小米 2kg").findViewById(R.id.cart_item_good_add));
        // At the stock limit the plus button is refused with a toast, and the count stays at the
        // stock.
        waitFor("the refusal", () -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(stock), count(main, "小米 2kg"));

        // at 1 the minus button sends nothing
        click(line(main, "胡萝卜").findViewById(R.id.cart_item_good_reduce));
        // This check accepts either no dialog at all or one that is no longer showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
        assertEquals("1", count(main, "胡萝卜"));
    }

    @Test
    public void settleAndDeleteNeedASelection() {
        signUp();
        addToCart("5", 1);
        final MainActivity main = openCart();
        waitForTotal(main, "3.50");
        click(line(main, GREENS));
        // Unticking the only line brings the total to 0.00. Settle is then refused with a toast
        // and starts nothing.
        waitForTotal(main, "0.00");
        click(main.findViewById(R.id.cart_footer_settle));
        assertEquals(main.getString(R.string.select_goods), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        click(main.findViewById(R.id.nav_edit));
        // Clears the toast record so the check below sees the toast from the delete press, not the
        // earlier settle refusal.
        ShadowToast.reset();
        click(main.findViewById(R.id.cart_footer_settle));
        assertEquals(main.getString(R.string.select_goods), ShadowToast.getTextOfLatestToast());
        // The line survives the refused delete.
        assertNotNull(line(main, GREENS));

        // deleting the last line leaves the empty cart
        click(line(main, GREENS));
        click(main.findViewById(R.id.cart_footer_settle));
        waitFor("the empty cart", () -> main.findViewById(R.id.cart_empty_frame).isShown());
    }

    @Test
    public void editModeTicksKeepShopAndAllInStepAndAllTicksEveryLine() {
        signUp();
        addToCart("5", 1);
        addToCart("6", 1);
        final MainActivity main = openCart();
        // One of each: 3.50 + 4.20 = 7.70.
        waitForTotal(main, "7.70");
        click(main.findViewById(R.id.nav_edit));
        click(line(main, GREENS));
        // In edit mode the ticks drive the all box: one of two ticked leaves it off, and both
        // ticked turn it on and set the shop's tick image.
        assertFalse(allBox(main).isChecked());
        click(line(main, SPINACH));
        assertTrue(allBox(main).isChecked());
        assertEquals(R.drawable.radiobutton_select, tick(main.findViewById(R.id.cart_item_group_rb)));

        click(allBox(main));
        // Unticking all clears the shop tick and every line tick. Ticking all again sets them, so
        // the delete below empties the cart.
        assertEquals(R.drawable.radiobutton_normal, tick(main.findViewById(R.id.cart_item_group_rb)));
        assertEquals(R.drawable.radiobutton_normal, tick(line(main, GREENS).findViewById(R.id.cart_item_good_rb)));
        click(allBox(main));
        assertEquals(R.drawable.radiobutton_select, tick(line(main, GREENS).findViewById(R.id.cart_item_good_rb)));
        click(main.findViewById(R.id.cart_footer_settle));
        waitFor("the empty cart", () -> main.findViewById(R.id.cart_empty_frame).isShown());
    }

    @Test
    public void aCartRestoredAfterTheLoginEndedShowsTheEmptyCart() {
        signUp();
        addToCart("5", 1);
        // Logged in without keep-login: the token goes with the main screen.
        DadaApplication.getInstance().mShouldClearToken = true;
        supplyLocation(LATITUDE, LONGITUDE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra(MainActivity.TAB_ID, R.id.rb_cart)).setup();
        waitForTotal(controller.get(), "3.50");

        // recreate destroys the activity and builds it again, so the token is cleared and the new
        // screen, with no login, must show the empty cart.
        controller.recreate();
        assertEquals("", DataHelper.getToken());
        final MainActivity main = controller.get();
        waitFor("the empty cart", () -> main.findViewById(R.id.cart_empty_frame).isShown());
    }

    /**
     * Returns the drawable resource id the image's picture was created from, so ticks are compared
     * as resource ids.
     */
    private static int tick(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens the main screen straight on the cart tab, after giving it a location fix.
     */
    private static MainActivity openCart() {
        supplyLocation(LATITUDE, LONGITUDE);
        Intent intent = new Intent(app(), MainActivity.class).putExtra(MainActivity.TAB_ID, R.id.rb_cart);
        return launch(MainActivity.class, intent);
    }

    private static void waitForTotal(final Activity main, String total) {
        // The expected total is the whole formatted goods_total_price text, and it is only
        // compared once the footer is shown.
        final String expected = main.getString(R.string.goods_total_price, total);
        waitFor("total " + total, () -> {
            View footer = main.findViewById(R.id.cart_footer_total_price);
            return footer != null && footer.isShown() && expected.equals(text(footer));
        });
    }

    /** The cart line (item_cart_good) showing the goods name, or null. */
    private static View line(Activity main, String name) {
        View view = findText(main.findViewById(R.id.cart_listview), name);
        // Climbs from the matched text to the view whose parent is the cart_item_good_linear
        // container.
        while (view != null && ((View) view.getParent()).getId() != R.id.cart_item_good_linear) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static CheckBox allBox(Activity main) {
        return main.findViewById(R.id.cart_footer_all_rb);
    }

    private static String count(Activity main, String name) {
        return text(line(main, name).findViewById(R.id.cart_item_good_count));
    }

    private static void click(View view) {
        assertNotNull(view);
        view.performClick();
        // A condition that is already true still makes waitFor idle the main looper once, so work
        // posted by the click runs before the next step.
        waitFor("idle", () -> true);
    }
}
