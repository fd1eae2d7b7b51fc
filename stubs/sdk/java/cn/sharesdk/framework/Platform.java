/*
 * Stand-in for the ShareSDK sharing SDK, written from the app's calls only.
 * No sharing service or other app is reached: share() only reports success.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_SHARE = 9;

    private PlatformActionListener mListener;

    Platform() {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Sends nothing; reports onComplete to the listener on the main thread, as the real SDK
     * reports its outcome after the share.
     */
    public void share(ShareParams params) {
        final PlatformActionListener listener = mListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    /**
     * Base of the platforms' share parameters.
     */
    public static class ShareParams {
        private int mShareType;

        public void setShareType(int shareType) {
            mShareType = shareType;
        }
    }
}
