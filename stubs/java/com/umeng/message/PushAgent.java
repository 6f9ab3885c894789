// Stand-in for Umeng push (not served): registering gives this install a stable id kept in its own
// preferences; no message ever arrives.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;

public class PushAgent {
	private final SharedPreferences prefs;

	private PushAgent(Context context) {
		prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
	}

	public static PushAgent getInstance(Context context) {
		return new PushAgent(context.getApplicationContext());
	}

	public void onAppStart() { }

	public void enable(IUmengRegisterCallback callback) {
		if (getRegistrationId().isEmpty()) {
			prefs.edit().putString("id", UUID.randomUUID().toString().replace("-", "")).commit();
		}
		callback.onRegistered(getRegistrationId());
	}

	public String getRegistrationId() {
		return prefs.getString("id", "");
	}
}
