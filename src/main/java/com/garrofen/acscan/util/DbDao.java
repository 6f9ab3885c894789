/*
 * Wraps one DbOpenhelper, built from the given Context, in a public field for callers to use.
 */
package com.garrofen.acscan.util;

import android.content.Context;

import com.garrofen.acscan.db.DbOpenhelper;

public class DbDao {
	public DbOpenhelper dbOpenHelper;
	
	public DbDao(Context context) {
		dbOpenHelper = new DbOpenhelper(context);
	}
	
}
