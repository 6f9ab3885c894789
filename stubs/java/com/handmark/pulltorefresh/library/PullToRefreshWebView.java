// Stand-in for the PullToRefresh library's WebView holder (not served), in the modified form the
// app calls: it holds a WebView, reloads it when pulled down at the top, and keeps the address that
// last failed (setFailurl) so that a pull retries that address.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class PullToRefreshWebView extends FrameLayout {
	private static String failurl = "";
	private final WebView webView;
	private float downY;

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public static void setFailurl(String url) {
		failurl = url == null ? "" : url;
	}

	public WebView getRefreshableView() {
		return webView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && webView.getScrollY() == 0
				&& ev.getY() - downY > getHeight() / 4f) {
			if (failurl.length() > 0) {
				webView.loadUrl(failurl);
			} else {
				webView.reload();
			}
		}
		return false;
	}
}
