package com.obvaza.dada.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.obvaza.dada.AppTestCase;
import com.obvaza.dada.R;
import com.obvaza.dada.activity.MainActivity;
import com.obvaza.dada.activity.SettingActivity;
import com.obvaza.dada.activity.WebViewActivity;
import com.obvaza.dada.utils.DataHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import shopserver.ShopServer;

/** The settings screen: its pages, logging out, and the version check. */
public class SettingTest extends AppTestCase {
    /** android:versionCode of the app's manifest. */
    private static final int APP_VERSION = 1;

    @Test
    public void pagesOpenAndLogoutReturnsToTheHomeTab() {
        signUp();
        SettingActivity setting = launch(SettingActivity.class);
        assertPage(setting, R.id.about, "op=about", "关于我们");
        assertPage(setting, R.id.agreement, "op=contract", "用户协议");
        assertPage(setting, R.id.help, "op=help", "帮助中心");

        setting.findViewById(R.id.logout).performClick();
        assertEquals("", DataHelper.getToken());
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(R.id.rb_home, main.getIntExtra(MainActivity.TAB_ID, -1));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void versionCheckOffersANewerVersionOnlyWhenThereIsOne() throws Exception {
        JSONObject served = call("act=index&op=get_version&os_type=2", null).optJSONObject("datas");
        assertTrue("the catalogue's version is newer", served.optInt("version_code") > APP_VERSION);
        SettingActivity setting = launch(SettingActivity.class);

        setting.findViewById(R.id.version_update).performClick();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本 " + served.optString("version_name"), shadowOf(dialog).getTitle().toString());
        assertEquals(served.optString("update_note"), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // The same version as the app's: the stand-in's catalogue says so for a moment.
        int newer = serveVersionCode(APP_VERSION);
        try {
            setting.findViewById(R.id.version_update).performClick();
            waitFor("the up-to-date toast", () -> setting.getString(R.string.version_is_newest)
                    .equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            serveVersionCode(newer);
        }
    }

    private static void assertPage(SettingActivity setting, int row, String op, String title) {
        setting.findViewById(row).performClick();
        Intent page = nextStarted();
        assertNotNull(page);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(WebViewActivity.WEB_URL).contains("/m/?act=static&" + op));
        assertEquals(title, page.getStringExtra(WebViewActivity.WEB_TITLE));
    }

    /** Sets the version_code in the running stand-in's catalogue; returns the one it replaced. */
    private static int serveVersionCode(int code) throws Exception {
        assertNotNull("the stand-in runs in this sandbox", server);
        Field shop = ShopServer.class.getDeclaredField("shop");
        shop.setAccessible(true);
        Object state = shop.get(server);
        Field cat = state.getClass().getDeclaredField("cat");
        cat.setAccessible(true);
        synchronized (state) {
            JSONObject version = ((JSONObject) cat.get(state)).getJSONObject("version");
            int old = version.getInt("version_code");
            version.put("version_code", code);
            return old;
        }
    }
}
