package com.obvaza.dada.imagedownload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.obvaza.dada.DadaApplication;

/**
 * 图片解码，按需要的尺寸采样以节省内存
 */
public class BitmapDecoder {

    /**
     * No target size: the picture is capped at the screen size. The display metrics are read
     * rather than the WindowManager's display, since this runs on the download threads.
     */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int offset, int length) {
        DisplayMetrics metrics = DadaApplication.getInstance().getResources().getDisplayMetrics();
        return decodeSampledBitmapFromByteArray(data, offset, length, metrics.widthPixels,
                metrics.heightPixels);
    }

    /**
     * Gives null for empty or undecodable bytes and when memory runs out. The result is never
     * sampled below reqWidth × reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int offset, int length, int reqWidth,
                                                          int reqHeight) {
        if (data == null || length <= 0) {
            return null;
        }
        try {
            // First pass reads only the size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, offset, length, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }

            int inSampleSize = 1;
            if (reqWidth > 0 && reqHeight > 0) {
                while (options.outWidth / (inSampleSize * 2) >= reqWidth
                        && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                    inSampleSize *= 2;
                }
            }
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, offset, length, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
