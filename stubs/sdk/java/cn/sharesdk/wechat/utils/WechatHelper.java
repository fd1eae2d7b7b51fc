/*
 * Stand-in for the ShareSDK sharing SDK (WeChat platforms), written from the app's calls only.
 * No sharing service or WeChat app is reached.
 */
package cn.sharesdk.wechat.utils;

import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;

public class WechatHelper {

    /**
     * Share parameters common to WeChat chat and Moments.
     */
    public static class ShareParams extends Platform.ShareParams {
        public String title;
        public String text;
        public String url;
        public String imageUrl;
        public Bitmap imageData;
    }
}
