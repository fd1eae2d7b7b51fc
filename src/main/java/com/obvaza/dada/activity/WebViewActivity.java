package com.obvaza.dada.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obvaza.dada.DadaApplication;
import com.obvaza.dada.R;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.utils.JumpHelper;
import com.obvaza.dada.utils.Utils;
import com.obvaza.dada.view.CommonWebView;

public class WebViewActivity extends BaseActivity {
    public static final String WEB_URL = "url";
    public static final String WEB_TITLE = "title";
    public static final String SUPPORT_ZOOM = "support_zoom";

    /**
     * Fixed server pages built on UrlMaker.base, ready for callers to pass to launch.
     */
    public static final String ABOUT = UrlMaker.base + "m/?act=static&op=about&native=1";
    public static final String HELP = UrlMaker.base + "m/?act=static&op=help&native=1";
    public static final String SERVICE = UrlMaker.base + "m/?act=static&op=service&native=1";
    public static final String CONTRACT = UrlMaker.base + "m/?act=static&op=contract&native=1";
    public static final String PRIVATE = UrlMaker.base + "m/?act=static&op=private&native=1";

    private TextView mTitleView;
    private CommonWebView mWebView;
    private String mUrl = "";
    /**
     * Set true for each URL taken from an intent, and false once an in-page link is loaded here.
     */
    private boolean mIsFirstPage;
    /**
     * Cleared by a main-frame or SSL error; set back to true before each new load.
     */
    private boolean mLoadSuccess = true;

    public static void launch(Context context, String url) {
        launch(context, url, "");
    }

    /**
     * The title resource is resolved through the application object, so any caller context works.
     */
    public static void launch(Context context, String url, int titleId) {
        launch(context, url, DadaApplication.getInstance().getString(titleId));
    }

    public static void launch(Context context, String url, String title) {
        launch(context, url, title, false);
    }

    /**
     * url: 展示的内容or页面
     * title: 页面标题，空时显示获取到的网页标题
     *
     * @param context     上下文
     * @param url         展示的内容or页面
     * @param title       页面标题，空时显示获取到的网页标题
     * @param supportZoom 是否支持加载缩放功能
     */
    public static void launch(Context context, String url, String title, boolean supportZoom) {
        // A null or empty URL starts nothing.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra(WEB_URL, url);
            intent.putExtra(WEB_TITLE, title);
            intent.putExtra(SUPPORT_ZOOM, supportZoom);
            // A context that is not an activity, such as a service or the application, needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_webview;
    }

    @Override
    protected int getChildContentId() {
        return R.layout.activity_webview_content;
    }

    @Override
    protected void requestData() {
        // With no network no load is attempted and the error view is shown instead.
        if (Utils.isNetworkAvailable()) {
            showLoading();
            mLoadSuccess = true;
            mWebView.loadUrl(mUrl);
        } else {
            showError(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initIntent(intent);
        requestData();
    }

    @Override
    protected void init() {
        mWebView = getViewById(R.id.webview);
        mTitleView = getViewById(R.id.web_nav_title);
        getViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initWebview must run first because initIntent sets zoom on the same settings, overriding
        // the default off; initIntent also needs mTitleView found above.
        initWebview();
        initIntent(getIntent());
    }

    private void initIntent(Intent intent) {
        mIsFirstPage = true;
        if (intent != null) {
            mUrl = intent.getStringExtra(WEB_URL);
            String title = intent.getStringExtra(WEB_TITLE);
            // With no title given, onReceivedTitle below can fill it from the page.
            if (!TextUtils.isEmpty(title)) {
                mTitleView.setText(title);
            }
            boolean isZoom = intent.getBooleanExtra(SUPPORT_ZOOM, false);
            mWebView.getSettings().setSupportZoom(isZoom);
        }
    }

    private void initWebview() {
        WebSettings webSettings = mWebView.getSettings();
        // 默认不支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images are held back while the page loads; onPageFinished lets them in after the
        // rest has arrived.
        webSettings.setBlockNetworkImage(true);

        webSettings.setAllowFileAccess(true); //设置可以访问文件
        // A cached copy is used whenever one exists, even an expired one; the network is used only
        // when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After a failed load hideLoading is skipped, so the error view shown by the error
                // callbacks stays.
                if (mLoadSuccess) {
                    hideLoading();
                }
                // Runs for every finished page, including links loaded later, so images are never
                // left blocked.
                mWebView.getSettings().setBlockNetworkImage(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; this method then
                // either jumps natively or calls loadUrl on its own.
                boolean result = true;
                //包含"act"的链接先尝试内部跳转，否则在本页加载
                if (url.contains("act")) {
                    if (!checkUrl(url)) {
                        mLoadSuccess = true;
                        mIsFirstPage = false;
                        mWebView.loadUrl(url);
                    }
                } else {
                    // The base class returns false, so the WebView loads every other link itself.
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A picture or script that fails leaves the page; only the page itself failing counts.
                if (request.isForMainFrame()) {
                    mLoadSuccess = false;
                    showError(false);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base handler cancels the load; the page is then marked failed and the error
                // view shown.
                super.onReceivedSslError(view, handler, error);
                mLoadSuccess = false;
                showError(false);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title) && !title.contains("www.") && !title.contains("网页无法打开") && !title.contains("找不到网页")) {
                    mTitleView.setText(title);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back steps through the WebView's history one page at a time. A repeated press from
        // holding the key is ignored. With no history left, the default handling closes the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && mWebView.canGoBack()) {
            mWebView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private boolean checkUrl(String url) {
        if (url.startsWith("dada://action")) {
            try {
                Uri uri = Uri.parse(url);
                String type = uri.getQueryParameter("type");
                String value = uri.getQueryParameter("value");
                JumpHelper.jump(this, type, value);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public String getActivityName() {
        return WebViewActivity.class.getName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
