/*
 * Serializable bean with eight public fields that are accessed directly, without getters or
 * setters.
 */
package com.garrofen.acscan.entity;

import java.io.Serializable;
import java.util.Date;

public class Notice implements Serializable {
	public Date date;
	public String info;
	public String facname;
	public int id;
	public String title;
	public String phone;
	public String remark;
	public String reason;

}
