/*
 * Robolectric tests of SettingActivity and WebViewActivity, run against the shop server. The first
 * test checks the about, agreement and help rows through assertPage, which checks the started
 * intent, launches it and fetches the page over HTTP, and then logs out. The second reads the
 * served version, goes through the update dialog, performs the download itself through
 * downloadAsTheSystem and checks the install intent. It then uses serveVersionCode, by reflection,
 * to make the served version equal to the app's for a while, and restores it in a finally block.
 * The third drives the WebViewClient by hand.
 */
package com.obvaza.dada.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvaza.dada.AppTestCase;
import com.obvaza.dada.R;
import com.obvaza.dada.activity.MainActivity;
import com.obvaza.dada.activity.SettingActivity;
import com.obvaza.dada.activity.WebViewActivity;
import com.obvaza.dada.utils.DataHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;

import shopserver.ShopServer;

/** The settings screen: its pages, logging out, and the version check. */
public class SettingTest extends AppTestCase {
    /** android:versionCode of the app's manifest. */
    private static final int APP_VERSION = 1;

    @Test
    public void pagesOpenAndLogoutReturnsToTheHomeTab() throws Exception {
        // Signing up gives DataHelper a token, so the logout below has a token to clear to "".
        signUp();
        SettingActivity setting = launch(SettingActivity.class);
        assertPage(setting, R.id.about, "about", "关于我们");
        assertPage(setting, R.id.agreement, "contract", "用户协议");
        assertPage(setting, R.id.help, "help", "帮助中心");

        setting.findViewById(R.id.logout).performClick();
        // The token is checked right after the click, so logging out clears it synchronously.
        assertEquals("", DataHelper.getToken());
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // -1 is the default, so an intent without TAB_ID fails here instead of passing by chance.
        assertEquals(R.id.rb_home, main.getIntExtra(MainActivity.TAB_ID, -1));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void versionCheckOffersANewerVersionOnlyWhenThereIsOneAndInstallsIt() throws Exception {
        // No key is passed (null); the datas object gives the version fields the dialog must show.
        JSONObject served = call("act=index&op=get_version&os_type=2", null).optJSONObject("datas");
        // A precondition: the dialog only appears if the served version_code is above the app's
        // version of 1.
        assertTrue("the catalogue's version is newer", served.optInt("version_code") > APP_VERSION);
        SettingActivity setting = launch(SettingActivity.class);

        setting.findViewById(R.id.version_update).performClick();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The title is the fixed prefix followed by version_name, and the message is update_note
        // as served.
        assertEquals("发现新版本 " + served.optString("version_name"), shadowOf(dialog).getTitle().toString());
        assertEquals(served.optString("update_note"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button must queue exactly one DownloadManager request.
        waitFor("the queued download", () -> shadowOf(downloads()).getRequestCount() == 1);
        assertEquals(served.optString("download_url"), downloadAsTheSystem());
        // Once the download is marked complete and announced, the app must start ACTION_VIEW with
        // the APK mime type and a downloads content uri built from the request id.
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://downloads/all_downloads/" + downloadId(), install.getDataString());

        // The same version as the app's: the stand-in's catalogue says so for a moment.
        int newer = serveVersionCode(APP_VERSION);
        try {
            setting.findViewById(R.id.version_update).performClick();
            waitFor("the up-to-date toast", () -> setting.getString(R.string.version_is_newest)
                    .equals(ShadowToast.getTextOfLatestToast()));
            // The latest dialog is still the earlier one, so no new update dialog was shown.
            assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            serveVersionCode(newer);
        }
    }

    @Test
    public void webPageGivesTheKeyOnlyToTheShopAndFailsOnlyWithItsMainFrame() {
        signUp();
        String other = "https://other.example/page?act=share";
        WebView web = launch(WebViewActivity.class, new Intent(app(), WebViewActivity.class)
                .putExtra(WebViewActivity.WEB_URL, other)).findViewById(R.id.webview);
        // The url is compared exactly, so nothing such as &key= was added for a host that is not
        // the shop's.
        assertEquals(other, shadowOf(web).getLastLoadedUrl());

        WebView shop = launch(WebViewActivity.class, new Intent(app(), WebViewActivity.class)
                .putExtra(WebViewActivity.WEB_URL, WebViewActivity.HELP)).findViewById(R.id.webview);
        WebViewClient client = shadowOf(shop).getWebViewClient();
        // Finishing the load leaves the web view shown.
        client.onPageFinished(shop, WebViewActivity.HELP);
        assertTrue(shop.isShown());
        // An error on a request that is not for the main frame, here an image, leaves the page
        // shown.
        client.onReceivedError(shop, request(WebViewActivity.HELP + "x.png", false), null);
        assertTrue(shop.isShown());
        // Only a main-frame error, here a failed host lookup, hides the web view.
        client.onReceivedError(shop, request(WebViewActivity.HELP, true), new WebResourceError() {
            @Override public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override public CharSequence getDescription() {
                return "no host";
            }
        });
        assertFalse(shop.isShown());
    }

    /**
     * A minimal WebResourceRequest: only the url and isForMainFrame change between calls; every
     * other value is fixed.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override public boolean isRedirect() {
                return false;
            }

            @Override public boolean hasGesture() {
                return false;
            }

            @Override public String getMethod() {
                return "GET";
            }

            @Override public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** The row opens the static page op of the server that dada.server names, and it loads. */
    private static void assertPage(SettingActivity setting, int row, String op, String title) throws Exception {
        setting.findViewById(row).performClick();
        Intent page = nextStarted();
        assertNotNull(page);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The expected page url is dada.server plus the static op, with native=1.
        String url = System.getProperty("dada.server") + "m/?act=static&op=" + op + "&native=1";
        assertEquals(url, page.getStringExtra(WebViewActivity.WEB_URL));
        assertEquals(title, page.getStringExtra(WebViewActivity.WEB_TITLE));
        WebView web = launch(WebViewActivity.class, page).findViewById(R.id.webview);
        // The web view adds the key and market_id.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url + "&key="));
        // The page is fetched directly over HTTP, not through the web view, and must have a title
        // element with the row's title; get fails the test on any status other than 200.
        String html = new String(get(url).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("<title>" + title + "</title>"));
    }

    private static HttpURLConnection get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The url is the assertion message, so a failure names the page.
        assertEquals(url, 200, connection.getResponseCode());
        return connection;
    }

    private static DownloadManager downloads() {
        return (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private static long downloadId() {
        // The cursor is closed by try-with-resources; the first row's id is the single request
        // that the earlier wait counted.
        try (Cursor queued = downloads().query(new DownloadManager.Query())) {
            assertTrue(queued.moveToFirst());
            return queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        }
    }

    /**
     * Does the system's part of the queued download: fetches its url into its destination, marks
     * it done and announces it. Returns the url.
     */
    private static String downloadAsTheSystem() throws Exception {
        long id = downloadId();
        // The manager's shadow gives the request, and the request's own shadow exposes its uri,
        // mime type, destination and status.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads()).getRequest(id));
        String url = request.getUri().toString();
        HttpURLConnection connection = get(url);
        // The server's Content-Type must match the mime type the app set on the request.
        assertEquals(request.getMimeType(), connection.getContentType());
        try (InputStream in = connection.getInputStream()) {
            // REPLACE_EXISTING stops a file left at the destination from making the copy throw.
            Files.copy(in, Paths.get(request.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
        }
        // The status is set before the broadcast, so any status query the receiver makes sees the
        // download done; idling the main looper runs the receiver before this returns, so the
        // install intent has been started by then.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        return url;
    }

    /** Sets the version_code in the running stand-in's catalogue; returns the one it replaced. */
    private static int serveVersionCode(int code) throws Exception {
        // server is null unless the shop server runs in this process, and the catalogue can only
        // be changed there.
        assertNotNull("the stand-in runs in this sandbox", server);
        // Reflection reaches the server's private shop state and its cat catalogue; the version
        // object is changed in place, so the next get_version answer serves the new code.
        Field shop = ShopServer.class.getDeclaredField("shop");
        shop.setAccessible(true);
        Object state = shop.get(server);
        Field cat = state.getClass().getDeclaredField("cat");
        cat.setAccessible(true);
        // The change is made while holding the state object's monitor, so it does not interleave
        // with other code synchronized on that object.
        synchronized (state) {
            JSONObject version = ((JSONObject) cat.get(state)).getJSONObject("version");
            int old = version.getInt("version_code");
            version.put("version_code", code);
            return old;
        }
    }
}
