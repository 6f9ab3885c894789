package com.garrofen.acscan.db;

/**
 * One message: a local row of the message table (type 0 unread, 1 read) or a server message
 * (type 2). For reminders expdate holds the days left.
 */
public class MessageInfoBase {

	public int id;
	public String productid;
	public String productname;
	public String productinfo;
	public String imgeurl = "";
	public String remark = "";
	public long expdate;
	public long updatetime;
	public int type = 0;
	public boolean ischeck;

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getProductinfo() {
		return productinfo;
	}

	public void setProductinfo(String productinfo) {
		this.productinfo = productinfo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public long getExpdate() {
		return expdate;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public String getRemark() {
		return remark;
	}
}
