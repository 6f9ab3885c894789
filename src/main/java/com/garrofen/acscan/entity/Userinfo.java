/*
 * Bean with a single int, msgmark, which defaults to 0.
 */
package com.garrofen.acscan.entity;

public class Userinfo {
	private int msgmark; // 消息传递的条件

	public int getMsgmark() {
		return msgmark;
	}

	public void setMsgmark(int msgmark) {
		this.msgmark = msgmark;
	}
}
