package com.garrofen.acscan.entity;

import java.util.ArrayList;

public class ReustInfo {
	/**
	 * Holds plain Objects, so callers must cast each element themselves.
	 */
	private ArrayList<Object> _obj = new ArrayList<Object>();

	public ArrayList<Object> get_obj() {
		return _obj;
	}

	public void set_obj(ArrayList<Object> _obj) {
		this._obj = _obj;
	}

}
