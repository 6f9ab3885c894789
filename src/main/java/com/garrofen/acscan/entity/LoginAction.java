package com.garrofen.acscan.entity;

/**
 * The answer of the account calls (login, register, profile, feedback, comments, uploads):
 * Result 0 means done, otherwise FailInfo says why. The user's fields come with login and register.
 */
public class LoginAction {
	private int Result;
	private String FailInfo = "";
	private int roleid;
	private int supflag;
	private int vendorid;
	private String userid = "";
	private String username = "";
	private String email = "";
	private String gender = "";
	private String petname = "";
	private String wbid = "";
	private String qqid = "";

	public int getResult() {
		return Result;
	}

	public String getFailInfo() {
		return FailInfo;
	}

	public int getRoleid() {
		return roleid;
	}

	public int getSupflag() {
		return supflag;
	}

	public int getVendorid() {
		return vendorid;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getGender() {
		return gender;
	}

	public String getPetname() {
		return petname;
	}

	public String getWbid() {
		return wbid;
	}

	public String getQqid() {
		return qqid;
	}
}
