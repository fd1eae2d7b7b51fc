/*
 * Background thread that drains the cache queue forever, running each request through an
 * asynchronous CacheRequestData, so results reach the ResponseDelivery instead of being returned.
 * quit sets a volatile flag before interrupting, so the blocked take wakes and the loop exits. An
 * interrupt without quit is ignored and the loop keeps taking.
 */
package com.obvaza.dada.volley;

import android.os.Process;

import com.obvaza.dada.utils.LogInfo;
import com.obvaza.dada.volley.listener.ResponseDelivery;

import java.util.concurrent.BlockingQueue;

public class CacheDispatcher extends Thread {

    private volatile boolean mQuit = false;
    private final ResponseDelivery mDelivery;
    private final BlockingQueue<VolleyRequest<?>> mCacheQueue;
    private final BlockingQueue<VolleyRequest<?>> mNetworkQueue;

    public CacheDispatcher(
            BlockingQueue<VolleyRequest<?>> cacheQueue,
            BlockingQueue<VolleyRequest<?>> networkQueue,
            ResponseDelivery delivery) {
        super();
        this.mDelivery = delivery;
        this.mCacheQueue = cacheQueue;
        this.mNetworkQueue = networkQueue;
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
                VolleyRequest<?> request = mCacheQueue.take();
                if (request.isShowTag()) {
                    LogInfo.log("request_time", request
                            .getTag() + " 缓存请求开始!");
                }
                // false selects the asynchronous path, so start posts results and errors itself
                // and always returns null here.
                new CacheRequestData(mDelivery,
                        false).start(request);
            } catch (InterruptedException e) {
                // 若线程被中断且已请求退出，则直接退出。
                if (mQuit) {
                    return;
                }
            }
        }
    }
}
