/*
 * Entry screen that routes the user at once: to Insinfo while the stored info flag is 0, otherwise
 * to the law screen until it is confirmed, and then to the main screen. Routing is tried in
 * onCreate and again from a zero-delay post in onResume. A back or home key press sets a flag that
 * stops any later routing.
 */
package com.garrofen.acscan.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.garrofen.acscan.util.AndroidsPrefs;

/**
 * Splash screen of application
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SplashActivity extends BaseActivity {

	/**
	 * Delay in milliseconds for the posted routing; 0 runs it as soon as the main thread's queue
	 * reaches it.
	 */
	private final static int SPLASH_SECOND = 0;

	private boolean mStopFlag;

	private Runnable mGotoMain = new Runnable() {
		@Override
		public void run() {
			gotoMain();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gotoMain();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Splash");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Splash");
		MobclickAgent.onResume(this);
		// Posted on each resume, so routing is tried again when the screen returns unless the stop
		// flag is set.
		new Handler().postDelayed(mGotoMain, SPLASH_SECOND);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			// Once the flag is set, gotoMain does nothing, so a pending posted run is ignored.
			mStopFlag = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void gotoMain() {
		if (!mStopFlag) {

			// An unset preference reads as 0, which sends the user to Insinfo and finishes the
			// splash.
			int info = AndroidsPrefs.getIsinfo(SplashActivity.this, 0);

			if (info == 0) {

				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, Insinfo.class);
				startActivity(intent);
				finish();
			} else {
				if (!LawActivity.isConfirmed(this)) {
					LawActivity.startActivity(SplashActivity.this);
				} else {
					MainActivity.startActivity(SplashActivity.this);
				}
			}
		}
	}
}
