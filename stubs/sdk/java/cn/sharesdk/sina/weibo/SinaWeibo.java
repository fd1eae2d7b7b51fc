/*
 * Stand-in for the ShareSDK sharing SDK (Sina Weibo), written from the app's calls only.
 * No sharing service or Weibo app is reached.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {

    public static final String NAME = "SinaWeibo";

    public static class ShareParams extends Platform.ShareParams {
        public String text;
        public String imageUrl;
        private String mTitle;
        private String mUrl;

        public void setTitle(String title) {
            mTitle = title;
        }

        public void setUrl(String url) {
            mUrl = url;
        }
    }
}
