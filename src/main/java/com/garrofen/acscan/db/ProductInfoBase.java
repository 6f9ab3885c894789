/*
 * Plain holder for one expirationdate row: product id, name and expiry time.
 */
package com.garrofen.acscan.db;

public class ProductInfoBase {

	public String productid;
	public String productname;
	public long expdate;

	@Override
	public String toString() {
		return "ProductInfoBase [productid=" + productid + ", productname="
				+ productname + ", expdate=" + expdate + "]";
	}

}
