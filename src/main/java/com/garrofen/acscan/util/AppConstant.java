package com.garrofen.acscan.util;

/**
 * Three distinct codes 0, 1, 2; keep them distinct if compared against each other.
 */
public class AppConstant {
	public static final int KITKAT_LESS = 0;
	public static final int KITKAT_ABOVE = 1;
	public static final int INTENT_CROP = 2;
}
