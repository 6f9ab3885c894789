// Stand-in for the Weibo SDK (not served): Weibo can't be reached here, so authorizing completes at
// once with a token made on the spot and a numeric uid that stays the same for this install.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import java.util.Random;
import java.util.UUID;

public class SsoHandler {
	private final SharedPreferences prefs;

	public SsoHandler(Activity activity, AuthInfo info) {
		prefs = activity.getSharedPreferences("weibo_stand_in", Context.MODE_PRIVATE);
	}

	public void authorize(WeiboAuthListener listener) {
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE));
			prefs.edit().putString("uid", uid).commit();
		}
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "157679999");
		values.putString("uid", uid);
		listener.onComplete(values);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) { }
}
