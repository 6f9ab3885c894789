package com.garrofen.acscan.entity;

/**
 * One row of the server's scan log: when, the product JSON of that scan and its code.
 */
public class DataRecord {
	private String createtime = "";
	private String resjson = "";
	private String ccode = "";

	public String getCreatetime() {
		return createtime;
	}

	public String getResjson() {
		return resjson;
	}

	public String getCcode() {
		return ccode;
	}
}
