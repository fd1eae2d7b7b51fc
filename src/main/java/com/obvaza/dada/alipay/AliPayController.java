package com.obvaza.dada.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.obvaza.dada.R;
import com.obvaza.dada.activity.BaseActivity;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.ALiPayParamBean;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.parser.ALiPayParser;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.utils.ToastUtils;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AliPayController {

    /** resultStatus of a finished payment. */
    private static final String STATUS_PAID = "9000";

    public void pay(Activity activity, String paySn) {
        pay(activity, null, paySn);
    }

    /**
     * Asks the server for the signed order parameters of paySn, then hands them to Alipay.
     * totalPrice is used only when the server sends no total_fee. Callers may finish the activity
     * right after this call, so the outcome is shown through application-wide toasts.
     */
    public void pay(final Activity activity, final String totalPrice, String paySn) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoadingDialog();
        }
        new HttpRequest<ALiPayParamBean>().setUrl(UrlMaker.getALiPay())
                .addPostParam("pay_sn", paySn)
                .addPostParam("key", DataHelper.getToken())
                .setParser(new ALiPayParser()).setCallback(new SimpleResponse<ALiPayParamBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<ALiPayParamBean> request, ALiPayParamBean result,
                            DataHull hull, VolleyResponse.NetworkResponseState state) {
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).dismissLoadingDialog();
                        }
                        if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                            startPayTask(activity, buildOrderInfo(result, totalPrice));
                        } else {
                            ToastUtils.showToast(hull, R.string.pay_faild);
                        }
                    }
                }).add();
    }

    /**
     * PayTask.pay blocks until the user is done, so it runs on its own thread; the outcome is
     * shown on the main thread.
     */
    private void startPayTask(final Activity activity, final String orderInfo) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String payResult = new PayTask(activity).pay(orderInfo, true);
                final boolean paid = STATUS_PAID.equals(getResultStatus(payResult));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(paid ? R.string.alipay_paid : R.string.alipay_not_paid);
                    }
                });
            }
        }).start();
    }

    /**
     * Alipay's mobile order string: key="value" pairs joined by '&', the signed fields first,
     * then the URL-encoded sign and sign_type. Empty values are left out.
     */
    private static String buildOrderInfo(ALiPayParamBean bean, String totalPrice) {
        StringBuilder sb = new StringBuilder();
        appendParam(sb, "partner", bean.partner);
        appendParam(sb, "seller_id", bean.seller_id);
        appendParam(sb, "out_trade_no", bean.out_trade_no);
        appendParam(sb, "subject", bean.subject);
        appendParam(sb, "body", bean.body);
        appendParam(sb, "total_fee", TextUtils.isEmpty(bean.total_fee) ? totalPrice : bean.total_fee);
        appendParam(sb, "notify_url", bean.notify_url);
        appendParam(sb, "service", bean.service);
        appendParam(sb, "payment_type", bean.payment_type);
        appendParam(sb, "_input_charset", bean._input_charset);
        appendParam(sb, "return_url", bean.return_url);
        appendParam(sb, "show_url", bean.show_url);
        appendParam(sb, "sign", urlEncode(bean.sign));
        appendParam(sb, "sign_type", bean.sign_type);
        return sb.toString();
    }

    private static void appendParam(StringBuilder sb, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(key).append("=\"").append(value).append('"');
    }

    private static String urlEncode(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The value inside "resultStatus={...}" of Alipay's result string; "" if there is none.
     */
    private static String getResultStatus(String payResult) {
        String prefix = "resultStatus={";
        if (payResult == null) {
            return "";
        }
        int start = payResult.indexOf(prefix);
        if (start < 0) {
            return "";
        }
        start += prefix.length();
        int end = payResult.indexOf('}', start);
        return end < 0 ? "" : payResult.substring(start, end);
    }
}
