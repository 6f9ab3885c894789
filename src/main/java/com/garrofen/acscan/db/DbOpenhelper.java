/*
 * Creates and versions the local SQLite database that every DAO in this package shares, through
 * one helper built on first use. onCreate builds all four tables for a fresh install, while
 * onUpgrade adds only the tables an older install lacks.
 */
package com.garrofen.acscan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenhelper extends SQLiteOpenHelper {

	private static String DATABASENAME = "garrofen.db";
	private static int DATABASEVERSION = 5;
	/**
	 * Process-wide helper; only the Context passed on the first getInstance call is used.
	 */
	private static DbOpenhelper mInstance = null;

	public DbOpenhelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	/**
	 * Synchronized so two threads calling this for the first time cannot build two helpers; once
	 * built, later calls return it whatever Context they pass.
	 */
	public static synchronized DbOpenhelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DbOpenhelper(context);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// The declared types long and String are not SQLite type names, so under SQLite's affinity
		// rules those columns get NUMERIC affinity.
		db.execSQL("CREATE Table expirationdate (productInfoId varchar(50),productName varchar(500), EXPdate long,remark varchar(50),imagename varchar(50),updatetime long,localname varchar(100))");
		db.execSQL("CREATE Table message (productInfoId varchar(50),type INTEGER,productName varchar(500),productInfo TEXT, EXPdate long,remark varchar(50),imagename varchar(50),updatetime long,localname varchar(100))");
		db.execSQL("CREATE Table record (id integer primary key autoincrement ,productInfoId varchar(50),type INTEGER,productName varchar(500),productInfo TEXT,baseinfo TEXT, EXPdate long,remark varchar(50),imagename varchar(50),updatetime long,createtime String,localname varchar(100),state INTEGER)");
		db.execSQL("CREATE Table zanRecord (id integer primary key autoincrement ,productInfoId varchar(50),type INTEGER,updatetime long)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// From version 1 or 2 both record and zanRecord are created; from 3 or 4 only zanRecord.
		// The message and expirationdate tables are never created here.
		if (oldVersion <= 2)
			db.execSQL("CREATE Table record (id integer primary key autoincrement ,productInfoId varchar(50),type INTEGER,productName varchar(500),productInfo TEXT,baseinfo TEXT, EXPdate long,remark varchar(50),imagename varchar(50),updatetime long,createtime String,localname varchar(100),state INTEGER)");
		if (oldVersion <= 4) {
			db.execSQL("CREATE Table zanRecord (id integer primary key autoincrement ,productInfoId varchar(50),type INTEGER,updatetime long)");
		}
	}
}
