/*
 * Stores downloaded image bytes in a DiskLruCache of up to 50 MB under the bitmap cache directory,
 * keyed by MD5.MD5Encode of the URL, and decodes them to bitmaps on read. A network fetch streams
 * the response straight into a cache entry, commits or aborts it, and then reads the result back
 * through getBitmapFromDisk. When no editor or snapshot is available, the code falls back to
 * ImgFileManager, which saves and loads raw bytes outside the LRU cache. Decoding is sampled to
 * the BitmapConfig width and height when a config is given.
 */
package com.obvaza.dada.imagedownload;

import android.content.Context;
import android.graphics.Bitmap;

import com.jakewharton.disklrucache.DiskLruCache;
import com.obvaza.dada.utils.FileUtils;
import com.obvaza.dada.utils.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 磁盘缓存
 */
public class DiscCache {
    private final DiskLruCache mDiskLruCache;
    private Context mContext;
    private final static int MAX = 50 * 1024 * 1024; // 50MB

    /**
     * Creates the directory if it is missing; if open throws, mDiskLruCache is left null and the
     * failure is only logged.
     */
    public DiscCache(Context context) {
        this.mContext = context;
        File dir = new File(FileUtils.getBitmapCachePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        DiskLruCache cache = null;
        try {
            // App version 1 and one value per entry; the stream index 0 used below is that single
            // value.
            cache = DiskLruCache.open(dir, 1, 1, MAX);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mDiskLruCache = cache;
    }

    /**
     * 下载下载图片，注意，返回的Bitmap可能为null
     */
    public Bitmap getBitmapFromNetwork(String url, ImageDownloader.BitmapConfig bitmapConfig) {
        try {
            // The library returns a null editor when another edit on the same key is in progress,
            // and in that case the image is downloaded without the LRU cache.
            DiskLruCache.Editor editor = mDiskLruCache.edit(MD5.MD5Encode(url));
            if (editor == null) {
                return getBitmapFromNetworkWithoutLru(url, bitmapConfig);
            }
            OutputStream outputStream = editor.newOutputStream(0);
            boolean isSuccess = DownloaderFromHttp.download(url, outputStream);
            // Committing makes the entry readable, while aborting discards the partly written file
            // so that a failed download leaves no entry behind.
            if (isSuccess) {
                editor.commit();
            } else {
                editor.abort();
            }

            // If the download failed, no snapshot exists and this read may still find the image
            // through the ImgFileManager fallback.
            return getBitmapFromDisk(url, bitmapConfig);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private Bitmap getBitmapFromNetworkWithoutLru(String url, ImageDownloader.BitmapConfig bitmapConfig) {
        // The bytes are saved through ImgFileManager before decoding so that
        // getBitmapFromDiskWithoutLru can find them later; a null or empty download yields null.
        byte[] bytes = DownloaderFromHttp.download(url);
        Bitmap result = null;
        if (bytes != null && bytes.length > 0) {
            ImgFileManager.saveImage(mContext, url, bytes);
            if (bitmapConfig == null) {
                result = BitmapDecoder.decodeSampledBitmapFromByteArray(bytes, 0, bytes.length);
            } else {
                result = BitmapDecoder.decodeSampledBitmapFromByteArray(bytes, 0, bytes.length, bitmapConfig.width,
                        bitmapConfig.height);
            }
        }
        return result;
    }

    public Bitmap getBitmapFromDisk(String url, ImageDownloader.BitmapConfig bitmapConfig) {
        Bitmap result = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            // A null snapshot, whether the entry is absent or get threw, sends the lookup to the
            // ImgFileManager fallback.
            snapshot = mDiskLruCache.get(MD5.MD5Encode(url));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (snapshot == null) {
            return getBitmapFromDiskWithoutLru(url, bitmapConfig);
        } else {
            FileInputStream fis = null;
            ByteArrayOutputStream bos = null;
            try {
                fis = (FileInputStream) snapshot.getInputStream(0);
                if (fis == null) {
                    return getBitmapFromDiskWithoutLru(url, bitmapConfig);
                }

                bos = new ByteArrayOutputStream();

                // Copies the whole entry into memory in 1 KB chunks, because the decoder takes a
                // byte array.
                byte[] b = new byte[1024];
                int n;
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                }

                byte[] bytes = bos.toByteArray();
                if (bytes != null) {
                    if (bitmapConfig == null) {
                        result = BitmapDecoder.decodeSampledBitmapFromByteArray(bytes, 0, bytes.length);
                    } else {
                        result = BitmapDecoder.decodeSampledBitmapFromByteArray(bytes, 0, bytes.length,
                                bitmapConfig.width, bitmapConfig.height);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed in finally so that the entry's file handle is released
                // even when reading fails.
                try {
                    if (bos != null)
                        bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
    
    private Bitmap getBitmapFromDiskWithoutLru(String url, ImageDownloader.BitmapConfig bitmapConfig) {
        // A null result means nothing was saved for this URL through ImgFileManager.
        byte[] result = ImgFileManager.getImage(mContext, url);
        if (result == null) {
            return null;
          } else {
            if(bitmapConfig == null){
              return BitmapDecoder.decodeSampledBitmapFromByteArray(result, 0, result.length);
            }else{
              return BitmapDecoder.decodeSampledBitmapFromByteArray(result, 0, result.length, bitmapConfig.width, bitmapConfig.height);
            }
          }
     }
    
    /**
     * Writes pending cache state to disk; errors are only logged.
     */
    public void fluchCache() {
        if (mDiskLruCache != null) {
            try {
                mDiskLruCache.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Once closed, this DiskLruCache instance cannot serve further reads or edits.
     */
    public void closeCache() {
        if (mDiskLruCache != null) {
            try {
                mDiskLruCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same MD5 key as reads and writes so that the matching entry is the one deleted.
     */
    public void remove(String url) {
        if (mDiskLruCache != null) {
            try {
                mDiskLruCache.remove(MD5.MD5Encode(url));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
