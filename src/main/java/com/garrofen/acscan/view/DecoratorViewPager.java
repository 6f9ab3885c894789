/*
 * A pager that stops up to three registered parent views from intercepting touch events for as
 * long as a gesture lasts. It also feeds every event to a gesture detector that reports single
 * taps to the listener given to setOn. The parents are set separately, and any left null is
 * skipped.
 */
package com.garrofen.acscan.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * The header slideshow's pager inside the result list: while it is touched its parent, grandparent
 * and great-grandparent may not take the swipe, and a single tap is reported through setOn.
 */
public class DecoratorViewPager extends ViewPager {
	private ViewGroup nestedpParent, firestparent, secondparent;
	private viewPagerClickListener clickListener;
	private final GestureDetector tapDetector;

	public DecoratorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (clickListener != null) {
					clickListener.onclick(DecoratorViewPager.this);
				}
				return true;
			}
		});
	}

	public void setNestedpParent(ViewGroup parent) {
		nestedpParent = parent;
	}

	public void setFirestparent(ViewGroup parent) {
		firestparent = parent;
	}

	public void setSecondparent(ViewGroup parent) {
		secondparent = parent;
	}

	public void setOn(viewPagerClickListener listener) {
		clickListener = listener;
	}

	private void disallowParents(boolean disallow) {
		for (ViewGroup parent : new ViewGroup[] { nestedpParent, firestparent, secondparent }) {
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(disallow);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Every event except UP and CANCEL asserts the block again, so a parent can intercept
		// again only once the finger lifts or the gesture is cancelled.
		disallowParents(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
		// The detector sees each event before the pager handles it, so a tap is reported even when
		// paging consumes the event.
		tapDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
