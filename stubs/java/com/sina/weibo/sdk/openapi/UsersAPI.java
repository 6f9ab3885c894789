// Stand-in for the Weibo SDK (not served): the user lookup answers with a screen name made from the uid.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
	public UsersAPI(Context context, String appKey, Oauth2AccessToken token) { }

	public void show(long uid, RequestListener listener) {
		listener.onComplete("{\"id\":" + uid + ",\"screen_name\":\"微博用户" + uid + "\"}");
	}
}
