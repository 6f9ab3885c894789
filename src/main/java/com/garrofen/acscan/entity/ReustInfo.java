/*
 * Wraps one untyped list of Object that starts empty; set_obj replaces the list reference.
 */
package com.garrofen.acscan.entity;

import java.util.ArrayList;

public class ReustInfo {
	private ArrayList<Object> _obj = new ArrayList<Object>();

	public ArrayList<Object> get_obj() {
		return _obj;
	}

	public void set_obj(ArrayList<Object> _obj) {
		this._obj = _obj;
	}

}
