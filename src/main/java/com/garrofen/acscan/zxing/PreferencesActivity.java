/*
 * Shows the settings defined in the preferences XML resource; KEY_VIBRATE names the entry whose
 * stored value CaptureActivity reads, treating an unset value as true.
 */
package com.garrofen.acscan.zxing;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.garrofen.acscan.R;

/**
 * The scanner's settings, read by CaptureActivity.
 */
public class PreferencesActivity extends PreferenceActivity {

	public static final String KEY_VIBRATE = "preferences_vibrate";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
