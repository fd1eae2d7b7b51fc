/*
 * Covers app start-up. The splash screen hands over to the main screen, and the home tab loads for
 * the market nearest the device. Two back presses leave the app, and with no location fix an error
 * page appears whose retry succeeds once a fix arrives. An advert fetched on one launch is read
 * from disk on the next. Delays in the app are driven by idling the main looper for set amounts of
 * fake time, while waitFor covers work that finishes off the main thread.
 */
package com.obvaza.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.obvaza.dada.activity.MainActivity;
import com.obvaza.dada.activity.SplashActivity;
import com.obvaza.dada.imagedownload.ImageDownloader;
import com.obvaza.dada.utils.DataHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start, and the splash advert. */
public class StartTest extends AppTestCase {
    /** Near the catalogue's second market; the server falls back to its first one without a place. */
    private static final double WEST_LATITUDE = 39.91, WEST_LONGITUDE = 116.36;

    @Test
    public void splashLeadsToHomeTabOfNearestMarketAndBackTwiceLeaves() {
        // The west coordinates are supplied before the splash starts, so the home tab picks the
        // market near them.
        supplyLocation(WEST_LATITUDE, WEST_LONGITUDE);
        SplashActivity splash = launch(SplashActivity.class);
        // Running 2100 ms of looper time lets the splash's delayed hand-over fire; it is expected
        // to fall due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent intent = nextStarted();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Robolectric only records started intents, so the one from the splash is launched by
        // hand.
        final MainActivity main = launch(MainActivity.class, intent);
        waitForHome(main);
        assertEquals("西城市场", text(main.findViewById(R.id.location)));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_home)).isChecked());
        assertNotNull(findText(main.findViewById(R.id.home_listview), "米面粮油"));

        // The first back press only shows the exit toast and leaves the screen open; the second
        // one finishes it.
        pressBack(main);
        assertEquals(main.getString(R.string.exit_detain), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutLocationFixErrorPageRetriesAndSucceedsOnceFixed() {
        final MainActivity main = launch(MainActivity.class);
        // No provider knows a place: the app waits for a fix and then gives up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        waitFor("the error page", () -> shownError(main) != null);
        // The bottom tab bar is hidden while the error page is shown.
        assertFalse(main.findViewById(R.id.main_rg).isShown());

        // Tapping the error view retries, showing the loading layout while it waits for a fix
        // again.
        shownError(main).performClick();
        assertTrue(main.findViewById(R.id.loading_layout).isShown());
        // The fix arrives while the retry waits.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        // The fix carries the current time, as a live one would.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitForHome(main);
        assertEquals("东城市场", text(main.findViewById(R.id.location)));
    }

    @Test
    public void advertFetchedOnOneLaunchIsShownFromDiskOnTheNext() {
        String advert = System.getProperty("dada.server") + "img/splash1.png";
        // Clearing the stored advert URL and the cached image means the first launch has nothing
        // to show.
        DataHelper.setAdUrl("");
        ImageDownloader.getInstance().removeCache(advert, null);

        SplashActivity first = launch(SplashActivity.class);
        // The first launch has no advert yet, so the image stays empty while the URL is fetched
        // and saved in the background.
        assertNull(((ImageView) first.findViewById(R.id.splash)).getDrawable());
        // Both must hold: the URL is saved in DataHelper and the picture has been written to disk.
        waitFor("the advert on disk", () -> advert.equals(DataHelper.getAdUrl())
                && ImageDownloader.getInstance().getBitmapFromDisk(advert) != null);

        SplashActivity second = launch(SplashActivity.class);
        Drawable shown = ((ImageView) second.findViewById(R.id.splash)).getDrawable();
        assertTrue(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != null);
    }

    private static void waitForHome(final MainActivity main) {
        waitFor("the home tab", () -> {
            ListView list = main.findViewById(R.id.home_listview);
            // The list counts as loaded only once it holds a row beyond its header and footer
            // views.
            return list != null && list.isShown()
                    && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        });
    }

    private static View shownError(Activity activity) {
        // Checks the three error views in this order and returns the first one shown; null means
        // no error page is visible.
        for (int id : new int[] {R.id.error_no_net, R.id.error_no_data, R.id.error_http}) {
            View view = activity.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** A back key press and release, as the device sends them. */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling lets the toast or finish posted by the key handling take effect before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
