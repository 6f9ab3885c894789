/*
 * Merchant introduction filled from AddService VendorIntro. The text fields start empty, and
 * relprods starts as an empty list that parsing appends to.
 */
package com.garrofen.acscan.util;

import java.io.Serializable;
import java.util.ArrayList;

public class VendorIntro implements Serializable {

	private static final long serialVersionUID = 1L;
	public int status=0;
	public String content="";
	public String resource="";
	public String modulename="";
	public ArrayList<Relprod> relprods=new ArrayList<Relprod>();
	public int isdirect;
	public int  mode;
		}
