/*
 * Reports whether the device has an active connection that is available, returning its NetworkInfo
 * or null; a failure while querying ConnectivityManager is logged and treated as no network.
 */
package com.obvaza.dada.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvaza.dada.DadaApplication;

public class NetworkUtils {

	public static boolean isNetworkAvailable() {
		return getAvailableNetworkInfo() != null;
	}

	public static NetworkInfo getAvailableNetworkInfo() {
		ConnectivityManager cm;
		NetworkInfo ni = null;
		try {
			cm = (ConnectivityManager) DadaApplication.getInstance()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			ni = cm.getActiveNetworkInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ni == null || !ni.isAvailable()) {
			ni = null;
		}
		return ni;
	}
}
