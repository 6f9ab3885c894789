package com.garrofen.acscan.view;

import android.content.Context;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * A gallery page: an image that zooms on pinch and double tap.
 */
public class ZoomImageView extends ImageViewTouch {

	public ZoomImageView(Context context) {
		super(context, null);
	}
}
