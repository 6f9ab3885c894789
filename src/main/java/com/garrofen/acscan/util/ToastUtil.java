package com.garrofen.acscan.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * A toast of the given duration, such as Toast.LENGTH_SHORT, centered with no offset.
	 */
	public static void showToastCenter(Context context, String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
