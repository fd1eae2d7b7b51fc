/*
 * Stand-in for the WeChat open SDK, written from the app's calls only.
 * No WeChat app or payment service is reached.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /**
     * API level of the installed WeChat app.
     */
    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
