package com.garrofen.acscan.activity;

import android.content.Intent;

/**
 * A page opened from the result page, which finishes itself first: its starter hands over the
 * result page's whole state, and leaving this page opens the result page again with it, marked as
 * come back (isback), so that its start-up prompts don't show again.
 */
public class BrowserInsActivity extends BrowserNewZiXuanActivity {

	@Override
	public void finish() {
		Intent result = new Intent(this, ResultActivity.class);
		result.putExtras(getIntent());
		result.removeExtra("url");
		result.removeExtra("name");
		result.putExtra("isback", true);
		startActivity(result);
		super.finish();
	}
}
