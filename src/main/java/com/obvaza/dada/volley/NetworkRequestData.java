package com.obvaza.dada.volley;

import com.obvaza.dada.bean.BaseBean;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.utils.LogInfo;
import com.obvaza.dada.volley.VolleyResponse.NetworkResponseState;
import com.obvaza.dada.volley.VolleyResponse.ResponseSupplier;
import com.obvaza.dada.volley.listener.Network;
import com.obvaza.dada.volley.listener.ResponseDelivery;

/**
 * The network twin of CacheRequestData. In sync mode every outcome is returned as a VolleyResult.
 * In async mode outcomes are posted through the delivery and null is returned. SUCCESS needs a
 * parsed entry and a hull code of 200.
 */
public class NetworkRequestData<T extends BaseBean> extends BaseRequestData<T> {

    private final Network mNetwork;
    private final boolean mIsSync;

    public NetworkRequestData(ResponseDelivery delivery, Network network, boolean isSync) {
        super(ResponseSupplier.NETWORK, delivery);
        this.mNetwork = network;
        this.mIsSync = isSync;
    }

    public VolleyResult<T> start(VolleyRequest<T> request) {
        // isCanceled has already finished a canceled request, and nothing is posted.
        if (isCanceled(request)) {
            return result(request, NetworkResponseState.IGNORE);
        }
        // PRE_FAIL has already been posted.
        if (!isValidateSuccess(request)) {
            return result(request, NetworkResponseState.PRE_FAIL);
        }
        NetworkResponseState state = NetworkResponseState.NETWORK_ERROR;
        try {
            VolleyResponse response = mNetwork.performRequest(request);
            if (isResponseAvailabe(request, response)) {
                state = NetworkResponseState.RESULT_ERROR;
                request.mNetWorkDataHull.sourceData = response.data;
                request.parse(response, ResponseSupplier.NETWORK);
                // The parser has filled code and errorMsg from the server answer.
                if (request.mNetworkEntry != null
                        && request.mNetWorkDataHull.code == DataHull.CODE_SUCCESS) {
                    state = NetworkResponseState.SUCCESS;
                }
            }
        } catch (Exception e) {
            // Any exception, a RuntimeException in a parser too, ends this request with the state
            // reached so far: NETWORK_ERROR before an answer, RESULT_ERROR after it.
            e.printStackTrace();
        }
        if (!mIsSync) {
            if (state == NetworkResponseState.SUCCESS) {
                if (request.isShowTag()) {
                    LogInfo.log("request_time", request.getTag() + " 网络回调开始!");
                }
                postResponse(request);
            } else {
                postError(request, state);
            }
        }
        return result(request, state);
    }

    private VolleyResult<T> result(VolleyRequest<T> request, NetworkResponseState state) {
        if (!mIsSync || request == null) {
            return null;
        }
        return new VolleyResult<T>(request.mNetworkEntry, request.mNetWorkDataHull, state);
    }
}
