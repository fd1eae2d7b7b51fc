/*
 * Caches answer text on disk, one file per request, named by the MD5 of the request's url and post
 * body joined by a newline, so requests to one url with different bodies get separate files. get
 * and add are synchronized on the cache instance, so reads and writes through one instance never
 * overlap. add skips null or empty data, so an empty answer is never written, and it creates the
 * directory before every write.
 */
package com.obvaza.dada.volley.toolbox;

import android.text.TextUtils;

import com.obvaza.dada.utils.FileUtils;
import com.obvaza.dada.utils.MD5;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.listener.VolleyCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Keeps the raw answer text in one file per url and post body under dir. Errors are only printed:
 * get then returns null and add stores nothing.
 */
public class VolleyDiskCache implements VolleyCache<String> {

    private static final String ENCODING = "UTF-8";

    private final File mDir;

    public VolleyDiskCache(File dir) {
        mDir = dir;
    }

    @Override
    public synchronized String get(VolleyRequest<?> request) {
        try {
            File file = getFile(request);
            if (!file.exists()) {
                return null;
            }
            return FileUtils.readAll(new FileInputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public synchronized void add(VolleyRequest<?> request, String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            mDir.mkdirs();
            OutputStream out = new FileOutputStream(getFile(request));
            try {
                out.write(data.getBytes(ENCODING));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File getFile(VolleyRequest<?> request) throws Exception {
        byte[] body = request.getPostBody();
        // A null body and an empty body give the same key: the url followed by a bare newline.
        String key = request.getUrl() + "\n" + (body == null ? "" : new String(body, ENCODING));
        return new File(mDir, MD5.MD5Encode(key));
    }
}
