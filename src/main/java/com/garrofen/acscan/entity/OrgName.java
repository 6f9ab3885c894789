package com.garrofen.acscan.entity;

/**
 * The supervisor's organisation and the tag's position, the Date field of OrgInfo.
 */
public class OrgName {
	private String orgname = "";
	private String tagposition = "";

	public String getOrgname() {
		return orgname;
	}

	public String getTagposition() {
		return tagposition;
	}
}
