package com.obvaza.dada;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.volley.RequestQueue;
import com.obvaza.dada.volley.Volley;
import com.obvaza.dada.volley.VolleyRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/**
 * Runs the app under Robolectric against the shop server stand-in, started once per sandbox; the
 * app reaches it through the dada.server setting, as the README's start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** Near the first market of the stand-in's catalogue. */
    public static final double LATITUDE = 39.93, LONGITUDE = 116.42;

    protected static ShopServer server;
    private static int users;
    private static HeldRequests held;

    @Before
    public void pointAppAtServer() {
        if (server == null) {
            String base = System.getProperty("dada.server");
            if (base == null || base.isEmpty()) {
                server = ShopServer.start(0);
                System.setProperty("dada.server", server.baseUrl());
            }
        }
        // DataHelper keeps the first application's preferences in a static field.
        ReflectionHelpers.setStaticField(DataHelper.class, "mPref", null);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void sendHeldRequestsAgain() {
        if (held != null) {
            ReflectionHelpers.setStaticField(Volley.class, "sQueue", held.real);
            held = null;
        }
    }

    /** Until the test ends, the app's requests whose url contains the text wait in the returned queue. */
    protected static HeldRequests holdRequests(String part) {
        held = new HeldRequests(Volley.getQueue(), part);
        ReflectionHelpers.setStaticField(Volley.class, "sQueue", held);
        return held;
    }

    /** Keeps back the requests whose url contains a text, so that the test decides their order. */
    protected static class HeldRequests extends RequestQueue {
        private final RequestQueue real;
        private final String part;
        public final List<VolleyRequest<?>> requests = new ArrayList<>();

        HeldRequests(RequestQueue real, String part) {
            this.real = real;
            this.part = part;
        }

        @Override
        public void add(VolleyRequest<?> request) {
            if (request.getUrl().contains(part)) {
                requests.add(request);
            } else {
                real.add(request);
            }
        }

        /** Sends the oldest kept request on and waits until its answer has been delivered. */
        public void releaseOldest() {
            final VolleyRequest<?> request = requests.remove(0);
            real.add(request);
            waitFor("the answer to " + request.getUrl(), () -> ReflectionHelpers.getField(request, "mFinished"));
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Gives Android's location stand-in a last known fix. */
    protected static void supplyLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper until the condition holds; the network answers come from other threads. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    protected static <A extends Activity> A launch(Class<A> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <A extends Activity> A launch(Class<A> cls) {
        return launch(cls, new Intent(app(), cls));
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Finds the first shown view whose text equals or contains the given text. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown()
                && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static boolean shown(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The address row (a child of address_list_frame) showing the text. */
    protected static View addressRow(Activity activity, String text) {
        View view = findText(activity.findViewById(R.id.address_list_frame), text);
        while (view != null && ((View) view.getParent()).getId() != R.id.address_list_frame) {
            view = (View) view.getParent();
        }
        if (view == null) {
            fail("no address row showing " + text);
        }
        return view;
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Calls the stand-in directly, as another client would (for setting up, not for checks). */
    protected static JSONObject call(String query, String form) {
        try {
            URL url = new URL(System.getProperty("dada.server") + "mobile/index.php?" + query);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (form != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(query, e);
        }
    }

    protected static void addToCart(String goodsId, int quantity) {
        call("act=member_cart&op=cart_add", "key=" + DataHelper.getToken() + "&goods_id=" + goodsId
                + "&quantity=" + quantity);
    }

    /** Registers a new user with the stand-in and stores its token as a login would. */
    protected static String signUp() {
        String mobile = "139" + String.format("%08d", (System.nanoTime() / 1000 + users++) % 100000000);
        String code = call("act=login&op=checkcode", "mobile=" + mobile + "&type=1")
                .optJSONObject("datas").optString("msg");
        JSONObject user = call("act=login&op=register", "mobile=" + mobile + "&password=secret1"
                + "&password_confirm=secret1&mobile_code=" + code + "&type=1&client=android")
                .optJSONObject("datas");
        String token = user.optString("token", user.optString("key"));
        DataHelper.setToken(token);
        DataHelper.setUserName(user.optString("username"));
        return mobile;
    }
}
