/*
 * Sends a ShareBean to one of three ShareSDK platforms as a web page share with title,
 * description, link and optional image. Each method returns without action when the bean is null.
 * Otherwise it initialises the SDK with the given context, fills the platform's parameter type and
 * attaches a listener that toasts on failure or success and stays silent on cancel.
 */
package com.obvaza.dada.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.obvaza.dada.R;
import com.obvaza.dada.bean.ShareBean;

import java.util.HashMap;

public class ShareUtils {

	public static void weChat(final Context context, boolean isWeChat,
			ShareBean share) {
		if (share != null) {
			// Initialised on every call, so no separate setup step is needed before sharing.
			ShareSDK.initSDK(context);
			WechatHelper.ShareParams sp = null;
			// Both parameter classes are assignable to WechatHelper.ShareParams, so the fields
			// below are filled the same way for either target.
			if (isWeChat) {
				sp = new Wechat.ShareParams();
			} else {
				sp = new WechatMoments.ShareParams();
			}

			sp.title = share.title;
			// Without an image URL the app icon is sent as bitmap data; the cast requires that
			// resource to load as a BitmapDrawable.
			if (TextUtils.isEmpty(share.img)) {
				sp.imageData = ((BitmapDrawable) context.getResources()
						.getDrawable(R.drawable.icon)).getBitmap();
			} else {
				sp.imageUrl= share.img;
			}
			sp.text = share.desc;
			sp.url = share.url;
			sp.setShareType(Platform.SHARE_WEBPAGE);
			Platform weChat = null;
			if (isWeChat) {
				weChat = ShareSDK.getPlatform(Wechat.NAME);
			} else {
				weChat = ShareSDK.getPlatform(WechatMoments.NAME); 
			}
			weChat.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
					ToastUtils.showToast("分享失败");
				}

				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> res) {
					ToastUtils.showToast("分享成功");
				}

				@Override
				public void onCancel(Platform platform, int action) {

				}
			});
			// 执行图文分享
			weChat.share(sp);
		}
	}

	public static void qq(final Context context, ShareBean share) {
		if (share != null) {
			ShareSDK.initSDK(context);
			QQ.ShareParams sp = new QQ.ShareParams();
			sp.title = share.title;
			sp.text = share.desc;
			// QQ takes the link in titleUrl, the address the title opens; the image is set only
			// when present, so no default icon is sent.
			sp.titleUrl = share.url;
			if (!TextUtils.isEmpty(share.img)) {
				sp.imageUrl = share.img;
			}

			sp.setShareType(Platform.SHARE_WEBPAGE);
			Platform qqs = ShareSDK.getPlatform(context, QQ.NAME);
			qqs.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
					ToastUtils.showToast("分享失败");

				}

				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> res) {
					ToastUtils.showToast("分享成功");
				}

				@Override
				public void onCancel(Platform platform, int action) {

				}
			});
			// 执行图文分享
			qqs.share(sp);
		}
	}

	public static void weibo(final Context context, ShareBean share) {
		if (share != null) {
			ShareSDK.initSDK(context);
			SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
			sp.setTitle(share.title);
			sp.text = share.desc;
			// Weibo parameters are filled through setters for title and URL; as for QQ, no
			// fallback image is used.
			sp.setUrl(share.url);
			if (!TextUtils.isEmpty(share.img)) {
				sp.imageUrl = share.img;
			}
			sp.setShareType(Platform.SHARE_WEBPAGE);
			Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
			weibo.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
					ToastUtils.showToast("分享失败");

				}

				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> res) {
					ToastUtils.showToast("分享成功");
				}

				@Override
				public void onCancel(Platform platform, int action) {

				}
			});
			// 执行图文分享
			weibo.share(sp);
		}
	}

}
