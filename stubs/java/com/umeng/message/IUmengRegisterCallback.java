// Stand-in for Umeng push (not served): see PushAgent.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
