/*
 * Keeps a SQLite table that maps a remote file path to the local file it was saved as. Callers get
 * the shared instance through getInstance, then use insertPic, getLocalpicPath and deletePic. Each
 * of these opens a writable database and closes it before returning, and they are synchronized on
 * the one instance. A lookup whose local file is missing or empty removes its row, so the table
 * follows what is actually on disk.
 */
package com.jh.common.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class FileCacheDB extends SQLiteOpenHelper {
	/**
	 * 表的定义
	 */
	private static final String TABLE_FILECACHE = "fileCache"; // 文件缓存表
	
	/**
	 * Log标识
	 */
	private static final String TAG = "sql";
	/**
	 * 定义数据库名称
	 */
	private static final String DB_NAME = "newsfilecache.db";
	private Context context;
	private static final int INSERTSUBSTRING = 20;

	private FileCacheDB(Context c) {
		// The schema version is 6; a different stored version runs onUpgrade.
		super(c, DB_NAME, null, 6);
		context = c;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE  IF NOT EXISTS " + TABLE_FILECACHE
				+ "(_id Integer PRIMARY KEY autoincrement,"
				+ "httpPath varchar(1000)," + "localPath varchar(1000))";
		try {
			// Creation failures are printed and swallowed, so later queries fail if the table was
			// not created.
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and recreates it, so all cached mappings are lost on every
		// version change.
		db.execSQL("DROP TABLE " + TABLE_FILECACHE);
		this.onCreate(db);
	}


	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	public synchronized void insertPic(Context context, String httpPath,
			String localPath) {
		ContentValues values = new ContentValues();
		values.put("httpPath", httpPath);
		values.put("localPath", localPath);
		SQLiteDatabase db = this.getWritableDatabase();
		// Rows are not de-duplicated; inserting the same httpPath twice adds a second row.
		db.insert(TABLE_FILECACHE, null, values);
		db.close();
	}

	/**
	 * 查询httpPath对应的本地路径，若本地文件不存在或为空，则删除数据库中的该条缓存记录
	 */
	public synchronized String getLocalpicPath(Context context, String httpPath) {
		String localPath = null;
		if (httpPath != null) {
			SQLiteDatabase db = this.getWritableDatabase();
			String sqlStr = "select * from " + TABLE_FILECACHE
					+ "  where httpPath=?";
			Cursor cursor = db.rawQuery(sqlStr, new String[] { httpPath });
			// Only the first matching row is read.
			if (cursor.moveToFirst()) {
				localPath = cursor.getString(cursor
						.getColumnIndex("localPath"));
				if (localPath != null) {
					File file = new File(localPath);
					if (!file.exists() || file.length() <= 0) {
						// The row is deleted, but the stale path is still returned, so a caller
						// gets a path to a missing or zero-length file once and null on later
						// lookups.
						deletePic(context, httpPath);// 实际缓存已清除，数据库缓存也一并清除
					}
				}
			}
			cursor.close();
			db.close();
		}
		// Null when httpPath is null or has no row.
		return localPath;
	}

	public synchronized void deletePic(Context context, String httpPath) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes every row with this httpPath, not just one.
		db.delete(TABLE_FILECACHE, "httpPath = ?", new String[] { String.valueOf(httpPath) });
		db.close();
	}

	private static FileCacheDB mInstance;

	/**
	 * The first caller's context is kept for the life of the process; the check is not
	 * synchronized.
	 */
	public static FileCacheDB getInstance(Context context) {
		if (mInstance == null)
			mInstance = new FileCacheDB(context);
		return mInstance;
	}

}
