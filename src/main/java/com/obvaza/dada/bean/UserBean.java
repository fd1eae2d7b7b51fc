/*
 * Holds a user name, token and avatar, each an empty string by default.
 */
package com.obvaza.dada.bean;

public class UserBean implements BaseBean {
    public String userName = "";
    public String token = "";
    public String avatar = "";
}
