/*
 * Shows short toasts through one shared Toast: each show cancels the previous toast and makes a
 * fresh one, so a quick series of messages replaces rather than queues. Error text from a DataHull
 * is preferred over the fallback resource.
 */
package com.obvaza.dada.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.obvaza.dada.DadaApplication;
import com.obvaza.dada.bean.DataHull;

public class ToastUtils {
	private static Toast sToast = null;

	private static void pre() {
		if (sToast != null) {
			sToast.cancel();
		}
		sToast = Toast.makeText(DadaApplication.getInstance(), "",
				Toast.LENGTH_SHORT);
	}

	public static void showToast(int resid) {
		pre();
		sToast.setText(resid);
		sToast.show();
	}

	public static void showToast(String text) {
		pre();
		sToast.setText(text);
		sToast.show();
	}

	public static void showToast(DataHull hull, int resid) {
		if (hull != null && !TextUtils.isEmpty(hull.errorMsg)) {
			showToast(hull.errorMsg);
		} else {
			showToast(resid);
		}
	}

	public static void cancel() {
		if (sToast != null) {
			sToast.cancel();
		}
		sToast = null;
	}
}
