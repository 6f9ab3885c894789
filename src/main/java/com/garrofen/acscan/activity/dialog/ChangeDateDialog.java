/*
 * Callers set the date and, optionally, the product id and the listener. onCreate runs on the
 * first show() and copies the stored date into the picker, so setDate must come before that first
 * show. Confirming turns the picker's 0-based month back into 1 to 12 and passes year, month and
 * day as strings. Either button dismisses the dialog.
 */
package com.garrofen.acscan.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.garrofen.acscan.R;

/**
 * Picks a product's expiry date. The date is given and handed back with months 1 to 12; the
 * listener may be set after show(), it is read when the date is confirmed.
 */
public class ChangeDateDialog extends Dialog implements View.OnClickListener {

	public interface OnDateListener {
		void onClick(String year, String month, String day);
	}

	private int year, month, day;
	private String productid;
	private OnDateListener dateListener;
	private DatePicker picker;

	public ChangeDateDialog(Context context) {
		super(context, R.style.ShareDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_changedate);
		picker = (DatePicker) findViewById(R.id.datepicker);
		// DatePicker months are 0-based. For example, setDate with month 3 puts index 2 in the
		// picker, which is the third month, and getMonth() + 1 turns it back into 3.
		picker.updateDate(year, month - 1, day);
		findViewById(R.id.btn_changedate_sure).setOnClickListener(this);
		findViewById(R.id.btn_changedate_cancel).setOnClickListener(this);
	}

	public void setDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public void setDateListener(OnDateListener listener) {
		this.dateListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, confirming only closes the dialog, just as cancel does.
		if (v.getId() == R.id.btn_changedate_sure && dateListener != null) {
			dateListener.onClick(String.valueOf(picker.getYear()), String.valueOf(picker.getMonth() + 1),
					String.valueOf(picker.getDayOfMonth()));
		}
		dismiss();
	}
}
