/*
 * Holds a list of url strings with one description text.
 */
package com.garrofen.acscan.util;

import java.util.ArrayList;

public class ButtonInfo {
	public ArrayList<String> url = new ArrayList<String>();
	public String desc;
}
