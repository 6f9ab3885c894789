// Stand-in for the QQ sign-in SDK (not served): the user's profile, a nickname made from the openid.
package com.tencent.connect;

import android.content.Context;
import com.tencent.tauth.IUiListener;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) { this.token = token; }

	public void getUserInfo(IUiListener listener) {
		try {
			listener.onComplete(new JSONObject().put("nickname", "QQ用户" + token.openId.substring(0, 6)));
		} catch (JSONException e) {
			listener.onError(new com.tencent.tauth.UiError());
		}
	}
}
