/*
 * Routes a string type code and a value to a screen or payment flow: most codes open an activity
 * with the value as its argument, while code 0 brings the main screen to its home tab. Every
 * branch except 0 does nothing when the value is empty, and unrecognised codes do nothing.
 */
package com.obvaza.dada.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obvaza.dada.DadaApplication;
import com.obvaza.dada.R;
import com.obvaza.dada.activity.GoodDetailActivity;
import com.obvaza.dada.activity.GoodsListActivity;
import com.obvaza.dada.activity.MainActivity;
import com.obvaza.dada.activity.ShopDetailActivity;
import com.obvaza.dada.activity.WebViewActivity;
import com.obvaza.dada.alipay.AliPayController;
import com.obvaza.dada.wxpay.WXPayController;

public class JumpHelper {
	/**
	 * 0首页 1商品详情 2商品列表 3店铺详情 4网页 5跳支付宝 6跳微信
	 * 
	 */
	public static void jump(Context context, String jumpType, String jumpValue) {
		int type = BaseTypeUtils.stoi(jumpType);
		switch (type) {
		// Launches only when ActivityUtils.getInstance().isAppAvailable() is false or
		// Utils.isTopRunning() is false; if the app is already in front, nothing happens.
		case 0:
			if (!ActivityUtils.getInstance().isAppAvailable()) {
				MainActivity.launch(context, R.id.rb_home);
			} else if (!Utils.isTopRunning()) {
				MainActivity.launch(context, R.id.rb_home);
			}
			break;
		case 1:
			if (!TextUtils.isEmpty(jumpValue)) {
				GoodDetailActivity.launch(context, jumpValue);
			}
			break;
		case 2:
			if (!TextUtils.isEmpty(jumpValue)) {
				GoodsListActivity.launch(context, jumpValue, DadaApplication
						.getInstance().mMarkName);
			}
			break;
		case 3:
			if (!TextUtils.isEmpty(jumpValue)) {
				ShopDetailActivity.launch(context, jumpValue);
			}
			break;
		case 4:
			if (!TextUtils.isEmpty(jumpValue)) {
				WebViewActivity.launch(context, jumpValue);
			}
			break;
		case 5:
			// AliPayController.pay takes an Activity, so a non-Activity context skips the payment
			// silently.
			if (!TextUtils.isEmpty(jumpValue) && context instanceof Activity) {
				new AliPayController().pay((Activity) context, jumpValue);
			}
			break;
		case 6:
			if (!TextUtils.isEmpty(jumpValue)) {
				WXPayController.getInstance().pay(context, jumpValue);
			}
			break;
		default:
			break;
		}
	}
}
