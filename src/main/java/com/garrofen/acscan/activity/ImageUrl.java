package com.garrofen.acscan.activity;

/**
 * One entry of an image list.
 */
public class ImageUrl {
	private String url = "";

	public String getUrl() {
		return url;
	}
}
