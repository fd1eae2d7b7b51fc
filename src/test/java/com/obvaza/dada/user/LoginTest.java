/*
 * Drives the login and register screens against the test server. It covers password and SMS-code
 * login, the keep-login box, a refused password, registration, and opening login from outside an
 * activity. Users come from signUp() with the stored token then cleared. Results are checked on
 * the device and on the server: assertTokenAccepted() asks the member endpoint whether the stored
 * token works. serverUser() reads the server's user record by reflection, because no request
 * returns the push registration id. In the keep-login test, only the latest login's choice decides
 * what closing the main screen does.
 */
package com.obvaza.dada.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obvaza.dada.AppTestCase;
import com.obvaza.dada.DadaApplication;
import com.obvaza.dada.R;
import com.obvaza.dada.activity.LoginActivity;
import com.obvaza.dada.activity.MainActivity;
import com.obvaza.dada.activity.RegisterActivity;
import com.obvaza.dada.utils.DataHelper;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import shopserver.ShopServer;

/** Login by password and by SMS code, keep-login, a refused login, and registering with a code. */
public class LoginTest extends AppTestCase {

    @Test
    public void passwordLoginReturnsOkStoresTokenAndSyncsPushId() {
        String mobile = loggedOutUser();
        LoginActivity login = logIn(mobile, true);
        // Login was opened for a result, so RESULT_OK is what the calling screen receives.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTokenAccepted();
        // The avatar URL is expected under the same server's avatar path.
        assertTrue(DataHelper.getAvatar().startsWith(System.getProperty("dada.server") + "avatar/"));
        // With keep-login ticked, the application's clear-token flag stays false.
        assertFalse(DadaApplication.getInstance().mShouldClearToken);
        final String device = JPushInterface.getRegistrationID(app());
        // The registration id reaches the server in the background, so this polls until the
        // server's record holds it.
        waitFor("the push id on the server", () -> device.equals(serverUser(mobile).optString("registration_id")));
    }

    @Test
    public void codeLoginCountsDownAndLogsInWithTheIssuedCode() {
        String mobile = loggedOutUser();
        LoginActivity login = launch(LoginActivity.class);
        // The switch hides the password frame and shows the code frame.
        login.findViewById(R.id.login_switch).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.login_psd_frame).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_ver_code_frame).getVisibility());

        type(login, R.id.login_phone, mobile);
        final View fetch = login.findViewById(R.id.login_fetch_ver_code);
        fetch.performClick();
        // The label reads 59 seconds once the code request has been answered.
        waitFor("the countdown", () -> text(fetch).equals("59秒"));
        // Running 10.5 s of looper time takes the label from 59 to 49: ten one-second ticks plus
        // half a second of slack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals("49秒", text(fetch));
        // A tap while counting asks for no new code (no request, so no loading dialog).
        fetch.performClick();
        // With no new request, the latest dialog is still the one from the first request, which
        // has since closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The server returns the code it issued for this mobile and type in datas.msg.
        String code = call("act=login&op=checkcode", "mobile=" + mobile + "&type=3")
                .optJSONObject("datas").optString("msg");
        type(login, R.id.login_ver_code, code);
        login.findViewById(R.id.login_btn).performClick();
        waitFor("the login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTokenAccepted();

        // The 10.5 s already run plus these 50 s exceed the 59 s countdown, so the label is back
        // to its default text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals(login.getString(R.string.fetch_verification_code), text(fetch));
    }

    @Test
    public void wrongPasswordShowsTheServersTextAndStaysLoggedOut() {
        String mobile = loggedOutUser();
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_phone, mobile);
        type(login, R.id.login_psd, "wrong1");
        login.findViewById(R.id.login_btn).performClick();
        // The toast shows the server's message text rather than a string from the app's resources.
        waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", DataHelper.getToken());
    }

    @Test
    public void keepLoginOfTheLatestLoginDecidesWhetherTheAppClosingClearsTheToken() {
        String mobile = loggedOutUser();
        // Logging in with keep-login unticked and then closing the main screen leaves no stored
        // token.
        logIn(mobile, false);
        closeApp();
        assertEquals("", DataHelper.getToken());

        logIn(mobile, false);
        // Two logins in a row: only the last one's choice, keep, counts when the app closes.
        logIn(mobile, true);
        closeApp();
        assertTokenAccepted();
    }

    @Test
    public void registeringWithTheCodeLogsInThroughTheLoginScreen() {
        DataHelper.setToken("");
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.login_register).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());

        RegisterActivity register = launch(RegisterActivity.class, started.intent);
        // A fresh 11-digit number from the clock, so reruns do not meet an already registered
        // mobile. For example, 1234567 microseconds mod 10^8, padded to eight digits, gives
        // 13801234567.
        String mobile = "138" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
        type(register, R.id.register_phone, mobile);
        final View fetch = register.findViewById(R.id.register_fetch_ver_code);
        fetch.performClick();
        waitFor("the countdown", () -> text(fetch).equals("59秒"));
        String code = call("act=login&op=checkcode", "mobile=" + mobile + "&type=1")
                .optJSONObject("datas").optString("msg");
        type(register, R.id.register_ver_code, code);
        type(register, R.id.register_psd, "secret2");
        type(register, R.id.register_psd_again, "secret3");
        register.findViewById(R.id.register_btn).performClick();
        // The mismatch toast is checked without any waiting, so it comes from the device.
        assertEquals(register.getString(R.string.psd_not_equal), ShadowToast.getTextOfLatestToast());
        // Idling shows that no queued work finishes the screen either.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(register.isFinishing());

        type(register, R.id.register_psd_again, "secret2");
        register.findViewById(R.id.register_btn).performClick();
        waitFor("the registration", register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTokenAccepted();
        assertEquals(mobile, DataHelper.getUserName());
        // The mine tab reloads this url after an avatar change.
        assertTrue(DataHelper.getAvatar().startsWith(System.getProperty("dada.server") + "avatar/"));
        final String device = JPushInterface.getRegistrationID(app());
        waitFor("the push id on the server", () -> device.equals(serverUser(mobile).optString("registration_id")));

        // Passing the register screen's result back to the login screen makes the login screen
        // finish with RESULT_OK as well.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void loginOpensFromOutsideAnActivityInANewTask() {
        // Started with the application context, so the intent needs FLAG_ACTIVITY_NEW_TASK.
        LoginActivity.launch(app());
        Intent started = nextStarted();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Logs in by password with the keep-login box as given; the screen closes with a token stored. */
    private static LoginActivity logIn(String mobile, boolean keep) {
        LoginActivity login = launch(LoginActivity.class);
        if (!keep) {
            // One click unticks the box, which this helper treats as ticked when the screen opens.
            login.findViewById(R.id.login_keep_status).performClick();
        }
        type(login, R.id.login_phone, mobile);
        type(login, R.id.login_psd, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        waitFor("the login", login::isFinishing);
        assertTrue(DataHelper.getToken().length() > 0);
        return login;
    }

    private static void closeApp() {
        // Building the main screen and taking it through pause, stop and destroy acts as the app
        // closing.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop().destroy();
    }

    /** A registered user whose token is not stored on the device. */
    private static String loggedOutUser() {
        String mobile = signUp();
        DataHelper.setToken("");
        return mobile;
    }

    private static void assertTokenAccepted() {
        String token = DataHelper.getToken();
        assertTrue(token.length() > 0);
        // Code 200 from the member endpoint shows the server accepts the token.
        assertEquals(200, call("act=member_index", "key=" + token).optInt("code"));
    }

    /** The stand-in's record of the user (read for the push id, which no request gives back). */
    private static JSONObject serverUser(String mobile) throws Exception {
        // The reflection below needs the server object running in this process.
        assertNotNull("the stand-in runs in this sandbox", server);
        Field field = ShopServer.class.getDeclaredField("shop");
        field.setAccessible(true);
        Object shop = field.get(server);
        Method find = shop.getClass().getDeclaredMethod("userByMobile", String.class);
        find.setAccessible(true);
        // Reads while holding the shop object's lock, so requests handled on other threads do not
        // change the record mid-read.
        synchronized (shop) {
            return new JSONObject(find.invoke(shop, mobile).toString());
        }
    }
}
