/*
 * Callback for image load progress, with three int constants for the loading, success and error
 * states beside the three matching callback methods.
 */
package com.obvaza.dada.imagedownload;

import android.graphics.Bitmap;

public interface ImageDownloadStateListener {
    public static final int LOADING = 0;
    public static final int LOAD_SUCCESS = 1;
    public static final int LOAD_ERROR = 2;

    public void loading();

    public void loadSuccess(Bitmap bitmap);

    public void loadFailed();
}
