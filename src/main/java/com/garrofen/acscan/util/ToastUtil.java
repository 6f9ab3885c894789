package com.garrofen.acscan.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * time goes straight to makeText as the duration, such as Toast.LENGTH_SHORT. The toast is
	 * centered with no offset.
	 */
	public static void showToastCenter(Context context, String cl, int time) {
		Toast toast = Toast.makeText(context, cl, time);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
