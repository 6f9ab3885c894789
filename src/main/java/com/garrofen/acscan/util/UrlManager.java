/*
 * Keeps URL arrays by key in one static map shared across the process, and put overwrites a key's
 * earlier array.
 */
package com.garrofen.acscan.util;

import java.util.HashMap;

public class UrlManager {

	public static HashMap<String,String[]> map = new HashMap<String, String[]>();
	
	public static void put(String key,String[] urls){
		
		map.put(key, urls);
	}
	
	public static String[] getValues(String key){
		return map.get(key);
	}
}
