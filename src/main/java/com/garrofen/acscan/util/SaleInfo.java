/*
 * Price, platform and link of a sale offer, with each field starting as an empty string.
 */
package com.garrofen.acscan.util;

import java.io.Serializable;

public class SaleInfo implements Serializable {
	public String price="";
	public String platform="";
	public String url="";
}
