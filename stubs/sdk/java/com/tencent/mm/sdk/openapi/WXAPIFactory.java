/*
 * Stand-in for the WeChat open SDK, written from the app's calls only.
 * A billing stand-in: no WeChat app or payment service is reached and nothing is ever paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi();
    }

    /**
     * Acts as an installed WeChat that supports payment, so the app goes on to fetch its pay
     * parameters; requests are only kept, never carried out.
     */
    public static class StandInApi implements IWXAPI {

        /** First API level with in-app payment. */
        private static final int PAY_SUPPORTED_SDK_INT = 0x22000001;

        /** The last request given to sendReq, for checks. */
        public volatile BaseReq lastReq;

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return PAY_SUPPORTED_SDK_INT;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            lastReq = req;
            return true;
        }
    }
}
