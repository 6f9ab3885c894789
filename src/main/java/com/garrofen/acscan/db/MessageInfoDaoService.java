/*
 * Reads and writes the message table, where each row holds a product's name, info text, expiry
 * time and a read flag in its type column, with 1 meaning read. Rows are inserted singly or in a
 * batch and stamped with the current time. They are marked read by product or all at once, and
 * deleted in batches chosen by an ischeck flag on the objects passed in. Both queries return rows
 * newest first by updatetime, and getCount counts the rows not yet read. The three batch methods
 * close the database after committing.
 */
package com.garrofen.acscan.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrofen.acscan.entity.Record;

import java.util.ArrayList;
import java.util.List;

public class MessageInfoDaoService extends DbDao {

	public MessageInfoDaoService(Context context) {
		super(context);
	}

	/**
	 * The type comes from the object, imgeurl is stored in the localname column, and updatetime is
	 * always the current time rather than a value from the object.
	 */
	public void insert(MessageInfoBase base) {

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL(
				"insert into message (productInfoId,type,productName,productInfo,EXPdate,remark,localname,updatetime) values(?,?,?,?,?,?,?,?)",
				new Object[] { base.getProductid(), base.getType(),
						base.getProductname(), base.getProductinfo(),
						base.getExpdate(), base.getRemark(), base.imgeurl,
						System.currentTimeMillis() });
		System.out.println("插入数据库操作.......................");
	}

	// type=0 为未读
	public void update(String productid) {
		// Every row with this product id is marked read, including repeated rows for the same
		// product.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("update message set type=1 where productInfoId=?",
				new Object[] { productid });

	}

	/**
	 * Marks every message read; the empty argument array matches the statement's lack of
	 * placeholders.
	 */
	public void updateState() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("update message set type=1", new Object[] {});

	}

	/**
	 * Deletes only rows that are checked and still unread (type 0). It matches on product id and
	 * updatetime together, so with two rows for product A stamped 100 and 200, an object carrying
	 * updatetime 200 removes only the second.
	 */
	public void updateStates(ArrayList<MessageInfoBase> list) {

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// All deletes run in one transaction, so they commit together.
		db.beginTransaction();
		for (int i = 0; i < list.size(); i++) {

			if (list.get(i).ischeck && list.get(i).getType() == 0) {
				db.execSQL(
						"delete  from  message where productInfoId= ? and  updatetime= ?",
						new Object[] { list.get(i).productid,
								list.get(i).updatetime });

			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

	}

	/**
	 * Each row calls currentTimeMillis on its own. Rows for the same product inserted within one
	 * millisecond therefore share an updatetime, and updateStates will then delete them together.
	 */
	public void insertList(ArrayList<MessageInfoBase> list) {

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();

		for (int i = 0; i < list.size(); i++) {
			MessageInfoBase base = list.get(i);
			db.execSQL(
					"insert into message (productInfoId,type,productName,productInfo,EXPdate,remark,localname,updatetime) values(?,?,?,?,?,?,?,?)",
					new Object[] { base.getProductid(), base.getType(),
							base.getProductname(), base.getProductinfo(),
							base.getExpdate(), base.getRemark(), base.imgeurl,
							System.currentTimeMillis() });
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Removes every message row for each checked record's product id, whatever its read state or
	 * time.
	 */
	public void updateStatesProduct(List<Record> list) {

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		for (int i = 0; i < list.size(); i++) {

			if (list.get(i).ischeck) {
				db.execSQL("delete  from  message where productInfoId= ? ",
						new Object[] { list.get(i).productid });

			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

	}

	/**
	 * Returns all messages newest first. The type and remark columns are not copied into the
	 * returned objects.
	 */
	public ArrayList<MessageInfoBase> queryDateInfos() {
		ArrayList<MessageInfoBase> messages = new ArrayList<MessageInfoBase>();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(
				"select * from message order by updatetime desc",
				new String[] {});

		// With no rows the cursor is closed and an empty list is returned.
		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				MessageInfoBase base = new MessageInfoBase();
				base.productid = cursor.getString(cursor
						.getColumnIndex("productInfoId"));
				base.productname = cursor.getString(cursor
						.getColumnIndex("productName"));
				base.productinfo = cursor.getString(cursor
						.getColumnIndex("productInfo"));
				base.imgeurl = cursor.getString(cursor
						.getColumnIndex("localname"));
				base.expdate = cursor.getLong(cursor.getColumnIndex("EXPdate"));
				base.updatetime = cursor.getLong(cursor
						.getColumnIndex("updatetime"));
				messages.add(base);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			cursor.close();
			return messages;
		}
		return messages;
	}

	/**
	 * Filters on product id rather than on a time, and returns the rows newest first.
	 */
	public ArrayList<MessageInfoBase> queryDateByTime(String productid) {
		ArrayList<MessageInfoBase> messages = new ArrayList<MessageInfoBase>();
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from message  where productInfoId = ? order by updatetime desc",
				new String[] { productid });

		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				MessageInfoBase base = new MessageInfoBase();
				base.productid = cursor.getString(cursor
						.getColumnIndex("productInfoId"));
				base.productname = cursor.getString(cursor
						.getColumnIndex("productName"));
				base.productinfo = cursor.getString(cursor
						.getColumnIndex("productInfo"));
				base.imgeurl = cursor.getString(cursor
						.getColumnIndex("localname"));
				base.expdate = cursor.getLong(cursor.getColumnIndex("EXPdate"));
				base.updatetime = cursor.getLong(cursor
						.getColumnIndex("updatetime"));
				messages.add(base);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			cursor.close();
			return messages;
		}
		return messages;
	}

	/**
	 * Rows whose type is NULL are not counted, because NULL != 1 is not true in SQL.
	 */
	public int getCount() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from message where type!=1",
				new String[] {});

		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
