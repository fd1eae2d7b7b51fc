/*
 * Robolectric tests of the mine tab of MainActivity, run against the shop server the tests use.
 * Each test signs up a fresh user, and openMineTab stores that user's avatar url and launches the
 * tab. The first test checks the name, the unread count and the avatar, then checks that the order
 * row and the unread label start WebViewActivity with the expected url and title, using
 * assertPage. The other two run cropNewAvatar through the popup, the gallery pick and the crop
 * results, then wait for the avatar width to become CROPPED, or for the failure toast once the
 * token has been replaced.
 */
package com.obvaza.dada.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvaza.dada.AppTestCase;
import com.obvaza.dada.R;
import com.obvaza.dada.activity.MainActivity;
import com.obvaza.dada.activity.WebViewActivity;
import com.obvaza.dada.utils.DataHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The mine tab: name, avatar, unread count and menu rows; changing the avatar from the gallery. */
public class MineTest extends AppTestCase {
    /** Side of the stand-in's made-up pictures, so a picture of another size is a new one. */
    private static final int SERVER_PICTURE = 240;
    /**
     * Side of the square that cropNewAvatar returns as the crop result; an avatar bitmap 120 wide
     * can only be that crop, since the server picture is 240 wide.
     */
    private static final int CROPPED = 120;

    @Test
    public void mineTabShowsTheUserAndOpensItsPages() {
        String mobile = signUp();
        MainActivity main = openMineTab();
        View root = main.getWindow().getDecorView();
        // The name the tab shows must be the value signUp returned.
        assertEquals(mobile, text(main.findViewById(R.id.mine_username)));
        TextView unread = main.findViewById(R.id.mine_unread);
        // The stand-in greets each new user with one message.
        waitFor("the unread count", () -> text(unread).equals("未读消息(1)"));
        // avatarSide gives 0 until a BitmapDrawable is set, so waiting for 240 tells the loaded
        // server picture apart from the placeholder.
        waitFor("the avatar", () -> avatarSide(main) == SERVER_PICTURE);

        // The rows come after the launch, so the test waits for them; the label is looked up again
        // after the wait because the lambda keeps nothing, and the click goes to the label's
        // parent row.
        waitFor("the menu rows", () -> findText(root, "我的订单") != null);
        ((View) findText(root, "我的订单").getParent()).performClick();
        assertPage(nextStarted(), "m/?act=order", "我的订单");

        unread.performClick();
        assertPage(nextStarted(), "m/?act=message", "我的消息");
        // This is checked right after the click with no wait, so opening the message page must
        // drop the count to 0 at once.
        assertEquals("未读消息(0)", text(unread));
    }

    @Test
    public void avatarFromTheGalleryIsUploadedAndShown() {
        signUp();
        MainActivity main = openMineTab();
        // Waiting for the server picture first means a later width of 120 can only come from the
        // upload, not from a load that is still running.
        waitFor("the old avatar", () -> avatarSide(main) == SERVER_PICTURE);

        cropNewAvatar(main);
        waitFor("the new avatar", () -> avatarSide(main) == CROPPED);
        // The mask, shown when the popup opened, must be hidden again once the new avatar is
        // shown.
        assertEquals(View.GONE, main.findViewById(R.id.mine_mask).getVisibility());
    }

    @Test
    public void refusedUploadSaysSo() {
        signUp();
        MainActivity main = openMineTab();
        // The token is replaced after openMineTab has used the real one, so the tab loads but the
        // upload is refused.
        DataHelper.setToken("not-a-token");
        cropNewAvatar(main);
        waitFor("the failure toast", () -> main.getString(R.string.mod_avatar_fail)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the mine tab for the signed-up user, with the avatar url a login would have stored. */
    private static MainActivity openMineTab() {
        // The url is read from member_info under the key "avator"; if datas or member_info is
        // missing, optJSONObject returns null and the next call throws, which fails the test here.
        DataHelper.setAvatar(call("act=member_index", "key=" + DataHelper.getToken())
                .optJSONObject("datas").optJSONObject("member_info").optString("avator"));
        supplyLocation(LATITUDE, LONGITUDE);
        // TAB_ID selects which tab the activity opens; rb_mine opens the mine tab.
        Intent intent = new Intent(app(), MainActivity.class).putExtra(MainActivity.TAB_ID, R.id.rb_mine);
        MainActivity main = launch(MainActivity.class, intent);
        waitFor("the mine tab", () -> main.findViewById(R.id.mine_username) != null);
        return main;
    }

    /** Avatar -> gallery -> a picked picture -> the crop, which returns a plain blue square. */
    private static void cropNewAvatar(MainActivity main) {
        // One shadow is kept so that its queue of activities started for a result is read in
        // order: first the pick, then the crop.
        ShadowActivity shadow = shadowOf(main);
        main.findViewById(R.id.mine_avatar).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_mask).getVisibility());
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pop_fetch_gallery).performClick();

        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // 201 is the request code the gallery pick uses; the crop uses 202.
        assertEquals(201, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The result is delivered under the pick's request code; the app must then pass the picked
        // uri on to the crop intent, which is checked below.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(202, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        // A 120×120 bitmap filled with blue, returned in the "data" extra the way a crop activity
        // returns its picture.
        Bitmap square = Bitmap.createBitmap(CROPPED, CROPPED, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.BLUE);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", square));
    }

    /** Side of the picture the avatar shows (the placeholder's differs from both). */
    private static int avatarSide(Activity main) {
        Drawable d = ((ImageView) main.findViewById(R.id.mine_avatar)).getDrawable();
        // A null or non-bitmap drawable gives 0, which never matches 240 or 120.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    private static void assertPage(Intent intent, String path, String title) {
        assertNotNull(intent);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The expected url is the dada.server system property followed by the path.
        assertEquals(System.getProperty("dada.server") + path, intent.getStringExtra(WebViewActivity.WEB_URL));
        assertEquals(title, intent.getStringExtra(WebViewActivity.WEB_TITLE));
    }
}
