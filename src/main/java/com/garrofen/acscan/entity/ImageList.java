/*
 * Groups an int Result, an int count and a list of ImageUrl entries; count is stored on its own
 * and is never synced with the list size.
 */
package com.garrofen.acscan.entity;

import com.garrofen.acscan.activity.ImageUrl;

import java.util.ArrayList;

public class ImageList {
	private int Result;
	private int count;
	private ArrayList<ImageUrl> data = new ArrayList<ImageUrl>();

	public int getResult() {
		return Result;
	}

	public void setResult(int result) {
		Result = result;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<ImageUrl> getData() {
		return data;
	}

	public void setData(ArrayList<ImageUrl> data) {
		this.data = data;
	}
}
