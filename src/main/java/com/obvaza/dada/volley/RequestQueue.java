package com.obvaza.dada.volley;

import android.os.Handler;
import android.os.Looper;

import com.obvaza.dada.bean.BaseBean;
import com.obvaza.dada.volley.VolleyRequest.RequestManner;
import com.obvaza.dada.volley.listener.Network;
import com.obvaza.dada.volley.listener.ResponseDelivery;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The cache and network queues with their dispatchers. Every result is delivered on the main
 * thread.
 */
public class RequestQueue {

    // Unbounded, so add never blocks the main thread.
    private final BlockingQueue<VolleyRequest<?>> mCacheQueue =
            new LinkedBlockingQueue<VolleyRequest<?>>();
    private final BlockingQueue<VolleyRequest<?>> mNetworkQueue =
            new LinkedBlockingQueue<VolleyRequest<?>>();
    private final ResponseDelivery mDelivery =
            new ExecutorDelivery(new Handler(Looper.getMainLooper()));
    // Used by syncFetch only; each NetworkDispatcher has its own.
    private final Network mNetwork = new BasicNetwork(new HurlStack());

    void start(int networkThreadCount) {
        new CacheDispatcher(mCacheQueue, mNetworkQueue, mDelivery).start();
        for (int i = 0; i < networkThreadCount; i++) {
            new NetworkDispatcher(mNetworkQueue, mCacheQueue, false, mDelivery).start();
        }
    }

    /**
     * NETWORK_ONLY and NETWORK_THEN_CACHE start on the network queue, the other manners on the
     * cache queue.
     */
    public void add(VolleyRequest<?> request) {
        request.mAddToQueueTime = System.currentTimeMillis();
        if (request.mRequestType == RequestManner.NETWORK_ONLY
                || request.mRequestType == RequestManner.NETWORK_THEN_CACHE) {
            mNetworkQueue.offer(request);
        } else {
            mCacheQueue.offer(request);
        }
    }

    /**
     * Runs the network leg on the calling thread and returns its result. Only a PRE_FAIL is also
     * posted to the callback.
     */
    public <T extends BaseBean> VolleyResult<T> syncFetch(VolleyRequest<T> request) {
        request.mAddToQueueTime = System.currentTimeMillis();
        VolleyResult<T> result = new NetworkRequestData<T>(mDelivery, mNetwork, true)
                .start(request);
        request.finish();
        return result;
    }
}
