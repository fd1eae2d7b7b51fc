/*
 * Checks that opening a push notification starts the page named in its JSON message. push()
 * broadcasts the opened-notification action with the message as an extra. It then runs the main
 * looper so the receiver handles it, and returns the next started intent for the test to inspect.
 * Jump types 1 to 4 lead to the goods detail, goods list, shop detail and web pages, and each
 * passes jump_value in that page's own extra. A message that is not JSON, or that has no
 * jump_value, must start nothing.
 */
package com.obvaza.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obvaza.dada.activity.GoodDetailActivity;
import com.obvaza.dada.activity.GoodsListActivity;
import com.obvaza.dada.activity.ShopDetailActivity;
import com.obvaza.dada.activity.WebViewActivity;

import org.junit.Test;

/** An opened push notification jumps to the page its message names. */
public class PushTest extends AppTestCase {

    @Test
    public void openedGoodsPushShowsTheGoodsPage() {
        // Type 1 with value 5 targets the goods detail page; the goods id is checked later through
        // the name the page shows.
        Intent next = push("{\"jump_type\":\"1\",\"jump_value\":\"5\"}");
        assertEquals(GoodDetailActivity.class.getName(), next.getComponent().getClassName());
        // Started from outside an activity.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Launching the returned intent shows its extras are enough for the page to load goods 5,
        // and waitFor polls until that name appears.
        final GoodDetailActivity page = launch(GoodDetailActivity.class, next);
        waitFor("goods page", () -> text(page.findViewById(R.id.good_detail_name)).equals("上海青"));
    }

    @Test
    public void otherJumpTypesOpenListShopAndWebPage() {
        Intent next = push("{\"jump_type\":\"2\",\"jump_value\":\"102\"}");
        assertEquals(GoodsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra(GoodsListActivity.GC_ID));

        next = push("{\"jump_type\":\"3\",\"jump_value\":\"2\"}");
        assertEquals(ShopDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra(ShopDetailActivity.STORE_ID));

        // The URL is built from the dada.server property, so it points at the same server the
        // other pages use.
        String url = System.getProperty("dada.server") + "m/?act=static&op=about";
        next = push("{\"jump_type\":\"4\",\"jump_value\":\"" + url + "\"}");
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra(WebViewActivity.WEB_URL));

        // A message that is not JSON, or names no page, opens nothing.
        assertNull(push("not json"));
        // A jump type that has no jump_value also gives no intent.
        assertNull(push("{\"jump_type\":\"1\"}"));
    }

    /** Delivers an opened push as the push service does and returns the activity it started. */
    private static Intent push(String message) {
        app().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("message", message));
        // The broadcast is only handled when the main looper runs, so it must idle before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted();
    }
}
