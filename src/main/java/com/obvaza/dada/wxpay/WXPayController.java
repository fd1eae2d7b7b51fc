/*
 * Starts a WeChat in-app payment for an order. It checks the installed WeChat's API level, asks
 * the app server for payment parameters for the order number, and passes them to the WeChat SDK. A
 * single lazily created instance holds the SDK handle, which the constructor creates and registers
 * with APP_ID before any pay call. A failed server reply shows an error toast, while a WeChat
 * build below the required level sends the user to the order web page instead.
 */
package com.obvaza.dada.wxpay;

import android.content.Context;
import android.text.TextUtils;

import com.obvaza.dada.DadaApplication;
import com.obvaza.dada.R;
import com.obvaza.dada.activity.BaseActivity;
import com.obvaza.dada.activity.WebViewActivity;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.bean.WXPayParamBean;
import com.obvaza.dada.parser.WXPayParser;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.utils.ToastUtils;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayController {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

    private static WXPayController instance;

    /**
     * Creates the controller on first call and returns the same one afterwards; the null check is
     * not synchronized.
     */
    public static WXPayController getInstance() {
        if (instance == null) {
            instance = new WXPayController();
        }
        return instance;
    }

    public WXPayController() {
        api = WXAPIFactory.createWXAPI(DadaApplication.getInstance(), APP_ID);
        api.registerApp(APP_ID);
    }

    public void pay(final Context context, String pay_sn) {
        // installed WeChat is too old for in-app payment: fall back to the order page
        if (api.getWXAppSupportAPI() < 0x22000001) {
            ToastUtils.showToast(R.string.wx_for_new_version);
            WebViewActivity.launch(DadaApplication.getInstance(), UrlMaker.getMyOrder(),
                    DadaApplication.getInstance().getString(R.string.my_order));
            return;
        }
        // The loading dialog is shown only for BaseActivity callers and is dismissed in the
        // network callback, whatever the outcome.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoadingDialog();
        }
        // Posts the order number together with the stored token, and WXPayParser turns the reply
        // into the WXPayParamBean used below.
        new HttpRequest<WXPayParamBean>().setUrl(UrlMaker.getWXPay())
                .addPostParam("pay_sn", pay_sn)
                .addPostParam("key", DataHelper.getToken())
                .setParser(new WXPayParser()).setCallback(new SimpleResponse<WXPayParamBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<WXPayParamBean> request, WXPayParamBean result, DataHull hull,
                            VolleyResponse.NetworkResponseState state) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissLoadingDialog();
                        }
                        if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                            ToastUtils.showToast(R.string.wxpay_prepare);
                            PayReq req = new PayReq();
                            // Uses the built-in APP_ID when the server reply carries no appid.
                            req.appId = TextUtils.isEmpty(result.appid) ? APP_ID : result.appid;
                            // The remaining fields, including the signature, are copied unchanged
                            // from the server reply.
                            req.partnerId = result.partnerid;
                            req.prepayId = result.prepayid;
                            req.nonceStr = result.noncestr;
                            req.timeStamp = result.timestamp;
                            req.packageValue = result._package;
                            req.sign = result.sign;
                            req.extData = "app data";
                            // This method does not handle the payment result that comes after
                            // sending.
                            api.sendReq(req);
                        } else {
                            // Any state other than SUCCESS ends here, with a failure toast that is
                            // also given the response hull.
                            ToastUtils.showToast(hull,R.string.pay_faild);
                        }
                    }
                }).add();
    }

}
