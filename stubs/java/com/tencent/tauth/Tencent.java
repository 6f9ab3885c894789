// Stand-in for the QQ sign-in SDK (not served): QQ can't be reached here, so a login completes at
// once with a token made on the spot and an openid that stays the same for this install.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.tencent.connect.QQToken;
import java.util.UUID;
import org.json.JSONObject;

public class Tencent {
	private final QQToken token = new QQToken();
	private final SharedPreferences prefs;

	private Tencent(Context context) {
		prefs = context.getSharedPreferences("qq_stand_in", Context.MODE_PRIVATE);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(context.getApplicationContext());
	}

	public boolean isSessionValid() { return token.accessToken != null; }

	public void login(Activity activity, String scope, IUiListener listener) {
		String openid = prefs.getString("openid", null);
		if (openid == null) {
			openid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			prefs.edit().putString("openid", openid).commit();
		}
		try {
			listener.onComplete(new JSONObject().put("access_token", UUID.randomUUID().toString())
					.put("expires_in", "7776000").put("openid", openid));
		} catch (Exception e) {
			listener.onError(new UiError());
		}
	}

	public void logout(Context context) {
		token.accessToken = null;
	}

	public QQToken getQQToken() { return token; }

	public void setAccessToken(String accessToken, String expires) {
		token.accessToken = accessToken;
		token.expires = expires;
	}

	public void setOpenId(String openId) { token.openId = openId; }

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
