package com.obvaza.dada.bean;

/**
 * Alipay order parameters from the server, already signed there. _input_charset keeps the
 * server's key as it is. All fields default to empty strings.
 */
public class ALiPayParamBean implements BaseBean {
    public String _input_charset = "";
    public String body = "";
    public String notify_url = "";
    public String out_trade_no = "";
    public String partner = "";
    public String payment_type = "";
    public String return_url = "";
    public String seller_id = "";
    public String service = "";
    public String show_url = "";
    public String subject = "";
    public String total_fee = "";
    public String sign = "";
    public String sign_type = "";
}
