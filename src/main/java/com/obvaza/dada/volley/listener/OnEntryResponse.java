package com.obvaza.dada.volley.listener;

import com.obvaza.dada.bean.BaseBean;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;

/**
 * Called on the main thread. result is the parsed entry and may be null unless state is SUCCESS.
 */
public interface OnEntryResponse<T extends BaseBean> {

    void onNetworkResponse(VolleyRequest<T> request, T result, DataHull hull,
                           VolleyResponse.NetworkResponseState state);

    void onCacheResponse(VolleyRequest<T> request, T result, DataHull hull,
                         VolleyResponse.CacheResponseState state);
}
