/*
 * Stand-in for the WeChat open SDK, written from the app's calls only.
 * No WeChat app or payment service is reached.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Base type of the requests IWXAPI.sendReq takes.
 */
public abstract class BaseReq {
}
