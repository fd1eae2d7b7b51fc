/*
 * Stand-in for the ShareSDK sharing SDK (WeChat Moments), written from the app's calls only.
 * No sharing service or WeChat app is reached.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.wechat.utils.WechatHelper;

public class WechatMoments {

    public static final String NAME = "WechatMoments";

    public static class ShareParams extends WechatHelper.ShareParams {
    }
}
