/*
 * Stand-in for the WeChat open SDK, written from the app's calls only.
 * No WeChat app or payment service is reached.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Payment request: the prepay parameters the server hands out for one order.
 */
public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
