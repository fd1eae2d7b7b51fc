/*
 * Maps image urls to files in one cache folder, each named by the MD5 of its url plus ".img", and
 * reads, writes and deletes those files. The folder path is fetched once from FileUtils and kept
 * in a static field with a trailing slash, so every method builds the names the same way. Errors
 * are printed rather than thrown. getImage returns null when the file is absent or unreadable. A
 * separate saveImage overload writes a Bitmap as JPEG to any given path.
 */
package com.obvaza.dada.imagedownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obvaza.dada.utils.FileUtils;
import com.obvaza.dada.utils.MD5;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgFileManager {

    /**
     * Empty means not yet resolved; getFolder fills it on first use.
     */
    private static String foldPath = "";

    private static String getFolder() {
        // Resolved only once: even an empty result from FileUtils becomes "/" once the slash is
        // added, so the field is never empty again.
        if (TextUtils.isEmpty(foldPath)) {
            foldPath = FileUtils.getBitmapCachePath();
            // getImage and getBitmapPath join the file name straight onto this string, so without
            // the slash a folder "cache" would yield "cache" + hash + ".img" instead of a file
            // inside it.
            if (!foldPath.endsWith("/")) {
                foldPath += "/";
            }
        }
        return foldPath;
    }

    /**
     * The file name is the MD5 of the url plus ".img", and an existing file is overwritten. Errors
     * are printed, not thrown; a write that fails leaves no file behind.
     */
    public static void saveImage(Context context, String url, byte[] data) {
        String path = getFolder();
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // Same naming as getImage, removeImage, getBitmapPath and getImgPath, so one url always
        // maps to one file.
        File imgFile = new File(fileDir, MD5.MD5Encode(url) + ".img");
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(imgFile);
            bos = new BufferedOutputStream(fos);
            bos.write(data);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            imgFile.delete();
        } finally {
            try {
                // Closing bos closes fos as well, even when its last flush fails.
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes only this url's file; if there is no such file, nothing happens.
     */
    public static void removeImage(String url) {
        String path = getFolder();
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File imgFile = new File(fileDir, MD5.MD5Encode(url) + ".img");
        if (imgFile != null && imgFile.exists()) {
            imgFile.delete();
        }
    }

    public static byte[] getImage(Context context, String url) {
        String path = getFolder();
        path += MD5.MD5Encode(url) + ".img";
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        byte[] responseBody = null;
        try {
            File f = new File(path);
            // A missing file returns null before any stream is opened.
            if (!f.exists()) return null;
            fis = new FileInputStream(f);
            bos = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte file is
            // read as 1024, 1024 and 452 bytes.
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            // Set only after the whole file has been read, so an error partway through leaves null
            // and not partial data.
            responseBody = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return responseBody;
    }

    /**
     * Unlike getImgPath, this creates the folder, skips the empty-url check and returns the joined
     * string without making it absolute.
     */
    public static String getBitmapPath(Context context, String url) {
        String path = getFolder();
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return path + MD5.MD5Encode(url) + ".img";
    }

    /**
     * 保存图片
     */
    public static void saveImage(Bitmap bitmap, String picPath) {
        // A path without a separator has no folder part, so nothing is written.
        if (TextUtils.isEmpty(picPath) || !picPath.contains(File.separator)) {
            return;
        }
        // Everything before the last separator is taken as the folder and is created if missing.
        String folderPath = picPath.substring(0, picPath.lastIndexOf(File.separator));
        File dir = new File(folderPath);
        if (!dir.exists()) {
            dir.mkdirs();

        }
        File file = new File(picPath);
        if (file.exists())
            file.delete();
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file), 1024);
            // Always written as JPEG at quality 100, whatever the bitmap's source format, so any
            // transparency is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    // flush pushes out the bytes still held in the 1024-byte buffer before the
                    // stream closes.
                    bos.flush();
                    bos.close();
                    bos = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getImgPath(String url) {
        // An empty or null url gives null; otherwise the folder is not created here.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String fileFloder = getFolder();
        File file = new File(fileFloder, MD5.MD5Encode(url) + ".img");
        return file.getAbsolutePath();
    }

}
