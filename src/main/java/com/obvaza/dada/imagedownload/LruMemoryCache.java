/*
 * Keeps bitmaps by url in a size-bounded LruCache, and keeps a map of weak references to the
 * entries that leave it, so a bitmap still held elsewhere can be found after eviction. get checks
 * the LruCache first and falls back to the weak map. The byte budget is one eighth of the app's
 * memory class.
 */
package com.obvaza.dada.imagedownload;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.obvaza.dada.DadaApplication;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 采用Lru算法实现的内存缓存类, 同时采用弱应用避免意外回收
 */
public class LruMemoryCache implements IMemoryCache {
    private final LruCache<String,Bitmap> mLruCache;
    //弱引用cache，用来处理LRUCache回收的bitmap
    private final HashMap<String, WeakReference<Bitmap>> mWeakCache = new HashMap<String, WeakReference<Bitmap>>();

    /**
     * getMemoryClass is in megabytes, so a memory class of 64 gives 1024*1024*64/8 = 8,388,608
     * bytes.
     */
    public LruMemoryCache(){
        //获取分配给当前app的内存（MB）
        int memClass = ((ActivityManager) DadaApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        //分配给LruCache的空间为app内存的1/8
        final int cacheSize = 1024 * 1024 * memClass / 8;
        //当缓存超过cacheSize时，LruCache会自动remove一些最久没有使用的值

        mLruCache = new LruCache<String,Bitmap>(cacheSize){
            // Counts each bitmap by its pixel bytes, so the budget is in bytes; a bitmap 100 rows
            // high with 400 row bytes costs 40,000.
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // 重写此方法来衡量每张图片的大小，默认返回图片数量
                return value.getRowBytes() * value.getHeight();
            }

            // LruCache calls this on eviction, and also on remove, evictAll and replacement by
            // put. So every entry that leaves the LRU lands in the weak map, unless its bitmap is
            // already recycled.
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // 当LruCache这个容器的容量不够的时候，会把最近不经常使用的数据清除，放到弱引用里
                if (!TextUtils.isEmpty(key) && oldValue != null && !oldValue.isRecycled()) {
                    mWeakCache.put(key, new WeakReference<Bitmap>(oldValue));
                }
            }
        };
    }

    @Override
    public void put(String url, Bitmap bitmap) {
        if (!TextUtils.isEmpty(url) && bitmap != null) {
            //为了防止在Activity中LruCache占用过多的内存，这里通过添加可以限制LruCache的使用
            int bRowBytes = bitmap.getRowBytes();
            int bHeight = bitmap.getHeight();
            // Bitmaps over 10,485,760 bytes (10 MB) are not cached at all, not even in the weak
            // map.
            if ((bRowBytes * bHeight) <= 1024 * 1024 * 10) {
                mLruCache.put(url, bitmap);
            }
        }
    }


    @Override
    public Bitmap get(String url) {
        Bitmap bitmap = null;

        //1.优先从LruCache中获取bitmap
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // A hit here also marks the entry as most recently used.
        bitmap = mLruCache.get(url);
        if (bitmap == null) {
            //如果没找到对应的缓存，则准备从弱引用缓存中找
            //2.从弱应用取出bitmap
            WeakReference<Bitmap> bitmapWeakReference = mWeakCache.get(url);
            if (bitmapWeakReference != null) {
                bitmap = bitmapWeakReference.get();
            }
        }
        return bitmap;
    }

    @Override
    public void remove(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Order matters: removing from the LRU triggers entryRemoved, which puts the bitmap
            // into the weak map, so the weak entry has to be removed afterwards.
            mLruCache.remove(url);
            mWeakCache.remove(url);
        }
    }

    @Override
    public void clear() {
        // evictAll also sends every entry through entryRemoved, so the weak map is cleared only
        // after it.
        mLruCache.evictAll();
        mWeakCache.clear();
    }
}
