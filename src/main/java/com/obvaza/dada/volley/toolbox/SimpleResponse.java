/*
 * Both response callbacks do nothing, so a caller can subclass this and override only the callback
 * it needs, as the payment request does with the network response.
 */
package com.obvaza.dada.volley.toolbox;

import com.obvaza.dada.bean.BaseBean;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.listener.OnEntryResponse;

public class SimpleResponse<T extends BaseBean> implements OnEntryResponse<T> {

    @Override
    public void onNetworkResponse(VolleyRequest<T> request, T result, DataHull hull, VolleyResponse.NetworkResponseState state) {
        
    }

    /**
     * Cache results are ignored unless a subclass overrides this.
     */
    @Override
    public void onCacheResponse(VolleyRequest<T> request, T result, DataHull hull, VolleyResponse.CacheResponseState state) {
        
    }
    
   
}
