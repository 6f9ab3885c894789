// Stand-in for the StarLinearLayout widget (not served): what the star row shows.
package com.stars.test;

import android.graphics.drawable.Drawable;

public class StarLayoutParams {
	Drawable normalStar, selectedStar;
	boolean selectable;
	int selectedStarNum, totalStarNum, starHorizontalSpace;

	public StarLayoutParams setNormalStar(Drawable d) { normalStar = d; return this; }

	public StarLayoutParams setSelectedStar(Drawable d) { selectedStar = d; return this; }

	public StarLayoutParams setSelectable(boolean b) { selectable = b; return this; }

	public StarLayoutParams setSelectedStarNum(int n) { selectedStarNum = n; return this; }

	public StarLayoutParams setTotalStarNum(int n) { totalStarNum = n; return this; }

	public StarLayoutParams setStarHorizontalSpace(int px) { starHorizontalSpace = px; return this; }
}
