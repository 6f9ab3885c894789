// Stand-in for the Weibo SDK (not served): a message to share.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public Object mediaObject;
}
