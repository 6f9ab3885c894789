/*
 * Groups three string lists for urls and files, plus a visibility flag that starts as true.
 */
package com.garrofen.acscan.util;

import java.util.ArrayList;

public class ButtonInfos {
	public ArrayList<String> inurl = new ArrayList<String>();
	public ArrayList<String> chineseurl = new ArrayList<String>();
	public ArrayList<String> otherFile = new ArrayList<String>();
	public boolean isshow = true;
}
