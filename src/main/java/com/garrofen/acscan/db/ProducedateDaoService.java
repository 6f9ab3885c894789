package com.garrofen.acscan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrofen.acscan.entity.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProducedateDaoService extends DbDao {

	public ProducedateDaoService(Context context) {
		super(context);
	}

	/**
	 * Sets only id, name and EXPdate; the other columns stay null.
	 */
	public void insert(String profucedate, String producename, long datetime) {

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL(
				"insert into expirationdate (productInfoId,productName,EXPdate) values(?,?,?)",
				new Object[] { profucedate, producename, datetime });

	}

	/**
	 * Changes EXPdate only, on every row with this product id.
	 */
	public void update(String profucedate, long datetime) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues updatedValues = new ContentValues();
		updatedValues.put("EXPdate", datetime);
		String where = "productInfoId=?";
		db.update("expirationdate", updatedValues, where,
				new String[] { profucedate });

	}

	/**
	 * Inserts when the id is absent. When it is present, EXPdate is overwritten only if update is
	 * true; otherwise the row is left as it is.
	 */
	public void insertNoExit(String profucedate, String producename,
			long datetime, boolean update) {
		if (isexit(profucedate)) {
			if (update)
				update(profucedate, datetime);
		} else {
			insert(profucedate, producename, datetime);
		}

	}

	/**
	 * True when at least one expirationdate row has this product id.
	 */
	public boolean isexit(String profucedate) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor c = db.rawQuery(
				"select * from expirationdate where productInfoId=?",
				new String[] { profucedate });

		boolean exists = c.getCount() > 0;
		c.close();
		return exists;
	}

	public void delete(List<Record> list) {

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).ischeck) {
				db.execSQL("delete from expirationdate where productInfoId=?",
						new Object[] { list.get(i).productid });
			}

		}

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Returns EXPdate of the first match, or 0 when there is none, so 0 can also mean "not found".
	 */
	public long getExpDate(String profucedate) {
		long updatetime = 0;
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from expirationdate where productInfoId=?",
				new String[] { profucedate });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			updatetime = cursor.getLong(cursor.getColumnIndex("EXPdate"));

		} 
		cursor.close();
		return updatetime;
	}

	public ArrayList<ProductInfoBase> queryDateInfos(long longtime) {
		// Ten days in milliseconds: 10*24*60*60*1000 = 864,000,000, which still fits in int before
		// it is added to the long. For example, longtime 0 gives the window 0 to 864000000.
		long timedelay = longtime + 10 * 24 * 60 * 60 * 1000;

		ArrayList<ProductInfoBase> shHashMap = new ArrayList<ProductInfoBase>();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Both bounds are inclusive. The declared type long gives EXPdate numeric affinity, so the
		// string bounds are compared as numbers.
		Cursor cursor = db
				.rawQuery(
						"select * from expirationdate where EXPdate>=? and EXPdate<=?",
						new String[] { String.valueOf(longtime),
								String.valueOf(timedelay) });
		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				ProductInfoBase base = new ProductInfoBase();
				base.productid = cursor.getString(cursor
						.getColumnIndex("productInfoId"));
				base.productname = cursor.getString(cursor
						.getColumnIndex("productName"));
				base.expdate = cursor.getLong(cursor.getColumnIndex("EXPdate"));
				shHashMap.add(base);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			cursor.close();
			return shHashMap;
		}
		return shHashMap;
	}

	/**
	 * Keyed by product id. If several rows share an id, the last one read replaces the others.
	 */
	public HashMap<String, ProductInfoBase> queryDateInfos() {
		HashMap<String, ProductInfoBase> shHashMap = new HashMap<String, ProductInfoBase>();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.query("expirationdate", null, null, null, null,
				null, null);
		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				ProductInfoBase base = new ProductInfoBase();
				base.productid = cursor.getString(cursor
						.getColumnIndex("productInfoId"));
				base.productname = cursor.getString(cursor
						.getColumnIndex("productName"));
				base.expdate = cursor.getLong(cursor.getColumnIndex("EXPdate"));
				shHashMap.put(
						cursor.getString(cursor.getColumnIndex("productInfoId")),
						base);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			cursor.close();
			return shHashMap;
		}
		return shHashMap;
	}

}
