/*
 * Persists several string values (token, user name, avatar, latitude, longitude and an ad URL) and
 * two recent-search lists in the application's default SharedPreferences, through static getters
 * and setters that share one lazily created preferences object. Every getter returns an empty
 * string when its key was never written, and every setter commits synchronously. Each search list
 * is stored as one string of keywords joined by a separator, newest first. The search setters read
 * the stored list back, move the given keyword to the front and trim the list to a fixed length
 * before writing it again.
 */
package com.obvaza.dada.utils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.obvaza.dada.DadaApplication;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class DataHelper {
	// SearchManager
	private static final int SEARCH_HISTORY_MAX = 5;
	/**
	 * Joined and split literally: none of its characters is special in a regular expression, so
	 * String.split treats it as plain text. A keyword that itself contains it reads back as
	 * several entries.
	 */
	private static final String SEARCH_HISTORY_SPLIT = "#@#";

	// sp
	private static SharedPreferences mPref;
	private static final String USER_NAME = "userName";
	private static final String AVATAR = "avatar";
	private static final String TOKEN = "token";
	private static final String SEARCH_GOOD_HISTORY = "search_good_history";
	private static final String SEARCH_SHOP_HISTORY = "search_shop_history";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private static final String AD_URL = "ad_url";

	/**
	 * Created on first use from DadaApplication.getInstance(), so it depends on that instance
	 * being set; later calls reuse the cached object.
	 */
	private static SharedPreferences getPref() {
		if (mPref == null) {
			mPref = PreferenceManager.getDefaultSharedPreferences(
					DadaApplication.getInstance());
		}
		return mPref;
	}

	public static String getToken() {
		return getPref().getString(TOKEN, "");
	}

	public static void setToken(String token) {
		Editor editor = getPref().edit();
		editor.putString(TOKEN, token);
		editor.commit();
	}

	public static String getUserName() {
		return getPref().getString(USER_NAME, "");
	}

	public static void setUserName(String userName) {
		Editor editor = getPref().edit();
		editor.putString(USER_NAME, userName);
		editor.commit();
	}

	public static String getAvatar() {
		return getPref().getString(AVATAR, "");
	}

	public static void setAvatar(String avatar) {
		Editor editor = getPref().edit();
		editor.putString(AVATAR, avatar);
		editor.commit();
	}

	public static List<String> getSearchGoodHistory() {
		List<String> result = new ArrayList<String>();

		String historys = getPref().getString(SEARCH_GOOD_HISTORY, "");
		// An empty or missing entry yields an empty list rather than a list holding one empty
		// string.
		if (!TextUtils.isEmpty(historys)) {
			String[] arr = historys.split(SEARCH_HISTORY_SPLIT);
			if (!BaseTypeUtils.isArrayEmpty(arr)) {
				for (String str : arr) {
					result.add(str);
				}
			}
		}
		return result;
	}

	public static void setSearchGoodHistory(String keyword) {
		String data = "";
		List<String> historyList = getSearchGoodHistory();
		// Removing the keyword first keeps each entry unique, so a repeated search moves to the
		// front instead of appearing twice.
		historyList.remove(keyword);
		if (BaseTypeUtils.isListEmpty(historyList)) {
			data = keyword;
		} else {
			data += keyword + SEARCH_HISTORY_SPLIT;
			// Trimming happens after the keyword was removed, so a repeated keyword never pushes
			// another one out. Example: with a,b,c,d,e stored, new keyword f gives f,a,b,c,d,
			// while new keyword c gives c,a,b,d,e.
			if (historyList.size() == SEARCH_HISTORY_MAX) {
				historyList.remove(historyList.size() - 1);
			}
			for (String str : historyList) {
				data += str + SEARCH_HISTORY_SPLIT;
			}
			// Drops the separator appended after the last entry.
			data = data.substring(0,
					data.length() - SEARCH_HISTORY_SPLIT.length());
		}

		Editor editor = getPref().edit();
		editor.putString(SEARCH_GOOD_HISTORY, data);
		editor.commit();
	}

	public static List<String> getSearchShopHistory() {
		List<String> result = new ArrayList<String>();

		String historys = getPref().getString(SEARCH_SHOP_HISTORY, "");
		if (!TextUtils.isEmpty(historys)) {
			String[] arr = historys.split(SEARCH_HISTORY_SPLIT);
			if (!BaseTypeUtils.isArrayEmpty(arr)) {
				for (String str : arr) {
					result.add(str);
				}
			}
		}
		return result;
	}

	public static void setSearchShopHistory(String keyword) {
		String data = "";
		List<String> historyList = getSearchShopHistory();
		// Same steps as the goods history, under its own key.
		historyList.remove(keyword);
		if (BaseTypeUtils.isListEmpty(historyList)) {
			data = keyword;
		} else {
			data += keyword + SEARCH_HISTORY_SPLIT;
			if (historyList.size() == SEARCH_HISTORY_MAX) {
				historyList.remove(historyList.size() - 1);
			}
			for (String str : historyList) {
				data += str + SEARCH_HISTORY_SPLIT;
			}
			data = data.substring(0,
					data.length() - SEARCH_HISTORY_SPLIT.length());
		}

		Editor editor = getPref().edit();
		editor.putString(SEARCH_SHOP_HISTORY, data);
		editor.commit();
	}

	public static String getLatitude() {
		return getPref().getString(LATITUDE, "");
	}

	public static void setLatitude(String latitude) {
		Editor editor = getPref().edit();
		editor.putString(LATITUDE, latitude);
		editor.commit();
	}

	public static String getLongitude() {
		return getPref().getString(LONGITUDE, "");
	}

	public static void setLongitude(String longitude) {
		Editor editor = getPref().edit();
		editor.putString(LONGITUDE, longitude);
		editor.commit();
	}

	public static String getAdUrl() {
		return getPref().getString(AD_URL, "");
	}

	public static void setAdUrl(String adUrl) {
		Editor editor = getPref().edit();
		editor.putString(AD_URL, adUrl);
		editor.commit();
	}

}
