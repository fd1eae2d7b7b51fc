package com.obvaza.dada.imagedownload;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.obvaza.dada.DadaApplication;
import com.obvaza.dada.R;

/**
 * 图片加载入口：内存缓存 -> 磁盘缓存 -> 网络
 */
public class ImageDownloader {
    private static final int FADE_IN_DURATION = 300;

    private static ImageDownloader sInstance;

    private final BitmapCache mCache;
    private final ImageRequestQueue mQueue;

    private ImageDownloader() {
        mCache = new BitmapCache(DadaApplication.getInstance());
        mQueue = new ImageRequestQueue(mCache, new CustomBitmapMaker());
        mQueue.start();
    }

    public static synchronized ImageDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageDownloader();
        }
        return sInstance;
    }

    /**
     * No placeholder: a recycled row shows nothing, not its old picture, until the picture arrives.
     */
    public void download(ImageView view, String url) {
        download(view, url, 0, null, null);
    }

    /**
     * 预先下载到磁盘缓存，不显示
     */
    public void download(String url) {
        if (!TextUtils.isEmpty(url)) {
            mQueue.add(new DownloadRequest(url, null, null));
        }
    }

    /**
     * Shows defaultResId (none for 0) until the picture arrives, and only that for an empty url.
     * scaleType, if not null, is applied together with the picture.
     */
    public void download(ImageView view, String url, int defaultResId, ImageView.ScaleType scaleType,
                         CustomConfig config) {
        // The tag is set first, so an answer still on its way for the view's old url is dropped.
        view.setTag(R.id.image_url, url);
        view.setTag(R.id.scale_type, scaleType);
        Bitmap bitmap = TextUtils.isEmpty(url) ? null : mCache.getBitmapFromMemoryCache(url, config);
        if (bitmap != null) {
            setBitmapForView(view, bitmap, url, false);
            return;
        }
        view.setImageResource(defaultResId);
        if (!TextUtils.isEmpty(url)) {
            mQueue.add(new DownloadRequest(url, view, config));
        }
    }

    /**
     * Reads the disk cache on the calling thread. Null when nothing is cached.
     */
    public Bitmap getBitmapFromDisk(String url) {
        return mCache.getBitmapFromDiscCache(url, null);
    }

    /**
     * Drops the url from memory (under config's key), from the disk cache and from ImgFileManager,
     * so the next download loads it again.
     */
    public void removeCache(String url, CustomConfig config) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mCache.removeBitmapFromMemoryCache(url, config);
        mCache.getDiscCache().remove(url);
        ImgFileManager.removeImage(url);
    }

    // 状态：0 加载中，1 成功，2 失败
    static void callback(ImageDownloadStateListener listener, Bitmap bitmap, int state) {
        if (listener == null) {
            return;
        }
        switch (state) {
            case ImageDownloadStateListener.LOADING:
                listener.loading();
                break;
            case ImageDownloadStateListener.LOAD_SUCCESS:
                listener.loadSuccess(bitmap);
                break;
            case ImageDownloadStateListener.LOAD_ERROR:
                listener.loadFailed();
                break;
        }
    }

    /**
     * Always follows the 3-argument form with the same listener, which has been told already.
     */
    static void callback(ImageDownloadStateListener listener, Bitmap bitmap, int state, String localPath) {
    }

    /**
     * Always follows the 3-argument form with the same listener, which has been told already. It
     * runs on worker threads for state 0, so it leaves the view alone; setBitmapForView shows the
     * picture.
     */
    static void callback(ImageView view, ImageDownloadStateListener listener, Bitmap bitmap, int state,
                         String localPath) {
    }

    /**
     * Main thread only. Does nothing for a prefetch (no view) or when the view has since been
     * given another url.
     */
    static void setBitmapForView(ImageView view, Bitmap bitmap, String url, boolean doAnim) {
        if (view == null || url == null || !url.equals(view.getTag(R.id.image_url))) {
            return;
        }
        Object scaleType = view.getTag(R.id.scale_type);
        if (scaleType instanceof ImageView.ScaleType) {
            view.setScaleType((ImageView.ScaleType) scaleType);
        }
        view.setImageBitmap(bitmap);
        if (doAnim) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(FADE_IN_DURATION);
            view.startAnimation(fadeIn);
        }
    }

    /**
     * One load, queued in ImageRequestQueue. Requests are served in the order they were added.
     */
    public static class DownloadRequest implements Comparable<DownloadRequest> {
        final String url;
        final ImageView view;
        final CustomConfig customConfig;
        final boolean doAnim;
        // No current caller sets a listener, a local path or a target size.
        ImageDownloadStateListener listener;
        String localPath;
        BitmapConfig config;

        // Written on a worker thread, read on the main thread.
        private volatile Bitmap bitmap;
        private ImageRequestQueue queue;
        private int sequence;

        DownloadRequest(String url, ImageView view, CustomConfig customConfig) {
            this.url = url;
            this.view = view;
            this.customConfig = customConfig;
            this.doAnim = view != null;
        }

        void setQueue(ImageRequestQueue queue) {
            this.queue = queue;
        }

        void setSequence(int sequence) {
            this.sequence = sequence;
        }

        Bitmap getBitmap() {
            return bitmap;
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        boolean isCanceled() {
            return false;
        }

        /**
         * Lets the queue hand the bitmap to the requests waiting for the same key.
         */
        void finish() {
            if (queue != null) {
                queue.finish(this);
            }
        }

        @Override
        public int compareTo(DownloadRequest other) {
            return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
        }
    }

    /**
     * Target size for decoding.
     */
    public static class BitmapConfig {
        final int width;
        final int height;

        public BitmapConfig(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * How to reshape the picture after loading. Each distinct config is cached separately.
     */
    public static class CustomConfig {
        final BitmapStyle style;
        // Corner radius in px; 0 gives a full circle.
        final int radius;
        final boolean antiAlias;

        public CustomConfig(BitmapStyle style, int radius, boolean antiAlias) {
            this.style = style;
            this.radius = radius;
            this.antiAlias = antiAlias;
        }

        /**
         * Built from the url and every field, so equal configs give equal keys.
         */
        public String getKey(String url) {
            return url + "#" + style + "_" + radius + "_" + antiAlias;
        }
    }

    public enum BitmapStyle {
        ROUND
    }
}
