/*
 * Pairs an OrgName value, kept in a field named Date, with a failure text, an int result and a
 * like count; FailInfo starts empty while Date starts null.
 */
package com.garrofen.acscan.entity;

public class OrgInfo {
	private OrgName Date;

	private String FailInfo = "";
	private int Result;
	private int likecnt;

	public int getLikecnt() {
		return likecnt;
	}

	public void setLikecnt(int likecnt) {
		this.likecnt = likecnt;
	}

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

	public OrgName getDate() {
		return Date;
	}

	public void setDate(OrgName date) {
		Date = date;
	}

}
