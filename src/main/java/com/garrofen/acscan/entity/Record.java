/*
 * Public-field bean for one entry; ishow starts true, ischeck false, username empty and propic
 * null.
 */
package com.garrofen.acscan.entity;

public class Record {
	public String json;
	public String baseinfo;
	public String content;
	public String remark;
	public long updatetime;
	public String date;
	public String productid;
	public String productname;
	public int id;
	public boolean ishow = true; // 是否显示
	public int type; // 判断是在线 1 还是离线
	public int leftdata;// 剩余的数据量
	public String username="";// 用户名称
	public boolean ischeck=false;
	public  String[] propic =null;
	public int state=0;//图片是否拷贝成功
	/**
	 * Lists ten fields; id, username, remark, ischeck, propic and state are left out of the text.
	 */
	@Override
	public String toString() {
		return "Record [json=" + json + ", baseinfo=" + baseinfo + ", content="
				+ content + ", updatetime=" + updatetime + ", date=" + date
				+ ", productid=" + productid + ", type=" + type + ", ishow="
				+ ishow + ", productname=" + productname + ", leftdata="
				+ leftdata + "]";
	}
}
