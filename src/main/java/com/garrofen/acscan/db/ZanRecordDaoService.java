/*
 * Tracks pairs of product id and an integer type, passed as isbar, in the zanRecord table. Callers
 * insert a row, delete all rows for an id and type, and read how many rows exist. A count above
 * zero means the pair is recorded.
 */
package com.garrofen.acscan.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ZanRecordDaoService extends DbDao {

	DateFormat sDateFormat = new SimpleDateFormat();

	public ZanRecordDaoService(Context context) {
		super(context);
	}

	/**
	 * Duplicates are not checked, so repeated inserts raise the count. The updatetime column stays
	 * NULL.
	 */
	public void insert(String productid,int isbar) {

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL(
				"insert into zanRecord (productInfoId,type) values(?,?)",
				new Object[] { productid,isbar });

	}

	/**
	 * Deletes every row for the pair, so one call clears any duplicates.
	 */
	public void deleteZan(String productid, int isbar) {

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL(
				"delete from zanRecord  where productInfoId =? and type=?",
				new Object[] { productid, isbar });

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

	}

	/**
	 * The type is bound as a string, and the column's INTEGER affinity converts it so the
	 * comparison is numeric.
	 */
	public int queryDateInfos(String productid, int isbar) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select * from zanRecord where productInfoId = ?  and type= ?",
						new String[] { productid, String.valueOf(isbar) });
		int count = cursor.getCount();
		cursor.close();
		return count;
	}


}
