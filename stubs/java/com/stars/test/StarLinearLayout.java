// Stand-in for the StarLinearLayout widget (not served): a row of stars; tapping star n selects
// the first n when the row is selectable.
package com.stars.test;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class StarLinearLayout extends LinearLayout {
	private StarLayoutParams params;
	private final Logic logic = new Logic();

	public class Logic {
		private int cur;

		public int getCurStarNum() { return cur; }

		public void setCurStarNum(int n) {
			cur = n;
			for (int i = 0; i < getChildCount(); i++) {
				((ImageView) getChildAt(i)).setImageDrawable(i < n ? params.selectedStar : params.normalStar);
			}
		}
	}

	public StarLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setStarParams(StarLayoutParams p) {
		params = p;
		removeAllViews();
		for (int i = 0; i < p.totalStarNum; i++) {
			ImageView star = new ImageView(getContext());
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.rightMargin = i < p.totalStarNum - 1 ? p.starHorizontalSpace : 0;
			final int n = i + 1;
			star.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (params.selectable) {
						logic.setCurStarNum(n);
					}
				}
			});
			addView(star, lp);
		}
		logic.setCurStarNum(p.selectedStarNum);
	}

	public Logic getLogic() { return logic; }
}
