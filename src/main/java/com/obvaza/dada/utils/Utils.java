/*
 * Static device and app helpers built on the application instance: screen size and density
 * conversion, whether the app's task is in front, cached version code and name, sanitised device
 * strings, a coarse network type label and a banner height derived from screen width.
 */
package com.obvaza.dada.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.obvaza.dada.DadaApplication;

import java.util.List;

public class Utils {

	public static int getScreenWidth() {
		return ((WindowManager) DadaApplication.getInstance()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
	}

	public static int getScreenHeight() {
		return ((WindowManager) DadaApplication.getInstance()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getHeight();
	}

	public static int dipToPx(float dipValue) {
		float scale = DadaApplication.getInstance().getResources()
				.getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 =
		// 5.0, so 5 px.
		return (int) (dipValue * scale + 0.5f);
	}

	public static boolean isTopRunning() {
		// Only the top task is requested, and the app counts as in front when that task's top
		// activity belongs to this package; an empty task list gives false.
		ActivityManager activityManager = (ActivityManager) DadaApplication
				.getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 获取正在运行的Activity
		List<RunningTaskInfo> runningTasks = activityManager
				.getRunningTasks(1);
		// 获取存放正在运行的Activity信息的集合
		if (!runningTasks.isEmpty()) { // 判断集合是否为空
			// 获取存放正在运行的Activity信息的对象
			ActivityManager.RunningTaskInfo tasks = runningTasks.get(0);
			ComponentName topActivity = tasks.topActivity;
			// 判断Top的包名，是不是自己程序的包名
			if (topActivity.getPackageName().equals(
					DadaApplication.getInstance().getPackageName())) {
				return true;
			}
		}
		return false;

	}

	/**
	 * versionName 版本信息
	 */
	private static String versionName = "";
	/**
	 * versionCode 版本号
	 */
	private static int versionCode = 0;

	/**
	 * 获得当前应用的版本号
	 */
	public static int getClientVersionCode() {
		// Zero means not loaded yet; a failed lookup leaves it zero, so 0 is returned and the
		// lookup is retried on the next call.
		if (versionCode != 0) {
			return versionCode;
		}
		try {
			PackageInfo packInfo = DadaApplication
					.getInstance()
					.getPackageManager()
					.getPackageInfo(
							DadaApplication.getInstance().getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获得当前应用的版本名
	 */
	public static String getClientVersionName() {
		// An empty cached name means not loaded; on failure an empty string is returned and the
		// next call tries again.
		if (!TextUtils.isEmpty(versionName)) {
			return versionName;
		}
		try {
			PackageInfo packInfo = DadaApplication
					.getInstance()
					.getPackageManager()
					.getPackageInfo(
							DadaApplication.getInstance().getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return versionName;
	}

	public static String getDeviceName() {
		String model = Build.MODEL;
		model = BaseTypeUtils.ensureStringValidate(model);
		return model;
	}

	public static String getBrandName() {
		String brand = Build.BRAND;
		brand = BaseTypeUtils.ensureStringValidate(brand);
		if (TextUtils.isEmpty(brand)) {
			return "";
		}
		// Spaces become underscores, so a brand reported as "Foo Bar" comes back as "Foo_Bar".
		return getData(brand);
	}

	public static String getOSVersion() {
		String osVersion = android.os.Build.VERSION.RELEASE;
		osVersion = BaseTypeUtils.ensureStringValidate(osVersion);
		return osVersion;
	}

	private static String getData(String data) {
		if (data != null && data.length() > 0) {
			return data.replace(" ", "_");
		}
		return "-";
	}

	// 获取网络类型
	public static String getNetworkType() {
		String networkType = "no_net"; // 不可用
		ConnectivityManager connectivityManager = (ConnectivityManager) DadaApplication
				.getInstance().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		if (networkinfo != null && networkinfo.isAvailable()) {
			// Wi-Fi is decided from the connection type, and only non-Wi-Fi connections ask
			// TelephonyManager for the radio type.
			if (ConnectivityManager.TYPE_WIFI == networkinfo.getType()) {
				networkType = "wifi";
			} else {
				TelephonyManager mTelephonyManager = (TelephonyManager) DadaApplication
						.getInstance().getSystemService(
								Context.TELEPHONY_SERVICE);
				int networkTypeValue = mTelephonyManager.getNetworkType();

				// Only GPRS, EDGE and CDMA count as 2G and only LTE as 4G; every other radio type,
				// unknown included, is reported as 3G.
				switch (networkTypeValue) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
					networkType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					networkType = "4G";
					break;
				default:
					networkType = "3G";
					break;
				}
			}
		}
		return networkType;
	}

	// 判断网络是否可用
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm;
		NetworkInfo ni = null;
		try {
			cm = (ConnectivityManager) DadaApplication.getInstance()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			ni = cm.getActiveNetworkInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same check as NetworkUtils.getAvailableNetworkInfo, returned as a boolean; a query
		// failure counts as no network.
		return ni != null && ni.isAvailable();
	}

	public static int getLunboHeight() {
		// Height keeps a 1080:600 ratio to screen width; multiplying before dividing keeps integer
		// precision, so width 720 gives 720*600/1080 = 400.
		return getScreenWidth() * 600 / 1080;
	}
}
