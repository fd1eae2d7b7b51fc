/*
 * Background thread that takes requests from the network queue forever and runs each through an
 * asynchronous NetworkRequestData, using a BasicNetwork over a HurlStack. For NETWORK_THEN_CACHE
 * requests, it then puts the same request on the cache queue so the cache leg follows. quit sets
 * the volatile flag before the interrupt; an interrupt without it is ignored and the loop keeps
 * taking.
 */
package com.obvaza.dada.volley;

import android.os.Process;

import com.obvaza.dada.utils.LogInfo;
import com.obvaza.dada.volley.VolleyRequest.RequestManner;
import com.obvaza.dada.volley.listener.Network;
import com.obvaza.dada.volley.listener.ResponseDelivery;

import java.util.concurrent.BlockingQueue;

public class NetworkDispatcher extends Thread {

    private volatile boolean mQuit = false;
    private final ResponseDelivery mDelivery;
    private final BlockingQueue<VolleyRequest<?>> mNetworkQueue;
    private final BlockingQueue<VolleyRequest<?>> mCacheQueue;
    private final Network mNetwork;

    public NetworkDispatcher(
            BlockingQueue<VolleyRequest<?>> networkQueue,
            BlockingQueue<VolleyRequest<?>> cacheQueue, boolean isFileQueue,
            ResponseDelivery delivery) {
        super();
        mNetworkQueue = networkQueue;
        mCacheQueue = cacheQueue;
        mNetwork = new BasicNetwork(new HurlStack());
        mDelivery = delivery;
    }

    public void quit() {
        mQuit = true;
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            try {
                // 阻塞.
                VolleyRequest<?> request = mNetworkQueue.take();
                if (request.isShowTag()) {
                    LogInfo.log("request_time", request.getTag() + " 网络请求开始!");
                }
                new NetworkRequestData(
                        mDelivery, mNetwork, false).start(request);
                // The cache leg is queued after start returns. The delivery's shouldFinish keeps a
                // NETWORK_THEN_CACHE request open after its network leg and finishes it on the
                // cache leg.
                if (request.mRequestType == RequestManner.NETWORK_THEN_CACHE
                        ) {
                    // put can block on a full bounded queue; an interrupt there is caught the same
                    // way as one during take.
                    mCacheQueue.put(request);
                }
            } catch (InterruptedException e) {
                // 若线程被中断且已请求退出，则直接退出。
                if (mQuit) {
                    return;
                }
            }
        }
    }
}
