/*
 * Carries only whether a server operation succeeded; it is false until set.
 */
package com.obvaza.dada.bean;

public class OperateBean implements BaseBean {
    public boolean success;
}
