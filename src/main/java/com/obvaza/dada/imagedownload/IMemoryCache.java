/*
 * Contract for an in-memory bitmap store keyed by strings, which BitmapCache fills with
 * URL-derived keys.
 */
package com.obvaza.dada.imagedownload;

import android.graphics.Bitmap;

/**
 * 内存缓存
 */
public interface IMemoryCache {
    void put(String key, Bitmap bitmap);

    Bitmap get(String id);

    void remove(String id);

    void clear();
}
