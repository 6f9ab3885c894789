/*
 * Keyed entry with text, value, an int type and a list of ExInfo children, serialized with
 * serialVersionUID 2.
 */
package com.garrofen.acscan.util;

import java.io.Serializable;
import java.util.ArrayList;

public class TitleBar implements Serializable {
	private static final long serialVersionUID = 2L;
	public String key;
	public String text;
	public String value;
	public int type;
	public ArrayList<ExInfo>  data=new ArrayList<ExInfo>();

}
