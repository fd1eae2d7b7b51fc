/*
 * Stand-in for the ShareSDK sharing SDK (WeChat chat), written from the app's calls only.
 * No sharing service or WeChat app is reached.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.wechat.utils.WechatHelper;

public class Wechat {

    public static final String NAME = "Wechat";

    public static class ShareParams extends WechatHelper.ShareParams {
    }
}
