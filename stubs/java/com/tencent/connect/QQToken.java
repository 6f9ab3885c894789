// Stand-in for the QQ sign-in SDK (not served): the session's token and openid.
package com.tencent.connect;

public class QQToken {
	public String accessToken, expires, openId;
}
