package com.obvaza.dada.utils;

import android.util.Log;

import com.obvaza.dada.DadaApplication;

/**
 * Debug log that writes only when the application's mIsDebug is set.
 */
public class LogInfo {

    public static void log(String tag, String msg) {
        DadaApplication app = DadaApplication.getInstance();
        if (app != null && app.mIsDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
