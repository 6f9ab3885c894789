// Stand-in for the QQ sign-in SDK (not served): an error report.
package com.tencent.tauth;

public class UiError {
	public String errorDetail;
}
