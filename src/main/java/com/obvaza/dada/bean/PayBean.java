/*
 * Wraps a single pay_sn string, which is null until assigned.
 */
package com.obvaza.dada.bean;

public class PayBean implements BaseBean {

    public String pay_sn;
}
