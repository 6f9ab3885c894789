package com.garrofen.acscan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garrofen.acscan.R;
import com.garrofen.acscan.exception.CrashApplication;
import com.garrofen.acscan.util.AndroidsPrefs;

/**
 * The first-run screen. Starting marks the first run as done, then goes on as the splash does:
 * to the terms until they are accepted, then home.
 */
public class Insinfo extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insinfo);
		findViewById(R.id.insinfo_start).setOnClickListener(this);
		CrashApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		AndroidsPrefs.setIsinfo(this, 1);
		if (!LawActivity.isConfirmed(this)) {
			LawActivity.startActivity(this);
		} else {
			MainActivity.startActivity(this);
		}
	}
}
