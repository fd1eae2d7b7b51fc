/*
 * Holds a single msg string, which is null until set.
 */
package com.obvaza.dada.bean;

public class VerCodeBean implements BaseBean {
    public String msg;
}
