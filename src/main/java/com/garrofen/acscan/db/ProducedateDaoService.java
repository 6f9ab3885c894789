/*
 * Stores expiry times by product id in the expirationdate table and finds products whose expiry
 * falls in a coming window. insertNoExit is the upsert path: it checks for a row with isexit, then
 * inserts one or, when asked, updates the existing one. insert and update can also be called
 * directly, and nothing stops insert from adding a second row for the same product. Expiry values
 * are longs compared numerically, so they must be in the same unit as the window, which the
 * ten-day arithmetic treats as milliseconds.
 */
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
	 * Only the id, name and expiry are written; the other columns stay NULL.
	 */
	public void insert(String productid, String productname, long datetime) {

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL(
				"insert into expirationdate (productInfoId,productName,EXPdate) values(?,?,?)",
				new Object[] { productid, productname, datetime });

	}

	/**
	 * Updates the expiry on every row with this product id; the product name is left unchanged.
	 */
	public void update(String productid, long datetime) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues updatedValues = new ContentValues();
		updatedValues.put("EXPdate", datetime);
		String where = "productInfoId=?";
		db.update("expirationdate", updatedValues, where,
				new String[] { productid });

	}

	/**
	 * If a row exists and update is false, nothing changes. If a row exists and update is true,
	 * only the expiry is replaced. Otherwise a new row is inserted.
	 */
	public void insertNoExit(String productid, String productname,
			long datetime, boolean update) {
		if (isexit(productid)) {
			if (update)
				update(productid, datetime);
		} else {
			insert(productid, productname, datetime);
		}

	}

	/**
	 * Existence is decided by the row count, so one or many matching rows both give true.
	 */
	public boolean isexit(String productid) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor c = db.rawQuery(
				"select * from expirationdate where productInfoId=?",
				new String[] { productid });

		boolean exists = c.getCount() > 0;
		c.close();
		return exists;
	}

	/**
	 * Removes every expiry row for each checked record's product id, all in one transaction.
	 */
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
	 * Returns 0 when the product has no row. When there are several rows, the first one the query
	 * returns is used.
	 */
	public long getExpDate(String productid) {
		long updatetime = 0;
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from expirationdate where productInfoId=?",
				new String[] { productid });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			updatetime = cursor.getLong(cursor.getColumnIndex("EXPdate"));

		} 
		cursor.close();
		return updatetime;
	}

	/**
	 * Returns products with EXPdate in the inclusive range from longtime to longtime plus ten
	 * days. For example, longtime 1000 gives the range 1000 to 864001000.
	 */
	public ArrayList<ProductInfoBase> queryDateInfos(long longtime) {
		// Ten days in milliseconds, which still fits in int before it is added to the long.
		long timedelay = longtime + 10 * 24 * 60 * 60 * 1000;

		ArrayList<ProductInfoBase> products = new ArrayList<ProductInfoBase>();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// The bounds are bound as strings, but the EXPdate column has NUMERIC affinity, so SQLite
		// converts them and compares numerically.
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
				products.add(base);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			cursor.close();
			return products;
		}
		return products;
	}

	/**
	 * Maps each product id to its expiry row. If two rows share an id, the one read later replaces
	 * the earlier in the map.
	 */
	public HashMap<String, ProductInfoBase> queryDateInfos() {
		HashMap<String, ProductInfoBase> products = new HashMap<String, ProductInfoBase>();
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
				products.put(
						cursor.getString(cursor.getColumnIndex("productInfoId")),
						base);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			cursor.close();
			return products;
		}
		return products;
	}

}
