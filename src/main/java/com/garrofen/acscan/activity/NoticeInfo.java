/*
 * Builds one block of text from the notice. The date comes first, if there is one, as
 * year-month-day hours:minutes. Then the facname, info, reason, phone and remark fields follow,
 * each on its own line.
 */
package com.garrofen.acscan.activity;

import java.text.SimpleDateFormat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrofen.acscan.R;
import com.garrofen.acscan.entity.Notice;
import com.garrofen.acscan.exception.CrashApplication;

/**
 * Shows the notice handed over as extra "message".
 */
public class NoticeInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textview);
		// A Notice must be passed as "message"; its fields are read below without a null check.
		Notice notice = (Notice) getIntent().getSerializableExtra("message");
		((TextView) findViewById(R.id.title)).setText(notice.title);
		StringBuilder text = new StringBuilder();
		if (notice.date != null) {
			text.append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(notice.date)).append('\n');
		}
		// Null and empty fields are both skipped. For example, a notice with only info and phone
		// set gives the date line and then those two lines.
		for (String line : new String[] { notice.facname, notice.info, notice.reason, notice.phone, notice.remark }) {
			if (line != null && line.length() > 0) {
				text.append(line).append('\n');
			}
		}
		((TextView) findViewById(R.id.webkit)).setText(text);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The product page fades the shared title-bar colour; this screen's bar is opaque.
		findViewById(R.id.resultLayout).getBackground().setAlpha(255);
		CrashApplication.getInstance().addActivity(this);
	}
}
