package com.garrofen.acscan.util;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Maps a server answer onto a holder by field name (Result, FailInfo, Data, listdata, ...).
 * Gson reads leniently, so single-quoted answers map too.
 */
public class JsonUtils {
	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}

	/** A value as a quoted, escaped JSON string, URL-encoded for a "json=" form body. */
	public static String formText(Object value) {
		return URLEncoder.encode(JSONObject.quote(String.valueOf(value)));
	}
}
