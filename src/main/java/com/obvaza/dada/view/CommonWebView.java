package com.obvaza.dada.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.obvaza.dada.DadaApplication;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.utils.LogInfo;

public class CommonWebView extends WebView {

	public CommonWebView(Context context) {
		this(context, null);
	}

	public CommonWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void loadUrl(String url) {
		// Only the shop's own pages (under UrlMaker.base, scheme and host included) get the token.
		if (url.startsWith(UrlMaker.base) && url.contains("act")) {
			if (!url.contains("native")) {
				url += "&native=1";
			}
			if (!url.contains("key=")) {
				url += "&key=" + DataHelper.getToken();
			}
			if (!url.contains("market_id=")) {
				url += "&market_id=" + DadaApplication.getInstance().mMarkId;
			}
			// the token is masked before logging
			LogInfo.log("webview", url.replaceAll("key=[^&]*", "key=***"));
		}

		super.loadUrl(url);
	}
}
