/*
 * Image, name and link of one related product, read from a relprods entry.
 */
package com.garrofen.acscan.util;

import java.io.Serializable;

public class Relprod implements Serializable {
	public String image;
	public String name;
	public String url;
}
