package com.garrofen.acscan.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * A page of the result page's header slideshow.
 */
public class SliImageView extends ImageView {

	public SliImageView(Context context) {
		super(context);
	}
}
