/*
 * Wraps a request result; code starts at CODE_SUCCESS, so only failures need to set it.
 */
package com.obvaza.dada.bean;

public class DataHull {

	public static final int CODE_SUCCESS = 200;
	
	/**
	 * 返回码,默认成功
	 */
	public int code = CODE_SUCCESS;

	/**
	 * 解析出错的原因：服务器返回的错误信息(尽量不要太长)，或者请求服务器出错
	 */
	public String errorMsg = "";

	/**
	 * 服务器返回的原始数据
	 */
	public String sourceData = "";
}
