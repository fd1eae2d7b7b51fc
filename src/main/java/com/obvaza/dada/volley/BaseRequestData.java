/*
 * Shared checks and delivery helpers for the cache and network request runners. A subclass fixes
 * the source through the supplier it passes in, then calls isCanceled, isValidateSuccess and
 * isResponseAvailabe in turn before handing results to the ResponseDelivery. Both collaborators
 * are required at construction, and each post helper drops a null request instead of forwarding
 * it.
 */
package com.obvaza.dada.volley;

import com.obvaza.dada.bean.BaseBean;
import com.obvaza.dada.volley.listener.ResponseDelivery;

public class BaseRequestData<T extends BaseBean> {

    /**
     * Receives every response and error; the constructor rejects null, so the post helpers can
     * call it without checking.
     */
    private final ResponseDelivery mDelivery;
    private final VolleyResponse.ResponseSupplier mSupplier;
    private final String log;

    public BaseRequestData(VolleyResponse.ResponseSupplier supplier,
                           ResponseDelivery delivery) {
        this.mSupplier = supplier;
        this.mDelivery = delivery;
        if (mSupplier == null) {
            throw new NullPointerException("ResponseSupplier in BaseDispatcher is Null");
        }
        if (mDelivery == null) {
            throw new NullPointerException("ResponseDelivery in BaseDispatcher is Null");
        }
        // Label derived once from the supplier: NETWORK gives "network", and any other supplier
        // gives "cache".
        log = mSupplier == VolleyResponse.ResponseSupplier.NETWORK ? "network" : "cache";
    }

    /**
     * A failed validation is reported as a network PRE_FAIL error, even when called from the cache
     * runner, and the request is finished. A null request returns false and posts nothing.
     */
    boolean isValidateSuccess(VolleyRequest<?> request) {
        boolean isValidate = false;
        if (request != null) {
            if (!request.isValidateSuccess()) {
                postError(request,
                        VolleyResponse.NetworkResponseState.PRE_FAIL);
                request.finish();
            } else {
                isValidate = true;
            }
        }
        return isValidate;
    }

    /**
     * 判断请求和响应是否存在，且响应是否成功。
     */
    boolean isResponseAvailabe(VolleyRequest<?> request,
                               VolleyResponse response) {
        return request != null && response != null
                && response.success;
    }

    /**
     * 判断该request是否被取消。若被取消则调用Request的相应的回调方法。
     *
     * @param request 被判断的数据联网请求。
     * @return true表示请求被取消。false表示该网络请求未被取消，可以继续执行。
     */
    boolean isCanceled(VolleyRequest<?> request) {
        // Starts as true, so a null request counts as canceled and the caller stops processing it.
        boolean isCanceled = true;
        if (request != null) {
            if (request.isCanceled()) {
                request.finish();
            } else {
                isCanceled = false;
            }
        }
        return isCanceled;
    }

    void postResponse(VolleyRequest<?> request) {
        if (request != null) {
            mDelivery.postResponse(request, mSupplier);
        }
    }

    void postError(VolleyRequest<?> request,
                   VolleyResponse.NetworkResponseState networkResponseState) {
        if (request != null) {
            mDelivery.postError(request, networkResponseState);
        }
    }

    void postError(VolleyRequest<?> request,
                   VolleyResponse.CacheResponseState cacheResponseState) {
        if (request != null) {
            mDelivery.postError(request, cacheResponseState);
        }
    }
}
