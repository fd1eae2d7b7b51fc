package com.obvaza.dada.utils;

import com.obvaza.dada.DadaApplication;
import com.obvaza.dada.bean.DataHull;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class FileUtils {
    private static final String TAG = "FileUtils";
    /** Folder of the image cache, shared by DiskLruCache and ImgFileManager and used by nothing else. */
    private static final String BITMAP_CACHE_DIR = "images";
    private static final String AVATAR_FILE = "avatar.jpg";
    private static final String BOUNDARY = "----DadaFormBoundary7MA4YWxkTrZu0gW";
    private static final String LINE_END = "\r\n";

    public interface OnUploadListener {
        void onUpload(boolean success);
    }

    /**
     * The app's external cache folder, or its internal one when there is no external storage. No
     * storage permission is needed for either.
     */
    private static File getCacheRoot() {
        DadaApplication app = DadaApplication.getInstance();
        File root = app.getExternalCacheDir();
        if (root == null) {
            root = app.getCacheDir();
        }
        return root;
    }

    /**
     * The image cache folder, created if missing. Never null.
     */
    public static String getBitmapCachePath() {
        File dir = new File(getCacheRoot(), BITMAP_CACHE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            // The external folder could not be written: use the internal cache instead.
            dir = new File(DadaApplication.getInstance().getCacheDir(), BITMAP_CACHE_DIR);
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Path of the local avatar JPEG: the camera writes it, the crop result is saved to it and the
     * upload reads it. It lies outside the image cache folder, whose contents DiskLruCache may
     * delete.
     */
    public static String getAvatar() {
        File root = getCacheRoot();
        if (!root.exists()) {
            root.mkdirs();
        }
        return new File(root, AVATAR_FILE).getAbsolutePath();
    }

    /**
     * Posts the file as multipart/form-data (field "file") together with params as text fields, on
     * a worker thread. The listener is called on that thread, with true only for an HTTP 2xx
     * answer whose JSON "code" is 200.
     */
    public static void uploadFile(final String url, final String filePath,
            final List<NameValuePair> params, final OnUploadListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean success = false;
                try {
                    success = doUpload(url, filePath, params);
                } catch (Exception e) {
                    LogInfo.log(TAG, "upload failed: " + e);
                }
                if (listener != null) {
                    listener.onUpload(success);
                }
            }
        }).start();
    }

    private static boolean doUpload(String url, String filePath, List<NameValuePair> params)
            throws Exception {
        File file = new File(filePath);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            OutputStream out = conn.getOutputStream();
            if (params != null) {
                for (NameValuePair pair : params) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("--").append(BOUNDARY).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(pair.getName())
                            .append("\"").append(LINE_END);
                    sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                    sb.append(LINE_END);
                    sb.append(pair.getValue() == null ? "" : pair.getValue()).append(LINE_END);
                    out.write(sb.toString().getBytes("UTF-8"));
                }
            }
            StringBuilder head = new StringBuilder();
            head.append("--").append(BOUNDARY).append(LINE_END);
            head.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                    .append(file.getName()).append("\"").append(LINE_END);
            head.append("Content-Type: image/jpeg").append(LINE_END);
            head.append(LINE_END);
            out.write(head.toString().getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                LogInfo.log(TAG, "upload answered HTTP " + status);
                return false;
            }
            String body = readAll(conn.getInputStream());
            // The server's verdict: the app's usual envelope with code 200 on success.
            return new JSONObject(body).optInt("code", -1) == DataHull.CODE_SUCCESS;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reads the whole stream and decodes it as UTF-8. The stream is closed afterwards.
     */
    public static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return new String(bos.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
