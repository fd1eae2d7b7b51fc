/*
 * RequestQueue backs it with an ExecutorDelivery on the main looper's Handler; the two postError
 * overloads differ only by state type, network legs versus cache legs.
 */
package com.obvaza.dada.volley.listener;

import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;

/**
 * Hands results from the dispatcher threads to the callbacks.
 */
public interface ResponseDelivery {

    void postResponse(VolleyRequest<?> request, VolleyResponse.ResponseSupplier responseSupplier);

    void postError(VolleyRequest<?> request, VolleyResponse.NetworkResponseState networkState);

    void postError(VolleyRequest<?> request, VolleyResponse.CacheResponseState cacheState);
}
