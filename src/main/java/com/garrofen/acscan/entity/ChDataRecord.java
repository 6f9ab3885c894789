/*
 * Carries one record's user, organization, location, product, label, timing, result and paging
 * values as a serializable bean with a getter and setter per field. String fields start as empty
 * strings and numeric fields as zero, so a fresh instance yields "" or 0 rather than null. No
 * serialVersionUID is declared, so Java computes the stream identifier from the class shape, and
 * adding or removing members changes it.
 */
package com.garrofen.acscan.entity;

import java.io.Serializable;

public class ChDataRecord implements Serializable{
	private int id;
	private int userid;
	private String username="";
	
	/**
	 * vendorid and typeid are long while the other ids are int, so only these two can hold values
	 * above 2147483647.
	 */
	private long vendorid;
	private String orgname="";
	private String mcode="";
	private String usermobilephone="";

	/**
	 * Latitude and longitude are stored as strings exactly as given; this class never parses them
	 * or checks their range.
	 */
	private String latitude="";
	private String longitude="";
	private int provienceid;
	private String uposition="";

	
	private int productid;
	private String productname="";
	private String ccode="";
	private String inspectcode="";
	private String labelproof="";
	/**
	 * multilabelproof is separate from labelproof, and setting one never changes the other.
	 */
	private String multilabelproof="";
	private String tagposition="";
	
	/**
	 * savetime and createtime are plain strings, and no date parsing or formatting happens here.
	 */
	private long typeid;
	private String savetime="";
	private String createtime="";
	
	private int authid;
	/**
	 * result, count and flag read 0 when never set, so an unset value looks the same as an
	 * explicit 0.
	 */
	private int result;
	private String rescomment="";
	private String statusdesc="";
	private String color="";
	private int inspectid;
	private int count;
	private int flag;
	
	/**
	 * pageSize, currentPage and roleid are carried with the record data, but no code in this class
	 * uses them to page or filter.
	 */
	private int pageSize;
	private int currentPage;
	private int roleid;
	
	
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getMultilabelproof() {
		return multilabelproof;
	}

	public void setMultilabelproof(String multilabelproof) {
		this.multilabelproof = multilabelproof;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getAuthid() {
		return authid;
	}

	public void setAuthid(int authid) {
		this.authid = authid;
	}

	/**
	 * Although declared after the first methods, these three fields, like all instance fields, are
	 * set to empty strings when an instance is constructed.
	 */
	private String patrollog0="";
	private String patrollog1="";
	private String patrollog2="";
	
	public String getPatrollog0() {
		return patrollog0;
	}

	public void setPatrollog0(String patrollog0) {
		this.patrollog0 = patrollog0;
	}

	public String getMcode() {
		return mcode;
	}

	public void setMcode(String mcode) {
		this.mcode = mcode;
	}

	public int getRoleid() {
		return roleid;
	}

	public void setRoleid(int roleid) {
		this.roleid = roleid;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public String getSavetime() {
		return savetime;
	}

	public void setSavetime(String savetime) {
		this.savetime = savetime;
	}

	public String getPatrollog1() {
		return patrollog1;
	}

	public void setPatrollog1(String patrollog1) {
		this.patrollog1 = patrollog1;
	}

	public String getPatrollog2() {
		return patrollog2;
	}

	public void setPatrollog2(String patrollog2) {
		this.patrollog2 = patrollog2;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getInspectcode() {
		return inspectcode;
	}

	public void setInspectcode(String inspectcode) {
		this.inspectcode = inspectcode;
	}

	public String getCcode() {
		return ccode;
	}

	public void setCcode(String ccode) {
		this.ccode = ccode;
	}

	public int getProvienceid() {
		return provienceid;
	}

	public void setProvienceid(int provienceid) {
		this.provienceid = provienceid;
	}



	public String getUposition() {
		return uposition;
	}

	public void setUposition(String uposition) {
		this.uposition = uposition;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}



	public int getInspectid() {
		return inspectid;
	}

	public void setInspectid(int inspectid) {
		this.inspectid = inspectid;
	}

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}



	public long getTypeid() {
		return typeid;
	}

	public void setTypeid(long typeid) {
		this.typeid = typeid;
	}

	public String getRescomment() {
		return rescomment;
	}

	public void setRescomment(String rescomment) {
		this.rescomment = rescomment;
	}

	public long getVendorid() {
		return vendorid;
	}

	public void setVendorid(long vendorid) {
		this.vendorid = vendorid;
	}

	/**
	 * createtime's getter and setter are apart in the source, but they work on the same field
	 * declared near the top.
	 */
	public String getCreatetime() {
		return createtime;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getStatusdesc() {
		return statusdesc;
	}

	public void setStatusdesc(String statusdesc) {
		this.statusdesc = statusdesc;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public String getTagposition() {
		return tagposition;
	}

	public void setTagposition(String tagposition) {
		this.tagposition = tagposition;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsermobilephone() {
		return usermobilephone;
	}

	public void setUsermobilephone(String usermobilephone) {
		this.usermobilephone = usermobilephone;
	}

	/**
	 * imei and uuid are declared at the end of the class, and their accessors work on those fields
	 * regardless of source order.
	 */
	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLabelproof() {
		return labelproof;
	}

	public void setLabelproof(String labelproof) {
		this.labelproof = labelproof;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	/**
	 * Set to empty strings at construction like the other string fields, so getImei and getUuid
	 * return "" before any setter runs.
	 */
	private String imei = "";
	private String uuid = "";
}
