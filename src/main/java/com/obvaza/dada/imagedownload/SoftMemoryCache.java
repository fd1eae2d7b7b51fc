/*
 * Caches bitmaps by url through soft references in a HashMap, so the garbage collector may free
 * them when memory runs low. Empty urls and null bitmaps are ignored.
 */
package com.obvaza.dada.imagedownload;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 采用软引用（Soft）实现的内存缓存类
 */
public class SoftMemoryCache implements IMemoryCache{
    /**
     * An entry whose reference has been cleared stays in the map until remove or clear.
     */
    private final HashMap<String, SoftReference<Bitmap>> mMemoryCache = new HashMap<String, SoftReference<Bitmap>>();

    @Override
    public void put(String url, Bitmap bitmap) {
        if (!TextUtils.isEmpty(url) && bitmap != null)
            mMemoryCache.put(url, new SoftReference<Bitmap>(bitmap));
    }

    @Override
    public Bitmap get(String url) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            SoftReference<Bitmap> reference = mMemoryCache.get(url);
            // A cleared reference gives null, the same as a miss.
            if (reference != null) bitmap = reference.get();
        }
        return bitmap;
    }

    @Override
    public void remove(String url) {
        if (!TextUtils.isEmpty(url)) mMemoryCache.remove(url);
    }

    @Override
    public void clear() {
        mMemoryCache.clear();
    }

}
