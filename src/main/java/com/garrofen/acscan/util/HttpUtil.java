package com.garrofen.acscan.util;

import org.json.JSONObject;

/**
 * Reads a field of a server answer without throwing: a missing or null field gives "", 0 or false.
 */
public class HttpUtil {

	public static String safeGetJsonString(JSONObject json, String key) {
		return json.isNull(key) ? "" : json.optString(key, "");
	}

	public static int safeGetJsonInt(JSONObject json, String key) {
		return json.optInt(key, 0);
	}

	public static boolean safeGetJsonBool(JSONObject json, String key) {
		return json.optBoolean(key, false);
	}
}
