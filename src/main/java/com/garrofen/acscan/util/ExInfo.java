/*
 * Serializable holder of text, value, key, type and a BaseInfo list that starts empty; serializing
 * it also serializes each list element.
 */
package com.garrofen.acscan.util;

import java.io.Serializable;
import java.util.ArrayList;

public class ExInfo implements Serializable{
	private static final long serialVersionUID = 2L;
	public String text;
	public String value;
	public String key;
	public int type;
	public ArrayList<BaseInfo> data = new ArrayList<BaseInfo>();
}
