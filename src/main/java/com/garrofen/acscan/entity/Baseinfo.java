/*
 * Holds six string fields in a plain bean that has no logic beyond getters and setters.
 */
package com.garrofen.acscan.entity;

public class Baseinfo {
	
	private String emergencylink;
	private String tipslink;	
	private String emergencylist;
	private String tipslist;
	private String msglist;
	private String patrolurl;

	/**
	 * Sets every field to an empty string, so the getters return "" rather than null until a
	 * setter is called.
	 */
	public Baseinfo()
	{
		emergencylink = "";
		tipslink = "";
		emergencylist = "";
		tipslist = "";
		msglist = "";
		patrolurl="";
	}
	
	

	public String getPatrolurl() {
		return patrolurl;
	}



	public void setPatrolurl(String patrolurl) {
		this.patrolurl = patrolurl;
	}



	public String getEmergencylist() {
		return emergencylist;
	}



	public void setEmergencylist(String emergencylist) {
		this.emergencylist = emergencylist;
	}



	public String getMsglist() {
		return msglist;
	}

	public void setMsglist(String messagelist) {
		this.msglist = messagelist;
	}

	public String getEmergencylink() {
		return emergencylink;
	}

	public void setEmergencylink(String emergencylink) {
		this.emergencylink = emergencylink;
	}

	public String getTipslink() {
		return tipslink;
	}

	public void setTipslink(String tipslink) {
		this.tipslink = tipslink;
	}

	/**
	 * getString and setString read and write emergencylist, the same field used by
	 * getEmergencylist and setEmergencylist, so a value set through one pair is seen by the other.
	 */
	public String getString() {
		return emergencylist;
	}

	public void setString(String string) {
		emergencylist = string;
	}
	
	public String getTipslist() {
		return tipslist;
	}

	public void setTipslist(String tipslist) {
		this.tipslist = tipslist;
	}
}
