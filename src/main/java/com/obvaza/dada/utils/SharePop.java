/*
 * Shows a bottom popup of share targets for a goods or shop item and forwards the tapped target to
 * ShareUtils. Either constructor turns its item into the ShareBean used for every share. show()
 * must run before any click, since it builds the window and attaches this object as the click
 * listener of the four buttons. Dismissing the popup, by a tap outside or after picking a target,
 * notifies the supplied listener.
 */
package com.obvaza.dada.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.obvaza.dada.R;
import com.obvaza.dada.bean.GoodInfoBean;
import com.obvaza.dada.bean.ShareBean;
import com.obvaza.dada.bean.StoreInfoBean;
import com.obvaza.dada.view.SearchTypePopWindow;
import com.obvaza.dada.view.SearchTypePopWindow.OnSelectSearchTypeListener;

public class SharePop implements OnClickListener {
	private Context mContext;
	private SearchTypePopWindow.OnSelectSearchTypeListener mListener;
	private PopupWindow window;
	private ShareBean mShare;

	public SharePop(Context context, GoodInfoBean good, String url,
			OnSelectSearchTypeListener listener) {
		this.mContext = context;
		this.mListener = listener;
		mShare = ShareBean.getShare(good, url);
	}

	public SharePop(Context context, StoreInfoBean shop,
			OnSelectSearchTypeListener listener) {
		this.mContext = context;
		this.mListener = listener;
		mShare = ShareBean.getShare(shop);
	}

	public void show() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_share,
				null);
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setAnimationStyle(R.style.fetch_image_popup_anim);
		window.update();

		// A background drawable is set so outside touches can dismiss the window; on older Android
		// versions a PopupWindow without a background ignores them.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		window.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (mListener != null) {
					mListener.onDismiss();
				}
			}
		});
		view.findViewById(R.id.pop_share_weibo).setOnClickListener(this);
		view.findViewById(R.id.pop_share_wechat).setOnClickListener(this);
		view.findViewById(R.id.pop_share_wechatmoments).setOnClickListener(this);
		view.findViewById(R.id.pop_share_qq).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissing first also triggers the listener's onDismiss before the share starts.
		if (window != null) {
			window.dismiss();
		}
		int id = v.getId();
		if (id == R.id.pop_share_weibo) {
			ShareUtils.weibo(mContext, mShare);
		} else if (id == R.id.pop_share_wechat) {
			// true selects a friend chat share and false the moments feed, matching the flag
			// ShareUtils.weChat expects.
			ShareUtils.weChat(mContext, true, mShare);
		} else if (id == R.id.pop_share_wechatmoments) {
			ShareUtils.weChat(mContext, false, mShare);
		} else if (id == R.id.pop_share_qq) {
			ShareUtils.qq(mContext, mShare);
		}
	}

}
