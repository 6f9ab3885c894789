package com.garrofen.acscan.thread;

import com.garrofen.acscan.util.Constants;

/**
 * 包含使用到的所有API
 */
public class API {
	/**
	 * 主机域名
	 */
	public static final String host = "http://appserver.example";

	/**
	 * 检步自能版本更新接口 
	 */
	public static final String CheckUpdateAPI = Constants.URL + "checkupdateapi.action?os=android&ver=";
	/**
	 * 二次验证接口 
	 */
	public static final String secondVerifyAPI = Constants.URL + "tcodeapi.action?authCode=";
	/**
	 * 非智能版本更新接口
	 */
	public static final String updateminiAPI = Constants.URL + "checkminver.action?os=android";
}
