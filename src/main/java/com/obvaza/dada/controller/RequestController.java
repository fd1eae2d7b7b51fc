/*
 * Adds goods to the cart with a POST request, after two checks. A null activity or empty goods id
 * ends the call silently, and a missing token opens the login screen instead. While the request
 * runs, the activity shows a loading dialog, which the response handler closes first. On failure a
 * toast is shown, and then the caller's callback, if any, gets the same response unchanged.
 */
package com.obvaza.dada.controller;

import android.text.TextUtils;

import com.obvaza.dada.R;
import com.obvaza.dada.activity.BaseActivity;
import com.obvaza.dada.activity.LoginActivity;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.bean.OperateBean;
import com.obvaza.dada.parser.OperateParser;
import com.obvaza.dada.utils.DataHelper;
import com.obvaza.dada.utils.ToastUtils;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

public class RequestController {

    /**
     * @param activity
     * @param goods_id 商品id
     * @param quantity 添加数量
     */
    public static void requestAddCart(final BaseActivity activity, String goods_id, int quantity, final SimpleResponse<OperateBean> callback) {
        // On this path the callback is never called, so callers must not wait on it.
        if (activity == null || TextUtils.isEmpty(goods_id)) {
            return;
        }
        if (TextUtils.isEmpty(DataHelper.getToken())) {
            LoginActivity.launch(activity);
            return;
        }
        activity.showLoadingDialog();
        new HttpRequest<OperateBean>().setUrl(UrlMaker.getAddCart())
                .addPostParam("key", DataHelper.getToken())
                .addPostParam("goods_id", goods_id)
                .addPostParam("quantity", quantity + "")
                .setParser(new OperateParser())
                .setCallback(new SimpleResponse<OperateBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<OperateBean> request, OperateBean result, DataHull dataHull, VolleyResponse.NetworkResponseState errorType) {
                        activity.dismissLoadingDialog();
                        // A non-success state or a false success flag both count as failure. The
                        // flag is read only when the state is SUCCESS, so result is dereferenced
                        // only then.
                        if (errorType != VolleyResponse.NetworkResponseState.SUCCESS || !result.success) {
                            ToastUtils.showToast(dataHull, R.string.add_cart_fail);
                        }
                        if (callback != null) {
                            callback.onNetworkResponse(request, result, dataHull, errorType);
                        }
                    }
                })
                .add();
    }
}
