package com.obvaza.dada.imagedownload;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 按CustomConfig加工图片（如圆形头像）
 */
public class CustomBitmapMaker {

    /**
     * Called from several worker threads at once, so every Canvas and Paint is made per call.
     * Gives null for a null src, and src itself when memory runs out.
     */
    public Bitmap createCustomBitmap(Bitmap src, ImageDownloader.CustomConfig config) {
        if (src == null || config == null) {
            return src;
        }
        if (config.style == ImageDownloader.BitmapStyle.ROUND) {
            return createRoundBitmap(src, config);
        }
        return src;
    }

    /**
     * Crops the centred square and rounds it; radius 0 gives a full circle.
     */
    private static Bitmap createRoundBitmap(Bitmap src, ImageDownloader.CustomConfig config) {
        try {
            int size = Math.min(src.getWidth(), src.getHeight());
            Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-((src.getWidth() - size) / 2), -((src.getHeight() - size) / 2));
            shader.setLocalMatrix(matrix);

            Paint paint = new Paint();
            paint.setAntiAlias(config.antiAlias);
            paint.setShader(shader);

            float radius = config.radius > 0 ? Math.min(config.radius, size / 2f) : size / 2f;
            canvas.drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
            return output;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return src;
        }
    }
}
