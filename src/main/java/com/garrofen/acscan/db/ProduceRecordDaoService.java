/*
 * Stores scan records in the record table and reads them back for one user. Each inserted row
 * carries the product's JSON info, its base info, the user name in localname and the record's date
 * string in createtime. Removal is soft: it sets state to 1, so the active-list query filters on
 * state 0 and the full-history query does not. Both queries also include rows whose localname is
 * empty, and both return rows newest first.
 */
package com.garrofen.acscan.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrofen.acscan.entity.Record;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ProduceRecordDaoService extends DbDao {

	DateFormat sDateFormat = new SimpleDateFormat();

	public ProduceRecordDaoService(Context context) {
		super(context);
	}

	/**
	 * The id is assigned by autoincrement, and remark stays NULL until updateProduInfo sets it.
	 * The EXPdate, remark and imagename columns are not written here.
	 */
	public void insert(Record info) {

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL(
				"insert into record (productInfoId,type,productName,productInfo,baseinfo,updatetime,localname,createtime,state) values(?,?,?,?,?,?,?,?,?)",
				new Object[] { info.productid, info.type, info.productname,
						info.json, info.baseinfo, info.updatetime,
						info.username, info.date, info.state });

	}

	/**
	 * No explicit transaction is used, so each insert commits on its own and a failure partway
	 * leaves the earlier rows stored.
	 */
	public void insertList(List<Record> infos) {

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		for (int i = 0; i < infos.size(); i++) {

			Record info = infos.get(i);
			db.execSQL(
					"insert into record (productInfoId,type,productName,productInfo,baseinfo,updatetime,localname,createtime,state) values(?,?,?,?,?,?,?,?,?)",
					new Object[] { info.productid, info.type,
							info.productname, info.json, info.baseinfo,
							info.updatetime, info.username, info.date,
							info.state });

		}

	}

	/**
	 * Soft-deletes each checked record by setting state to 1. info.id must be the row's primary
	 * key as read back by the queries.
	 */
	public void deleteList(List<Record> infos) {

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		// Counts the checked records; the count is only printed.
		int z = 0;
		for (int i = 0; i < infos.size(); i++) {

			Record info = infos.get(i);
			if (info.ischeck) {
				z++;
				db.execSQL("update record set state = 1  where id =?",
						new Object[] { info.id });

			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		System.out.println("z=" + z);

	}

	/**
	 * userString must not be null, since it is trimmed before binding.
	 */
	public ArrayList<Record> queryDateInfos(String userString) {
		ArrayList<Record> records = new ArrayList<Record>();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Matching localname='' also includes rows saved without a user name; rows whose localname
		// is NULL match neither condition.
		Cursor cursor = db
				.rawQuery(
						"select * from record where (localname = ? or localname='') and state=0 order by updatetime desc",
						new String[] { userString.trim() });
		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToFirst();

			for (int i = 0; i < count; i++) {

				Record base = new Record();
				base.id = cursor.getInt(cursor.getColumnIndex("id"));
				base.productid = cursor.getString(cursor
						.getColumnIndex("productInfoId"));
				base.productname = cursor.getString(cursor
						.getColumnIndex("productName"));
				base.baseinfo = cursor.getString(cursor
						.getColumnIndex("baseinfo"));
				base.json = cursor.getString(cursor
						.getColumnIndex("productInfo"));
				base.updatetime = cursor.getLong(cursor
						.getColumnIndex("updatetime"));
				base.date = cursor.getString(cursor.getColumnIndex("createtime"));
				base.username = cursor.getString(cursor
						.getColumnIndex("localname"));
				// remark reads back as NULL unless updateProduInfo has set it to '1'.
				base.remark = cursor.getString(cursor.getColumnIndex("remark"));
				base.type = cursor.getInt(cursor.getColumnIndex("type"));
				records.add(base);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			return records;
		}
		return records;
	}

	/**
	 * Sets remark to '1' on every record of this product, across all users and both states.
	 */
	public void updateProduInfo(String productid) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		db.execSQL("update record set remark = '1'  where productInfoId =?",
				new Object[] { productid });

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

	}

	/**
	 * Same mapping as queryDateInfos but without the state filter, so soft-deleted rows are
	 * included. Because state is not copied into Record, callers cannot tell which rows are
	 * deleted.
	 */
	public ArrayList<Record> queryAllDateInfos(String userString) {
		ArrayList<Record> records = new ArrayList<Record>();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select * from record where (localname = ? or localname='') order by updatetime desc",
						new String[] { userString.trim() });
		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToFirst();

			for (int i = 0; i < count; i++) {

				Record base = new Record();
				base.id = cursor.getInt(cursor.getColumnIndex("id"));
				base.productid = cursor.getString(cursor
						.getColumnIndex("productInfoId"));
				base.productname = cursor.getString(cursor
						.getColumnIndex("productName"));
				base.baseinfo = cursor.getString(cursor
						.getColumnIndex("baseinfo"));
				base.json = cursor.getString(cursor
						.getColumnIndex("productInfo"));
				base.updatetime = cursor.getLong(cursor
						.getColumnIndex("updatetime"));
				base.date = cursor.getString(cursor.getColumnIndex("createtime"));
				base.username = cursor.getString(cursor
						.getColumnIndex("localname"));
				base.remark = cursor.getString(cursor.getColumnIndex("remark"));
				base.type = cursor.getInt(cursor.getColumnIndex("type"));
				records.add(base);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			return records;
		}
		return records;
	}

}
