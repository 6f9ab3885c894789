package com.garrofen.acscan.util;

import com.google.gson.Gson;

/**
 * Maps a server answer onto a holder by field name (Result, FailInfo, Data, listdata, ...).
 * Gson reads leniently, so single-quoted answers map too.
 */
public class JsonUtils {
	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}
}
