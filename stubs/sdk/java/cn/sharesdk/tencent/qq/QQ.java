/*
 * Stand-in for the ShareSDK sharing SDK (QQ), written from the app's calls only.
 * No sharing service or QQ app is reached.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ {

    public static final String NAME = "QQ";

    public static class ShareParams extends Platform.ShareParams {
        public String title;
        public String text;
        public String titleUrl;
        public String imageUrl;
    }
}
