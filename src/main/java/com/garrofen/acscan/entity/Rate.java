package com.garrofen.acscan.entity;

/**
 * One comment: its score (0 to 5), who wrote it, the text and its date (yyyy-MM-dd...).
 */
public class Rate {
	public int levelscore;
	public String uname = "";
	public String username = "";
	public String ccomment = "";
	public String createtime = "";

	public String getCcomment() {
		return ccomment;
	}
}
