/*
 * Shows the legal text from the law.txt asset and records whether the user accepted it. In normal
 * mode, OK stores a true flag in the SHARE_APP_PREF preferences and moves on to MainActivity, and
 * Cancel just closes. With the "justDisplay" extra both buttons are hidden, so the text is
 * read-only. isConfirmed lets other screens check the stored flag, which reads false until OK has
 * been pressed.
 */
package com.garrofen.acscan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.garrofen.acscan.R;
import com.garrofen.acscan.exception.CrashApplication;

import java.io.IOException;
import java.io.InputStream;

public class LawActivity extends Activity implements View.OnClickListener {

	private TextView contentTextView;
	private Button okButton;
	private Button cancelButton;
	private boolean justDisplay;
	private static final String SHARE_APP_PREF = "SHARE_APP_PREF";
	private static final String USER_CONFIRMED_KEY = "UserConfirmed";

	/**
	 * Opens the screen without a transition animation and finishes the caller, so back does not
	 * return to it.
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent(activity, LawActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Opens the read-only mode with the default animation and finishes the caller.
	 */
	public static void startActivityJustDisplay(Activity activity) {
		Intent intent = new Intent(activity, LawActivity.class);
		intent.putExtra("justDisplay", true);
		activity.startActivity(intent);
		activity.finish();
	}

	public static boolean isConfirmed(Context context) {

		boolean isConfirmed = context.getSharedPreferences(SHARE_APP_PREF,
				Context.MODE_PRIVATE).getBoolean(USER_CONFIRMED_KEY, false);
		return isConfirmed;
	}

	/**
	 * commit writes synchronously, so the flag is stored before MainActivity is started.
	 */
	private void setConfirmed() {
		SharedPreferences setting = getSharedPreferences(SHARE_APP_PREF,
				MODE_PRIVATE);
		setting.edit().putBoolean(USER_CONFIRMED_KEY, true).commit();
	}

	/**
	 * Does a single read into a 16 KB buffer, so only the bytes that one read returns are decoded
	 * as UTF-8; text beyond 16384 bytes would be cut off. Windows line endings become \n. An
	 * IOException yields null, which setText shows as empty text.
	 */
	private String readTextFile(InputStream inputStream) {
		byte[] buf = new byte[16384];
		String s = null;
		try {
			int len = inputStream.read(buf);

			s = new String(buf, 0, len, "UTF-8");
			s = s.replace("\r\n", "\n");
		} catch (IOException e) {
		}
		return s;
	}

	private void initText() {
		AssetManager assetManager = getAssets();
		InputStream is = null;
		try {
			 is = assetManager.open("law.txt");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String conHelp = readTextFile(is);
		contentTextView.setText(conHelp);
	}

	private void initWidget() {
		okButton = (Button) findViewById(R.id.okButton);
		okButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);
		contentTextView = (TextView) findViewById(R.id.contentTextView);
		// Read-only mode hides both buttons, leaving the back control as the way out.
		if (justDisplay) {

			okButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
		}
		initText();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law);
		justDisplay = getIntent().getBooleanExtra("justDisplay", false);
		initWidget();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 CrashApplication.getInstance().addActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okButton:
			setConfirmed();
			MainActivity.startActivity(this);
			break;
		case R.id.cancelButton:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, in either mode, goes to the default handling.
		if (justDisplay) {
			if (keyCode != KeyEvent.KEYCODE_BACK) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LawActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	/**
	 * Ends the Umeng page started in onResume under the same name.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LawActivity");
		MobclickAgent.onPause(this);
	}
}
