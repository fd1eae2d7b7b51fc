/*
 * Holds an unread message count as a string, empty by default.
 */
package com.obvaza.dada.bean;

public class UnReadedMsgCountBean implements BaseBean {

    public String count = "";
}
