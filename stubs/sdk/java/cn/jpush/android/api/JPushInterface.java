/*
 * Stand-in for the JPush push SDK, written from the app's calls only.
 * No push service is reached: nothing registers with a server and no push ever arrives from one.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

    private static final String TAG = "JPush";
    private static final String PREFS_NAME = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static boolean sDebugMode;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    /**
     * Makes sure this installation has its registration id.
     */
    public static void init(Context context) {
        String id = getRegistrationID(context);
        if (sDebugMode) {
            Log.d(TAG, "init, registration id " + id);
        }
    }

    /**
     * The real SDK counts app sessions here; there is nothing to count.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * An id for this installation: made on the first call and kept in the app's
     * SharedPreferences, so it stays the same until the app's data is cleared.
     */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        return id;
    }
}
