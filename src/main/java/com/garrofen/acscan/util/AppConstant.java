/*
 * Three distinct int codes, 0 to 2, shared as constants.
 */
package com.garrofen.acscan.util;

public class AppConstant {
	public static final int KITKAT_LESS = 0;
	public static final int KITKAT_ABOVE = 1;
	public static final int INTENT_CROP = 2;
}
