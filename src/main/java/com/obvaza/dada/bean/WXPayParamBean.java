/*
 * Holds payment parameters: prepay id, package, timestamp, nonce, app and partner ids and a
 * signature, all empty strings by default.
 */
package com.obvaza.dada.bean;

public class WXPayParamBean implements BaseBean {
    public String prepayid = "";
    public String _package = "";
    public String timestamp = "";
    public String noncestr = "";
    public String appid = "";
    public String partnerid = "";
    public String sign = "";
}
