package com.garrofen.acscan.entity;

/**
 * One server message of getInfoList; releasetime is in Date.toString() form.
 */
public class Message {
	public int id;
	public String title = "";
	public String elliptical = "";
	public String createtimestr = "";
	public String releasetime = "";
}
