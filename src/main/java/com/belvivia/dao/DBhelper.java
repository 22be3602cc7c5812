/*
 * Opens or creates the SQLite file personal.db at schema version 1 with one table, personal,
 * holding an autoincrement _id and four text columns; upgrades change nothing.
 */
package com.belvivia.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBhelper extends SQLiteOpenHelper {

	public DBhelper(Context context) {
		super(context, "personal.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table personal(_id integer primary key autoincrement, uname text, nickname text, sex text, grade text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
