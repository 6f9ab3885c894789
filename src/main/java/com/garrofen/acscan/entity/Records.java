/*
 * Holds two separate lists, one of Message items and one of DataRecord items, plus an int result
 * and an unread count, all starting empty or at 0.
 */
package com.garrofen.acscan.entity;

import java.util.ArrayList;

public class Records {
	private ArrayList<Message> listdata = new ArrayList<Message>();
	private ArrayList<DataRecord> Data = new ArrayList<DataRecord>();
	private int Result = 0;

	/**
	 * UnreadNum is stored as given and is never computed from listdata.
	 */
	private int UnreadNum = 0;

	public ArrayList<Message> getListdata() {
		return listdata;
	}

	public void setListdata(ArrayList<Message> listdata) {
		this.listdata = listdata;
	}

	public ArrayList<DataRecord> getData() {
		return Data;
	}

	public void setData(ArrayList<DataRecord> data) {
		Data = data;
	}

	public int getUnreadNum() {
		return UnreadNum;
	}

	public void setUnreadNum(int unreadNum) {
		UnreadNum = unreadNum;
	}

	public int getResult() {
		return Result;
	}

	public void setResult(int result) {
		Result = result;
	}
}
