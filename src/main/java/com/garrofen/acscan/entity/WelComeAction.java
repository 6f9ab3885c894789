/*
 * Bean with two link strings, a failure text and an int result; the strings start empty and Result
 * starts at 1.
 */
package com.garrofen.acscan.entity;

public class WelComeAction {
	private String news_tips_link = ""; // 最新的链接
	private String emergency_msg_link = ""; // 应急联系的链接
	private String FailInfo = "";
	/**
	 * Result defaults to 1 here, whereas the other result fields in this package start at 0.
	 */
	private int Result = 1;

	public String getFailInfo() {
		return FailInfo;
	}

	public void setFailInfo(String failInfo) {
		FailInfo = failInfo;
	}

	public int getResult() {
		return Result;
	}

	public void setResult(int result) {
		Result = result;
	}

	public String getNews_tips_link() {
		return news_tips_link;
	}

	public void setNews_tips_link(String news_tips_link) {
		this.news_tips_link = news_tips_link;
	}

	public String getEmergency_msg_link() {
		return emergency_msg_link;
	}

	public void setEmergency_msg_link(String emergency_msg_link) {
		this.emergency_msg_link = emergency_msg_link;
	}
}
