/*
 * A list that adds a fixed-height slideshow header and stretches it while the user drags down with
 * the list at its top. Touch handling keeps the last Y position between MOVE events, grows the
 * header's layout height by half of each step, and snaps it back on release. The superclass's
 * scroll listener slot holds an internal forwarder, so setOnScrollListener only changes the target
 * it forwards to.
 */
package com.garrofen.acscan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * The result page's list. Its header is the product's slideshow; pulling the list down at its top
 * stretches the header, and letting go brings it back to its height. A scroll listener set on it
 * hears of scrolling from then on, not at once.
 */
public class PullToZoomListView extends ListView {
	private final FrameLayout headerContainer;
	private final SlideShowViewPull headerView;
	private final int headerHeight;
	/**
	 * -1 means no gesture is in progress; a MOVE that arrives without a DOWN takes its own Y as
	 * the start.
	 */
	private float lastY = -1;
	private OnScrollListener scrollListener;

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 300 dp in pixels: at density 2.0 the header is 600 px and may stretch to at most 1200
		// px.
		headerHeight = (int) (300 * getResources().getDisplayMetrics().density);
		headerContainer = new FrameLayout(context);
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		headerView = new SlideShowViewPull(context);
		headerContainer.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addHeaderView(headerContainer);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollListener != null) {
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	public SlideShowViewPull getHeaderView() {
		return headerView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0) {
				lastY = ev.getY();
			}
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
			// Stretching applies only while the header is the first row and is not scrolled off;
			// once the header is stretched, upward moves shrink it instead of scrolling the list.
			if (getFirstVisiblePosition() == 0 && headerContainer.getTop() >= 0 && (dy > 0 || lp.height > headerHeight)) {
				// Half the finger's travel is added, then clamped between one and two header
				// heights; at 600 px, a 100 px drag from 600 gives 650, and returning true keeps
				// the list from scrolling.
				lp.height = Math.max(headerHeight, Math.min(headerHeight * 2, lp.height + (int) (dy / 2)));
				headerContainer.setLayoutParams(lp);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			ViewGroup.LayoutParams back = headerContainer.getLayoutParams();
			if (back.height != headerHeight) {
				back.height = headerHeight;
				headerContainer.setLayoutParams(back);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
