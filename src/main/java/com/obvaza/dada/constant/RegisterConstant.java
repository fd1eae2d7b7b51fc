/*
 * String type codes: "1" for register, "2" for TYPE_FIND_PSD and "3" for code login.
 */
package com.obvaza.dada.constant;

/**
 * 注册模块
 */
public class RegisterConstant {
    public static final String TYPE_REGISTER = "1";
    public static final String TYPE_FIND_PSD = "2";
    public static final String TYPE_VERCODE_LOGIN = "3";//手机号直接登录
}
