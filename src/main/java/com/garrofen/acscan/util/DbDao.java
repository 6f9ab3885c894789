package com.garrofen.acscan.util;

import android.content.Context;

/**
 * Each DbDao builds its own DbOpenhelper instead of sharing one.
 */
public class DbDao {
	public DbOpenhelper dbOpenHelper;
	
	public DbDao(Context context) {
		dbOpenHelper = new DbOpenhelper(context);
	}
	
}
