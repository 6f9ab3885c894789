package com.garrofen.acscan.util;

import android.content.Context;

public class DensityUtil {

	/** dp to whole pixels, rounded. */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
