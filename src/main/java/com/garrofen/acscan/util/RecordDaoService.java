/*
 * Saves scan records to the SQLite table scanrecord and reads them all back, using dbOpenHelper
 * from DbDao. The constructor creates the table when it is absent, so insert and queryBaseInfos
 * work on a fresh database.
 */
package com.garrofen.acscan.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrofen.acscan.entity.Record;

public class RecordDaoService extends DbDao {

	public RecordDaoService(Context context) {
		super(context);
		dbOpenHelper.getWritableDatabase().execSQL(
				"CREATE TABLE IF NOT EXISTS scanrecord (typeid INTEGER, info TEXT, code varchar(50), content TEXT, scantime long)");
	}

	public void insert(Record record){
		SQLiteDatabase sqliteDatabase = dbOpenHelper.getWritableDatabase();
		// Columns map from record fields as typeid=type, info=baseinfo, code=productid,
		// content=content and scantime=updatetime. queryBaseInfos reads them back the same way.
		sqliteDatabase.execSQL("insert into scanrecord (typeid,info ,code,content,scantime) values(?,?,?,?,?)",
				new Object[]{record.type,record.baseinfo,record.productid,record.content,record.updatetime});
	}
	  public Record[] queryBaseInfos()
	    {
	        SQLiteDatabase sqliteDatabase = dbOpenHelper.getWritableDatabase();
	         // There is no selection or ordering, so every row comes back in the order SQLite
	         // returns it.
	         Cursor cursor = sqliteDatabase.query("scanrecord", null, null, null, null, null, null);
	        int nCount = cursor.getCount();
	        Record[] records = new Record[nCount];
	        if(nCount>0){
	        	       cursor.moveToFirst();
	        	        for (int i = 0; i < nCount; i++)
	        	        {
	        	        	Record record = new Record();
	        	        	       record.type = cursor.getInt(cursor.getColumnIndex("typeid"));
	        	        	        record.baseinfo = cursor.getString(cursor.getColumnIndex("info"));
	        	        	        record.content = cursor.getString(cursor.getColumnIndex("content"));
	        	        	       record.updatetime = cursor.getLong(cursor.getColumnIndex("scantime"));
	        	        	       record.productid = cursor.getString(cursor.getColumnIndex("code"));
	        	        	        records[i] = record;
	        	        	        cursor.moveToNext();
	        	        }
	        	      cursor.close();
	        }
	        else{
	    	// An empty table yields a zero-length array, never null.
	    	cursor.close();
	        records = new Record[0];
	        }
	         return records;
	    }
}
