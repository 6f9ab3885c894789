/*
 * Pairs a list of ChDataRecord items with an int result; the list starts empty, Result starts at
 * 0, and setData replaces the list reference.
 */
package com.garrofen.acscan.entity;

import java.util.ArrayList;

public class ChRecords {
	private ArrayList<ChDataRecord> Data = new ArrayList<ChDataRecord>();
	private int Result = 0;

	public ArrayList<ChDataRecord> getData() {
		return Data;
	}

	public void setData(ArrayList<ChDataRecord> data) {
		Data = data;
	}

	public int getResult() {
		return Result;
	}

	public void setResult(int result) {
		Result = result;
	}
}
