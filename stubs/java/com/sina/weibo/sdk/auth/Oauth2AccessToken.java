// Stand-in for the Weibo SDK (not served): the access token of a sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private String token = "", uid = "", phoneNum = "";
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		// A null Bundle gives an empty, invalid token in this stub, where the Weibo SDK returns
		// null.
		if (values != null) {
			t.token = values.getString("access_token", "");
			t.uid = values.getString("uid", "");
			t.phoneNum = values.getString("phone_num", "");
			String expires = values.getString("expires_in", "0");
			t.expiresTime = System.currentTimeMillis() + Long.parseLong(expires) * 1000;
		}
		return t;
	}

	public boolean isSessionValid() {
		return !token.isEmpty() && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() { return token; }

	public String getUid() { return uid; }

	public String getPhoneNum() { return phoneNum; }

	public long getExpiresTime() { return expiresTime; }

	public void setToken(String token) { this.token = token; }

	public void setUid(String uid) { this.uid = uid; }

	public void setExpiresTime(long expiresTime) { this.expiresTime = expiresTime; }
}
