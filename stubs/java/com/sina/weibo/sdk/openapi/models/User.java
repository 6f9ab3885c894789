// Stand-in for the Weibo SDK (not served): a user of the open API.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

public class User {
	public String id, screen_name;

	public static User parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			User u = new User();
			u.id = o.optString("id");
			u.screen_name = o.optString("screen_name");
			return u;
		} catch (Exception e) {
			return null;
		}
	}
}
