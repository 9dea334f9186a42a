/*
 * Opens advertisement.db at schema version 1 with a single advertisement table, and hands it out
 * wrapped in one shared DBExcutor.
 */
package com.jh.advertisement.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.persistence.db.DBExcutor;

/**
 * 已提交的广告浏览与点击
 */
public class AdvertisementDBHelper extends SQLiteOpenHelper {

	/**
	 * Created once under the class lock and built on the application context, so no caller's
	 * Activity is retained.
	 */
	private static DBExcutor excutor;

	private AdvertisementDBHelper(Context context) {
		super(context, "advertisement.db", null, 1);
	}

	public static synchronized DBExcutor getExcutor(Context context) {
		if (excutor == null) {
			excutor = new DBExcutor(new AdvertisementDBHelper(context.getApplicationContext()));
		}
		return excutor;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Stores the ad id, user id, activate type and submit date as text or integer columns,
		// with no key or index.
		db.execSQL("CREATE TABLE advertisement (advertiseId TEXT, usrId TEXT, activateType INTEGER, sumbitDate TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
