package com.obvaza.dada.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obvaza.dada.constant.RequestCodeConstant;
import com.obvaza.dada.imagedownload.ImageDownloader;

public class UserTools {
    /** Side of the square cropped avatar, in pixels; small enough to travel in the result. */
    private static final int AVATAR_SIZE = 200;

    /**
     * Starts the system cropper on uri with a 1:1 frame. The cropped bitmap comes back in the
     * result extra "data" (return-data); no EXTRA_OUTPUT is set because it would suppress that on
     * most croppers. The caller saves the bitmap to outPath itself.
     */
    public static void startPhotoZoom(Activity activity, Uri uri, String outPath) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", AVATAR_SIZE);
        intent.putExtra("outputY", AVATAR_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, RequestCodeConstant.REQUEST_ZOOM);
    }

    /**
     * Drops the avatar from the image caches (memory under the round config MineFragment loads it
     * with, disk and saved file), so the next load fetches the new picture from the same URL.
     */
    public static void clearAvatarCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageDownloader.getInstance().removeCache(url,
                new ImageDownloader.CustomConfig(ImageDownloader.BitmapStyle.ROUND, 0, true));
    }
}
