/*
 * Tests the home tab of MainActivity: the banner and floor rows, taps that open goods lists, goods
 * and shops, pull-to-refresh, and row reuse. openHome supplies a location, switches to touch mode,
 * launches the activity and waits until the first floor row is shown. It keeps main and list in
 * fields for the helpers. drag, lift and touch send a finger's events straight to the list, with
 * the finger position kept in fingerX and fingerY between calls. floors reaches the HomeAdapter
 * behind the header wrapper so tests can read floor items and call getView directly.
 */
package com.obvaza.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obvaza.dada.activity.GoodDetailActivity;
import com.obvaza.dada.activity.GoodsListActivity;
import com.obvaza.dada.activity.MainActivity;
import com.obvaza.dada.activity.ShopDetailActivity;
import com.obvaza.dada.adapter.HomeAdapter;
import com.obvaza.dada.bean.HomeBean;

import org.junit.Test;

import java.time.Duration;

/** The home tab. */
public class HomeTest extends AppTestCase {
    private MainActivity main;
    /**
     * Set inside openHome's wait loop, because the list view may not exist until the home data
     * arrives.
     */
    private ListView list;
    /**
     * The current finger position; drag sets it and touch sends it.
     */
    private float fingerX, fingerY;

    @Test
    public void homeShowsBannerAndFloorsAndOpensFloorGoodsAndShop() {
        openHome();
        // The first market's banners and floors.
        ViewGroup indicator = main.findViewById(R.id.home_indicator);
        // Three indicator dots, one per banner of the first market.
        assertEquals(3, indicator.getChildCount());
        // The banner pager is the first child of the indicator's parent.
        assertTrue(((ViewPager) ((ViewGroup) indicator.getParent()).getChildAt(0)).getChildCount() > 0);
        assertEquals(2, floors().getCount());
        assertEquals("时令蔬菜", floors().getItem(1).name);

        View row = row("新鲜水果");
        assertEquals("F1", text(row.findViewById(R.id.main_item_floor)));
        row.findViewById(R.id.main_item_group_more).performClick();
        // A floor's "more" link opens the goods list for that floor's category id.
        assertStarted(GoodsListActivity.class, GoodsListActivity.GC_ID, "1");

        View card = card(row, "赣南脐橙");
        card.performClick();
        assertStarted(GoodDetailActivity.class, GoodDetailActivity.GOODS_ID, "3");
        assertEquals("鲜果铺", text(card.findViewById(R.id.main_item_good_shop_name)));
        card.findViewById(R.id.main_item_good_shop_name).performClick();
        assertStarted(ShopDetailActivity.class, ShopDetailActivity.STORE_ID, "1");
    }

    @Test
    public void pullPastTheHeaderRefreshesInPlaceAShortPullDoesNot() {
        openHome();
        final HomeBean.HomeItem before = floors().getItem(0);
        View spinner = main.findViewById(R.id.pull_header_progress);
        TextView state = main.findViewById(R.id.pull_header_text);
        // The pull header: the outermost view around its text, up to the list.
        View header = state;
        // Climbs from the header text until the next parent is the list itself, which gives the
        // header view the list holds.
        while (header.getParent() instanceof View && header.getParent() != list) {
            header = (View) header.getParent();
        }

        // A 60 px pull stays short of the refresh threshold, so the header keeps its "pull" text.
        drag(60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(header.getHeight() > 0);
        assertEquals(main.getString(R.string.pull_header_pull), text(state));
        lift();
        // A short pull lifted does not start a refresh.
        assertNotEquals(View.VISIBLE, spinner.getVisibility());
        // Lets the header slide back up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, header.getHeight());

        // A pull of nearly the list's height passes the threshold and turns the text to "release".
        drag(list.getHeight() - 20);
        assertEquals(main.getString(R.string.pull_header_release), text(state));
        lift();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(main.getString(R.string.pull_header_refreshing), text(state));
        // The floors stay on screen, no loading page covers them.
        assertTrue(list.isShown());
        // Waits for a new item object at position 0; the name stays the same, so identity is the
        // only sign that the data was reloaded.
        waitFor("the refreshed floors", () -> floors().getItem(0) != before);
        assertTrue(list.isShown());
        assertNotEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals("新鲜水果", floors().getItem(0).name);
    }

    @Test
    public void aRowReusedForAFloorWithoutAdvertShowsNoAdvert() {
        openHome();
        View row = row("新鲜水果");
        final ImageView advert = row.findViewById(R.id.home_item_adv);
        // Waits until the first floor's advert image has loaded, so there is something that reuse
        // must clear.
        waitFor("the floor's advert", () -> advert.getDrawable() != null);
        // 时令蔬菜 has no advert.
        assertNull(floors().getItem(1).adv);
        // Passing row as the convertView makes the adapter reuse it for floor 1, whose null advert
        // must clear the old image.
        assertSame(row, floors().getView(1, row, list));
        assertNull(advert.getDrawable());
    }

    private void openHome() {
        supplyLocation(LATITUDE, LONGITUDE);
        // A phone's screen is in touch mode (Robolectric's default is not).
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        main = launch(MainActivity.class);
        // list is looked up on every poll because the view appears only once the home data has
        // loaded.
        waitFor("the home floors", () -> {
            list = main.findViewById(R.id.home_listview);
            return list != null && list.isShown() && row("新鲜水果") != null;
        });
        // Lets the next frame lay the list out, as the user sees it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private HomeAdapter floors() {
        // The list's adapter wraps HomeAdapter in a HeaderViewListAdapter because of the pull
        // header.
        return (HomeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The shown floor row with the given name, or null. */
    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a group name view, such as the header, are skipped.
            View shown = list.getChildAt(i).findViewById(R.id.main_item_group_name);
            if (shown != null && shown.isShown() && text(shown).equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The goods card of the row that shows the given goods name. */
    private static View card(View row, String goodsName) {
        View view = findText(row, goodsName);
        // Climbs from the goods name until it reaches one of the three card slots of a row.
        while (view.getId() != R.id.home_item_goole_1 && view.getId() != R.id.home_item_goole_2
                && view.getId() != R.id.home_item_goole_3) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A finger put on the top of the list and moved down by the given distance, in small steps. */
    private void drag(int distance) {
        fingerX = list.getWidth() / 2f;
        fingerY = 10;
        touch(MotionEvent.ACTION_DOWN);
        // Moves in 8 px steps; for distance 60 that is 8 moves, ending at y = 10 + 64 = 74.
        for (int moved = 0; moved < distance; moved += 8) {
            fingerY += 8;
            touch(MotionEvent.ACTION_MOVE);
        }
    }

    /** The finger lifted; the main looper is not run. */
    private void lift() {
        touch(MotionEvent.ACTION_UP);
    }

    private void touch(int action) {
        long time = SystemClock.uptimeMillis();
        // Down time and event time are the same.
        MotionEvent event = MotionEvent.obtain(time, time, action, fingerX, fingerY, 0);
        list.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once the list has handled it.
        event.recycle();
    }

    private static void assertStarted(Class<?> activity, String extra, String value) {
        Intent intent = nextStarted();
        assertNotNull(intent);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
    }
}
