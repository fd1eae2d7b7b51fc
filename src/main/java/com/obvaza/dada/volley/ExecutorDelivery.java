/*
 * Hands cache and network outcomes to a Handler's thread as ResponseDeliveryRunnable tasks.
 * IMMEDIATE and HIGH priority requests go to the front of the handler queue; all others go to the
 * back. Each task delivers one outcome to the request and then, based on the request's
 * RequestManner and which source answered, finishes the request, ends it on a cache hit, or
 * re-adds it as NETWORK_ONLY so a network leg follows. postResponse always reports SUCCESS for its
 * supplier, while the postError overloads carry the given state and IGNORE for the other source.
 */
package com.obvaza.dada.volley;

import android.os.Handler;

import com.obvaza.dada.volley.VolleyRequest.RequestManner;
import com.obvaza.dada.volley.VolleyRequest.RequestPriority;
import com.obvaza.dada.volley.VolleyResponse.CacheResponseState;
import com.obvaza.dada.volley.VolleyResponse.NetworkResponseState;
import com.obvaza.dada.volley.VolleyResponse.ResponseSupplier;
import com.obvaza.dada.volley.listener.ResponseDelivery;

public class ExecutorDelivery implements ResponseDelivery {

    private final Handler mHandler;

    public ExecutorDelivery(final Handler handler) {
        mHandler = handler;
    }

    @Override
    public void postResponse(VolleyRequest<?> request,
                             ResponseSupplier responseSupplier) {
        if (request != null) {
            // postAtFrontOfQueue runs the task before messages already queued, so a high-priority
            // result jumps ahead of lower-priority ones posted earlier.
            if (request.getPriority() == RequestPriority.IMMEDIATE
                    || request.getPriority() == RequestPriority.HIGH) {
                if (responseSupplier == ResponseSupplier.NETWORK) {
                    mHandler.postAtFrontOfQueue(new ResponseDeliveryRunnable(
                            request, responseSupplier,
                            NetworkResponseState.SUCCESS));
                } else {
                    mHandler.postAtFrontOfQueue(new ResponseDeliveryRunnable(
                            request, responseSupplier, CacheResponseState.SUCCESS));
                }
            } else {
                if (responseSupplier == ResponseSupplier.NETWORK) {
                    mHandler.post(new ResponseDeliveryRunnable(request,
                            responseSupplier,
                            NetworkResponseState.SUCCESS));
                } else {
                    mHandler.post(new ResponseDeliveryRunnable(request,
                            responseSupplier,
                            CacheResponseState.SUCCESS));
                }
            }
        }
    }

    @Override
    public void postError(VolleyRequest<?> request,
                          NetworkResponseState networkState) {
        if (request != null) {
            if (request.getPriority() == RequestPriority.IMMEDIATE
                    || request.getPriority() == RequestPriority.HIGH) {
                mHandler.postAtFrontOfQueue(new ResponseDeliveryRunnable(
                        request, ResponseSupplier.NETWORK, networkState));

            } else {
                mHandler.post(new ResponseDeliveryRunnable(request,
                        ResponseSupplier.NETWORK, networkState));
            }
        }
    }

    @Override
    public void postError(VolleyRequest<?> request,
                          CacheResponseState cacheState) {
        if (request != null) {
            if (request.getPriority() == RequestPriority.IMMEDIATE
                    || request.getPriority() == RequestPriority.HIGH) {
                mHandler.postAtFrontOfQueue(new ResponseDeliveryRunnable(
                        request, ResponseSupplier.CACHE, cacheState));
            } else {
                mHandler.post(new ResponseDeliveryRunnable(request,
                        ResponseSupplier.CACHE, cacheState));
            }
        }
    }

    /**
     * Carries one delivery; the shorter constructors set the state of the source that did not
     * answer to IGNORE.
     */
    private class ResponseDeliveryRunnable implements Runnable {

        private final VolleyRequest<?> mRequest;
        private final ResponseSupplier mResponseSupplier;
        private final NetworkResponseState mNetworkState;
        private final CacheResponseState mCacheState;

        public ResponseDeliveryRunnable(VolleyRequest<?> request,
                                        final ResponseSupplier responseSupplier,
                                        final NetworkResponseState networkState) {
            this(request, responseSupplier, networkState,
                    CacheResponseState.IGNORE);
        }

        public ResponseDeliveryRunnable(VolleyRequest<?> request,
                                        final ResponseSupplier responseSupplier,
                                        final CacheResponseState cacheState) {
            this(request, responseSupplier, NetworkResponseState.IGNORE,
                    cacheState);
        }

        public ResponseDeliveryRunnable(VolleyRequest<?> request,
                                        final ResponseSupplier responseSupplier,
                                        final NetworkResponseState networkState,
                                        final CacheResponseState cacheState) {
            mRequest = request;
            mResponseSupplier = responseSupplier;
            mNetworkState = networkState;
            mCacheState = cacheState;
        }

        @Override
        public void run() {
            if (mRequest != null) {
                // Computed before delivery, so it reflects the request type and cancel state at
                // the moment the outcome arrived. The client time is recorded only for the leg
                // that ends the request.
                boolean shouldFinish = shouldFinish();
                if (shouldFinish) {
                    mRequest.setClientConsumeTime(System
                            .currentTimeMillis()
                            - mRequest.mAddToQueueTime);
                }
                // A request canceled by now gets no callback, only finish. shouldFinish is true
                // for it, so its time was already recorded above.
                if (mRequest.isCanceled()) {
                    mRequest.finish();
                } else {
                    if (mResponseSupplier == ResponseSupplier.NETWORK) {
                        mRequest.deliverNetworkResponse(mNetworkState);
                    } else {
                        mRequest.deliverCacheResponse(mCacheState);
                        RequestManner requestType = mRequest.mRequestType;
                        // For CACHE_THEN_NETROWK the cache result is delivered first. The request
                        // is then re-added as NETWORK_ONLY whatever the cache state was, so a
                        // network leg always follows.
                        if (requestType == RequestManner.CACHE_THEN_NETROWK) {
                            mRequest.setRequestType(RequestManner.NETWORK_ONLY);
                            mRequest.add();
                        } else if (requestType == RequestManner.CACHE_FAIL_THEN_NETWORK) {
                            // A cache hit ends the request here, so its time is recorded here too;
                            // shouldFinish was false for this leg. Any other cache state falls
                            // back to the network.
                            if (mCacheState == CacheResponseState.SUCCESS) {
                                mRequest.setClientConsumeTime(System.currentTimeMillis()
                                        - mRequest.mAddToQueueTime);
                                mRequest.finish();
                                return;
                            } else {
                                mRequest.setRequestType(RequestManner.NETWORK_ONLY);
                                mRequest.add();
                            }
                        }
                    }
                    // Only the last leg finishes the request. For example, a CACHE_THEN_NETROWK
                    // request gets false on its cache leg; its network leg runs as NETWORK_ONLY
                    // and gets true.
                    if (shouldFinish) {
                        mRequest.finish();
                    }
                }
            }
        }

        /**
         * Decides which leg is final. A network outcome ends CACHE_THEN_NETROWK, NETWORK_ONLY and
         * CACHE_FAIL_THEN_NETWORK; a cache outcome ends CACHE_ONLY and NETWORK_THEN_CACHE; a
         * canceled request ends on any outcome. A NETWORK_THEN_CACHE network leg therefore stays
         * open until its cache leg arrives.
         */
        private boolean shouldFinish() {
            boolean shouldFinish = false;
            if (mRequest.isCanceled()) {
                shouldFinish = true;
            } else {
                RequestManner requestType = mRequest.mRequestType;
                if (mResponseSupplier == ResponseSupplier.NETWORK) {
                    if (requestType == RequestManner.CACHE_THEN_NETROWK
                            || requestType == RequestManner.NETWORK_ONLY
                            || requestType == RequestManner.CACHE_FAIL_THEN_NETWORK) {
                        shouldFinish = true;
                    } else {
                        shouldFinish = false;
                    }
                } else {
                    if (requestType == RequestManner.CACHE_ONLY
                            || requestType == RequestManner.NETWORK_THEN_CACHE) {
                        shouldFinish = true;
                    } else {
                        shouldFinish = false;
                    }
                }
            }
            return shouldFinish;
        }
    }
}
