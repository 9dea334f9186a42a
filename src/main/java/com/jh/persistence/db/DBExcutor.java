/*
 * Runs queries, inserts and deletes directly on the calling thread, asking the helper for a
 * readable or writable database on every call.
 */
package com.jh.persistence.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 同步的数据库操作
 */
public class DBExcutor {

	private SQLiteOpenHelper helper;

	public DBExcutor(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * The caller owns the returned Cursor and must close it.
	 */
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		return helper.getReadableDatabase().query(table, columns, selection,
				selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * Returns the new row id, or -1 when SQLite reports that the insert failed.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return helper.getWritableDatabase().insert(table, nullColumnHack, values);
	}

	/**
	 * Returns the number of rows removed; a null whereClause removes every row.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		return helper.getWritableDatabase().delete(table, whereClause, whereArgs);
	}
}
