/*
 * Holds at most one result dialog at a time in a static field, so showing a new one first
 * dismisses the old one; mobile-number checks and toasts posted from any thread sit beside it.
 */
package com.garrofen.acscan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Small helpers of the sign-in and sign-up screens.
 */
public class Util {
	private static Dialog dialog;

	/** A mainland mobile number: 11 digits starting with 1 and 3 to 9. */
	public static boolean isMobile(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}

	public static void showResultDialog(Context context, String msg, String title) {
		// Closing the previous dialog before replacing the field keeps an earlier one from staying
		// on screen untracked.
		dismissDialog();
		dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setNegativeButton("知道了", null).create();
		dialog.show();
	}

	public static void toastMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
