/*
 * Wraps a "personal" SQLite table reached through DBhelper. add inserts one column value as a new
 * row, selectAll reads every row into maps keyed by column name, and update changes one column of
 * the row with a given _id. Each method opens its own database handle from the helper and closes
 * it at the end, so calls share no open connection; the sql field holds the statement picked by
 * the latest add or update.
 */
package com.belvivia.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMethod {
	private Context context;
	private DBhelper dBhelper;
	private SQLiteDatabase database;
	private String sql;

	public MyMethod(Context context) {
		this.context = context;
		dBhelper = new DBhelper(context);
	}

	// 增加数据
	public void add(String values, String key) {
		database = dBhelper.getWritableDatabase();
		// The key only picks the column name; the value is always bound to the ? placeholder
		// rather than written into the SQL text.
		if (key.equals("uname")) {
			sql = "insert into personal(uname) values (?)";
		} else if (key.equals("sex")) {
			sql = "insert into personal(sex) values (?)";
		} else if (key.equals("nickname")) {
			sql = "insert into personal (nickname) values(?)";
		} else if (key.equals("grade")) {
			sql = "insert into personal (grade) values (?)";
		}
		database.execSQL(sql, new Object[] { values });
		database.close();
	}

	// 查询数据
	public List<Map<String, Object>> selectAll() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		database = dBhelper.getReadableDatabase();
		String sql = "select * from personal";
		Cursor cursor = database.rawQuery(sql, null);
		Map<String, Object> map = null;
		// Each row becomes a fresh map with the five column entries; an empty table gives an empty
		// list, not null.
		while (cursor.moveToNext()) {
			map = new HashMap<String, Object>();
			map.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
			map.put("uname", cursor.getString(cursor.getColumnIndex("uname")));
			map.put("nickname", cursor.getString(cursor.getColumnIndex("nickname")));
			map.put("sex", cursor.getString(cursor.getColumnIndex("sex")));
			map.put("grade", cursor.getString(cursor.getColumnIndex("grade")));
			list.add(map);
		}
		cursor.close();
		database.close();
		return list;
	}

	// 修改数据
	public void update(String values, String key, int id) {
		database = dBhelper.getWritableDatabase();
		if (key.equals("uname")) {
			sql = "update personal set uname=? where _id=?";
		} else if (key.equals("nickname")) {
			sql = "update personal set nickname=? where _id=?";
		} else if (key.equals("sex")) {
			sql = "update personal set sex=? where _id=?";
		} else if (key.equals("grade")) {
			sql = "update personal set grade=? where _id=?";
		}
		// Bind order follows the placeholders, the value first and then the id, so update("Tom",
		// "nickname", 3) runs update personal set nickname='Tom' where _id=3.
		database.execSQL(sql, new Object[] { values, id });
		database.close();
	}
}
