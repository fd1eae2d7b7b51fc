/*
 * Stand-in for the ShareSDK sharing SDK, written from the app's calls only.
 * No sharing service or other app is reached.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * Nothing to set up: there is no service behind the stand-in.
     */
    public static void initSDK(Context context) {
    }

    /**
     * Every platform behaves the same here, so the name makes no difference.
     */
    public static Platform getPlatform(String name) {
        return new Platform();
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }
}
