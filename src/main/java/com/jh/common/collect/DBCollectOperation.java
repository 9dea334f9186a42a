/*
 * Queues sessions in a SQLite table, one JSON row per session tagged with its SessionType, and
 * uploads all rows of one type as a batch through CollectService. Rows are deleted only when the
 * upload returns without a JHException, so a failed batch stays queued for the next check. One
 * shared instance holds the application context, and the insert and upload methods lock on it.
 */
package com.jh.common.collect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 待上报的采集记录：错误记录（SessionType 1）与登录、应用记录（SessionType 0），上报成功后删除
 */
public class DBCollectOperation extends SQLiteOpenHelper {

	private static final String TABLE = "collect";
	private static DBCollectOperation instance;

	private DBCollectOperation(Context context) {
		super(context, "collect.db", null, 1);
	}

	public static synchronized DBCollectOperation getInstance(Context context) {
		if (instance == null) {
			// Built with the application context so that the singleton never holds an activity.
			instance = new DBCollectOperation(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, session TEXT)");
	}

	/**
	 * The schema is version 1, and nothing is migrated here; raising the version without code in
	 * this method leaves the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void saveLoginInfo(BehaviourSessionDTO session) {
		ContentValues values = new ContentValues();
		// Upload filters on the type column, so a session stored with type 1 is sent only by
		// checkUploadForError.
		values.put("type", session.getSessionType());
		values.put("session", GsonUtil.format(session));
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void saveAppInfo(BehaviourAppInfoDTO appInfo) {
		BehaviourSessionDTO session = new BehaviourSessionDTO();
		session.setAppInfo(appInfo);
		// App records are always queued as type 0, which is the batch that checkUploadForApp
		// sends.
		session.setSessionType(0);
		saveLoginInfo(session);
	}

	public void checkUploadForError() {
		upload(1);
	}

	public void checkUploadForApp() {
		upload(0);
	}

	private synchronized void upload(int type) {
		SQLiteDatabase db = getWritableDatabase();
		List<BehaviourSessionDTO> sessions = new ArrayList<BehaviourSessionDTO>();
		// Rows are read in _id order, so after the loop this holds the highest id included in the
		// batch.
		long last = -1;
		Cursor cursor = db.query(TABLE, new String[] { "_id", "session" }, "type = ?",
				new String[] { String.valueOf(type) }, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				last = cursor.getLong(0);
				sessions.add(GsonUtil.parseMessage(cursor.getString(1), BehaviourSessionDTO.class));
			}
		} finally {
			cursor.close();
		}
		// An empty queue sends no request.
		if (sessions.isEmpty()) {
			return;
		}
		try {
			CollectService.uploadDataForLogin(sessions);
			// The delete is bounded by the last id read, so only rows that were part of the
			// uploaded batch are removed. For example, type 0 rows 3, 5 and 8 give last 8, and the
			// delete removes type 0 rows with _id up to 8.
			db.delete(TABLE, "type = ? AND _id <= ?",
					new String[] { String.valueOf(type), String.valueOf(last) });
		} catch (JHException e) {
			// On failure the rows are kept for the next call.
			e.printStackTrace();
		}
	}
}
