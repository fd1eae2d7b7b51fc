/*
 * Schedules bitmap loads on background threads and hands the results back to the main thread. add
 * merges requests that share a key: the first goes to the disk-cache queue and later ones wait in
 * mWaitingRequests. Cache threads read from disk and pass misses on to the network queue. Network
 * threads download the image. Both kinds of thread post results through ExecutorDelivery, which
 * runs onPostExecute on the main looper. Requests sit in the queues until start creates the
 * threads, and finish hands a request's bitmap to every request that waited on its key.
 */
package com.obvaza.dada.imagedownload;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络图片加载队列，用来下载图片或者从SD卡读取
 */
public class ImageRequestQueue {
    /**
     * 从SD卡获取图片的线程数
     */
    private static final int DEFAULT_CACHE_THREAD_POOL_SIZE = 2;
    /**
     * 从网络下载图片的线程数
     */
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 5;

    /**
     * Gives disk and network bitmaps to the threads, and onPostExecute stores each delivered
     * bitmap in its memory cache.
     */
    private BitmapCache mCache;
    /**
     * Used after a load only when the request carries a customConfig.
     */
    private CustomBitmapMaker mBitmapMaker;
    /**
     * Built on the main looper, so every delivered result reaches onPostExecute on the main
     * thread.
     */
    private ExecutorDelivery mDelivery;
    /**
     * incrementAndGet numbers the added requests 1, 2, 3 and so on without a lock.
     */
    private AtomicInteger mSequenceGenerator = new AtomicInteger();

    // The queue of download requests to service.
    private final PriorityBlockingQueue<ImageDownloader.DownloadRequest> mNetworkQueue = new PriorityBlockingQueue<ImageDownloader.DownloadRequest>();
    /**
     * take on either queue blocks while it is empty and returns the request that ranks first by
     * the request's own ordering. Every new key enters mCacheQueue first, and cache threads move
     * disk misses to mNetworkQueue.
     */
    private final PriorityBlockingQueue<ImageDownloader.DownloadRequest> mCacheQueue = new PriorityBlockingQueue<ImageDownloader.DownloadRequest>();

    /**
     * Holds the keys of requests in flight. A key mapped to null has one request loading and
     * nothing waiting. A list holds the later requests for the same key. Every access locks on the
     * map itself.
     */
    private final Map<String, Queue<ImageDownloader.DownloadRequest>> mWaitingRequests = new HashMap<String, Queue<ImageDownloader.DownloadRequest>>();

    /**
     * Slots stay null until start fills them, which is why stop checks each one for null.
     */
    private DownloadThread[] mDownloadThreads;
    private CacheThread[] mCacheThreads;

    private boolean mIsRunning = false;

    public ImageRequestQueue(BitmapCache cache, CustomBitmapMaker bitmapMaker) {
        mCache = cache;
        mBitmapMaker = bitmapMaker;

        mDelivery = new ExecutorDelivery(new Handler(Looper.getMainLooper()));

        mDownloadThreads = new DownloadThread[DEFAULT_NETWORK_THREAD_POOL_SIZE];
        mCacheThreads = new CacheThread[DEFAULT_CACHE_THREAD_POOL_SIZE];
    }

    public ImageRequestQueue(BitmapCache cache, CustomBitmapMaker bitmapMaker, String localPath) {
        mCache = cache;
        mBitmapMaker = bitmapMaker;

        mDelivery = new ExecutorDelivery(new Handler(Looper.getMainLooper()));

        mDownloadThreads = new DownloadThread[DEFAULT_NETWORK_THREAD_POOL_SIZE];
        mCacheThreads = new CacheThread[DEFAULT_CACHE_THREAD_POOL_SIZE];
    }

    /**
     * Calling stop first makes the threads of an earlier start exit, so they don't keep taking
     * from the shared queues beside the new ones.
     */
    void start() {
        stop(); // Make sure any currently running dispatchers are stopped.
        // Create network threads and start them.
        for (int i = 0; i < mDownloadThreads.length; i++) {
            DownloadThread processor = new DownloadThread();
            mDownloadThreads[i] = processor;
            processor.start();
        }

        // Create cache triage thread and start it.
        for (int i = 0; i < mCacheThreads.length; i++) {
            CacheThread processor = new CacheThread();
            mCacheThreads[i] = processor;
            processor.start();
        }
        mIsRunning = true;
    }

    /**
     * Only sets each thread's flag and interrupts it, without joining. A thread busy with a load
     * finishes it and exits when take next sees the interrupt.
     */
    void stop() {
        for (int i = 0; i < mDownloadThreads.length; i++) {
            if (mDownloadThreads[i] != null) {
                mDownloadThreads[i].quit();
            }
        }

        for (int i = 0; i < mCacheThreads.length; i++) {
            if (mCacheThreads[i] != null) {
                mCacheThreads[i].quit();
            }
        }
        mIsRunning = false;
    }

    //判断该队列是否正在运行
    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Example: three adds with the same key. The first maps the key to null and goes to
     * mCacheQueue. The second creates a list holding itself, and the third is appended, so two
     * requests wait.
     */
    public void add(ImageDownloader.DownloadRequest request) {
        request.setQueue(this);
        request.setSequence(getSequenceNumber());

        // finish computes the key in the same way; if the two ever differed, the waiting requests
        // would never be released.
        String key = "";
        if (request.customConfig != null) {
            key = request.customConfig.getKey(request.url);
        } else {
            key = request.url;
        }

        synchronized (mWaitingRequests) {
            if (mWaitingRequests.containsKey(key)) {
                // There is already a request in flight. Queue up.
                Queue<ImageDownloader.DownloadRequest> stagedRequests = mWaitingRequests.get(key);
                // A null value means one request is in flight with no waiters yet, so the list is
                // created on the first duplicate.
                if (stagedRequests == null) {
                    stagedRequests = new LinkedList<ImageDownloader.DownloadRequest>();
                }
                stagedRequests.add(request);

                mWaitingRequests.put(key, stagedRequests);
            } else {
                // Insert 'null' queue for this cacheKey, indicating there is
                // now a request in flight.
                mWaitingRequests.put(key, null);
                // Only the first request for a key is loaded; the others wait for its result.
                mCacheQueue.add(request);
            }
        }
    }

    private int getSequenceNumber() {
        return mSequenceGenerator.incrementAndGet();
    }

    /**
     * Removing the key ends the in-flight mark, so the next add for it loads again instead of
     * waiting. Each waiting request gets the same Bitmap object as the finished one, and
     * onPostExecute runs for each of them on the calling thread while the lock is held.
     */
    public void finish(ImageDownloader.DownloadRequest request) {
        synchronized (mWaitingRequests) {
            String key = "";
            if (request.customConfig != null) {
                key = request.customConfig.getKey(request.url);
            } else {
                key = request.url;
            }
            //成功从网络获取到图片后，从队列中找到同样的请求，将其回调
            Queue<ImageDownloader.DownloadRequest> waitingRequests = mWaitingRequests.remove(key);
            // If the first load produced no bitmap, staged requests are told of the failure too.
            if (waitingRequests != null) {
                for (ImageDownloader.DownloadRequest waiting : waitingRequests) {
                    waiting.setBitmap(request.getBitmap());
                    onPostExecute(waiting);
                }
            }
        }
    }

    void cancel(String key) {
    }

    /**
     * Without a bitmap the listeners get status 2 and the view keeps what it shows.
     */
    private void onPostExecute(ImageDownloader.DownloadRequest request) {
        if (request == null)
            return;

        Bitmap bitmapShow = request.getBitmap();

        // The bitmap is stored under the url together with customConfig before any listener is
        // called; addToMemoryCahce ignores a null bitmap.
        mCache.addToMemoryCahce(request.url,bitmapShow,request.customConfig);

        // 状态：1 成功，2 失败
        ImageDownloader.callback(request.listener,request.getBitmap(),
                bitmapShow!=null ? ImageDownloadStateListener.LOAD_SUCCESS : ImageDownloadStateListener.LOAD_ERROR);

        // The listener then gets a second callback. It is the path variant when there is a local
        // path but no view, and the view variant when a view exists. When neither holds, there is
        // no second callback.
        if(!TextUtils.isEmpty(request.localPath) && request.view == null){
            ImageDownloader.callback(request.listener,request.getBitmap(),
                    bitmapShow != null ? ImageDownloadStateListener.LOAD_SUCCESS : ImageDownloadStateListener.LOAD_ERROR, request.localPath);
        }else if(request.view != null){
            ImageDownloader.callback(request.view, request.listener, request.getBitmap(),
                    bitmapShow!=null ? ImageDownloadStateListener.LOAD_SUCCESS : ImageDownloadStateListener.LOAD_ERROR, request.localPath);
        }

        // Only a non-null bitmap replaces what the view shows.
        if (bitmapShow != null) {
            ImageDownloader.setBitmapForView(request.view,bitmapShow,request.url,request.doAnim);
        }
    }

    /**
     * Delivers responses and errors.
     */
    private class ExecutorDelivery {
        /**
         * Used for posting responses, typically to the main thread.
         */
        private final Executor mResponsePoster;

        /**
         * Creates a new response delivery interface.
         *
         * @param handler {@link Handler} to post responses on
         */
        public ExecutorDelivery(final Handler handler) {
            // Make an Executor that just wraps the handler.
            mResponsePoster = new Executor() {
                @Override
                public void execute(Runnable command) {
                    // Each command is queued on the main looper's message queue and runs later, in
                    // the order it was posted.
                    handler.post(command);
                }
            };
        }

        public void post(ImageDownloader.DownloadRequest request) {
            mResponsePoster.execute(new ResponseDeliveryRunnable(request));
        }

        /**
         * 图片下载完成后，将事件投递到UI线程进行回调
         */
        private class ResponseDeliveryRunnable implements Runnable {
            private final ImageDownloader.DownloadRequest mRequest;

            public ResponseDeliveryRunnable(ImageDownloader.DownloadRequest request) {
                mRequest = request;
            }

            @Override
            public void run() {
                if (mRequest != null) {
                    // onPostExecute runs before mRequest.finish, so the first request's callbacks
                    // fire before those of the requests waiting on its key.
                    onPostExecute(mRequest);
                    mRequest.finish();
                }
            }
        }
    }

    private class DownloadThread extends Thread {
        /**
         * Volatile so that the write made by quit on another thread is seen by the loop.
         */
        private volatile boolean mQuit = false;

        public void quit() {
            mQuit = true;
            interrupt();
        }

        @Override
        public void run() {
            // Background priority keeps loading work from competing with the main thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                try {
                    ImageDownloader.DownloadRequest r = mNetworkQueue.take();
                    // A request cancelled while queued is dropped with no callback.
                    if (!r.isCanceled()) {
                        // 状态 0：加载中
                        ImageDownloader.callback(r.listener, null, ImageDownloadStateListener.LOADING);
                        // On a disk miss the cache thread has already sent these loading
                        // callbacks, so the listener receives them a second time here.
                        if (!TextUtils.isEmpty(r.localPath) && r.view == null) {
                            ImageDownloader.callback(r.listener, null, 0, r.localPath);
                        } else if (r.view != null) {
                            ImageDownloader.callback(r.view, r.listener, null, 0, r.localPath);
                        }
                        Bitmap bitmap = mCache.getBitmapFromNetwork(r.url, r.config);
                        if (r.customConfig != null) {
                            // The customConfig transform runs after the download, so the delivered
                            // bitmap is whatever mBitmapMaker returns.
                            bitmap = mBitmapMaker.createCustomBitmap(bitmap, r.customConfig);
                        }
                        r.setBitmap(bitmap);
                        mDelivery.post(r);
                    }

                } catch (InterruptedException e) {
                    // An interrupt without quit is ignored and the loop takes again; after quit it
                    // ends the thread.
                    if (!mQuit) {
                        continue;
                    }
                    break;
                }
            }

        }

    }

    private class CacheThread extends Thread {
        private volatile boolean mQuit = false;

        public void quit() {
            mQuit = true;
            interrupt();
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                try {
                    ImageDownloader.DownloadRequest r = mCacheQueue.take();
                    if (!r.isCanceled()) {
                        // 状态 0：加载中
                        ImageDownloader.callback(r.listener, null, ImageDownloadStateListener.LOADING);
                        if (!TextUtils.isEmpty(r.localPath) && r.view == null) {
                            ImageDownloader.callback(r.listener, null, 0, r.localPath);
                        } else if (r.view != null) {
                            ImageDownloader.callback(r.view, r.listener, null, 0, r.localPath);
                        }
                        Bitmap bitmap = mCache.getBitmapFromDiscCache(r.url, r.config);
                        // A disk hit is delivered at once. A miss passes the same request, whose
                        // key is still marked in flight, on to a network thread.
                        if (bitmap != null) {
                            if (r.customConfig != null) {
                                bitmap = mBitmapMaker.createCustomBitmap(bitmap, r.customConfig);
                            }
                            r.setBitmap(bitmap);
                            mDelivery.post(r);
                        } else {
                            mNetworkQueue.add(r);
                        }
                    }
                } catch (InterruptedException e) {
                    // As in DownloadThread, only an interrupt after quit ends the loop.
                    if (!mQuit) {
                        continue;
                    }
                    break;
                }
            }
        }

    }
}
