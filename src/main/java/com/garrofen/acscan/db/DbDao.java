/*
 * Base for the DAO classes here; holds the one shared database helper.
 */
package com.garrofen.acscan.db;

import android.content.Context;

public class DbDao {

	public DbOpenhelper dbOpenHelper;

	public DbDao(Context context) {
		dbOpenHelper = DbOpenhelper.getInstance(context);
	}

}
