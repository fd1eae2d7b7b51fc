package com.obvaza.dada.imagedownload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvaza.dada.utils.Utils;

/**
 * 图片解码，按需要的尺寸采样以节省内存
 */
public class BitmapDecoder {

    /**
     * No target size: the picture is capped at the screen size.
     */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int offset, int length) {
        return decodeSampledBitmapFromByteArray(data, offset, length, Utils.getScreenWidth(),
                Utils.getScreenHeight());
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
