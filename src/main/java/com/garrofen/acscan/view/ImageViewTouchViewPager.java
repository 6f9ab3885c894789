package com.garrofen.acscan.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * The gallery's pager. A zoomed page keeps the drag for its own panning until it reaches its edge,
 * and a single tap is reported as a click on the pager.
 */
public class ImageViewTouchViewPager extends ViewPager {
	private final GestureDetector tapDetector;

	public ImageViewTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		tapDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof ImageViewTouch) {
			ImageViewTouch page = (ImageViewTouch) v;
			return page.getScale() > 1f && page.canScroll(dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
