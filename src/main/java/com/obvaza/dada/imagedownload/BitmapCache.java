/*
 * Combines an in-memory LRU store and a disk cache behind one object so callers can look up
 * bitmaps by URL. Memory operations key entries by config.getKey(url) when a CustomConfig is given
 * and by the raw URL otherwise. Put, get and remove must therefore be called with the same config
 * to reach the same entry. Disk and network lookups go to DiscCache, which decodes the stored
 * bytes to the optional BitmapConfig size.
 */
package com.obvaza.dada.imagedownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * 内存和磁盘缓存
 */
public class BitmapCache {
    private final IMemoryCache memoryCache;
    private final DiscCache discCache;

    public BitmapCache(Context context) {
        // The memory side is built as LruMemoryCache regardless of CacheType, which the
        // constructor does not read.
        memoryCache = new LruMemoryCache();
        discCache = new DiscCache(context);
    }

    // --------------------------------- Memory Cache ---------------------------------
    public void addToMemoryCahce(String url, Bitmap bitmap, ImageDownloader.CustomConfig config) {
        // Empty URLs and null bitmaps are ignored rather than stored, so a later get for them
        // returns whatever the cache already held.
        if (!TextUtils.isEmpty(url) && bitmap != null && memoryCache != null) {
            memoryCache.put(config != null ? config.getKey(url) : url, bitmap);
        }
    }

    public Bitmap getBitmapFromMemoryCache(String url, ImageDownloader.CustomConfig config) {
        return memoryCache != null ? memoryCache.get(config != null ? config.getKey(url) : url) : null;
    }

    public void removeBitmapFromMemoryCache(String url, ImageDownloader.CustomConfig config) {
        if (!TextUtils.isEmpty(url) && memoryCache != null) {
            memoryCache.remove(config != null ? config.getKey(url) : url);
        }
    }

    public void clearMemoryCache() {
        if (memoryCache != null) {
            memoryCache.clear();
        }
    }

    // --------------------------------- Disc Cache ---------------------------------
    public Bitmap getBitmapFromDiscCache(String url, ImageDownloader.BitmapConfig bitmapConfig) {
        // An empty URL returns null without touching the disk.
        if (discCache != null && !TextUtils.isEmpty(url)) {
            return discCache.getBitmapFromDisk(url, bitmapConfig);
        } else {
            return null;
        }
    }
    /**
     * 下载下载图片，注意，返回的Bitmap可能为null
     */
    public Bitmap getBitmapFromNetwork(String url, ImageDownloader.BitmapConfig bitmapConfig) {
        // The network fetch goes through DiscCache so that a successful download is written to
        // disk before it is decoded.
        if (discCache != null && !TextUtils.isEmpty(url)) {
            return discCache.getBitmapFromNetwork(url, bitmapConfig);
        } else {
            return null;
        }
    }

    public DiscCache getDiscCache() {
        return discCache;
    }

    /**
     * 缓存类型
     */
    public enum CacheType {
        // 软引用
        SOFT,
        // 最近最少使用
        LRU;
    }

}
