/*
 * Serializable key/value display item whose equality and hash depend only on order.
 */
package com.garrofen.acscan.util;

import java.io.Serializable;

public class BaseInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String color="";
	public String key;
	public String value;
	public String text;
	public String url;
	public int listtype;
	public String type;
	public int order = 0;
	public boolean isurl(){
		return false;
	}
	@Override
	public int hashCode() {
		
		final int prime = 31;
		int result = 1;
		// The hash uses only order, so it stays consistent with equals; for example, order 3 gives
		// 31*1+3 = 34.
		result = prime * result + order;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if (this != obj) {
			if (obj == null)
				return false;
			// This requires an exact class match, so a subclass instance never equals a BaseInfo
			// with the same order.
			if (getClass() != obj.getClass())
				return false;
			BaseInfo other = (BaseInfo) obj;

			if (order != other.order) {
				result = false;
			}
		}
		return result;
	}
}
