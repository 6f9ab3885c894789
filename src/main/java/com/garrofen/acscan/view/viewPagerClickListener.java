/*
 * Callback interface for clicks on a page of the pager.
 */
package com.garrofen.acscan.view;

import android.view.View;

public interface viewPagerClickListener {
	  public abstract void onclick(View v);		

}
