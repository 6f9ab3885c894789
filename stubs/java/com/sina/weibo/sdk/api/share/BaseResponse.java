// Stand-in for the Weibo SDK (not served): the answer to a share.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
