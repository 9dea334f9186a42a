/*
 * Caches, per app, user and news item, whether that item has been praised, in a single SQLite
 * table. The tasks read it through getSaveStatus and write it through addPraise and removePraise.
 * Each write deletes any existing row for the three keys before inserting a fresh one, so a key
 * keeps at most one row when written only through these methods. Lookups distinguish three states:
 * praised, not praised, and nothing cached.
 */
package com.jh.news.praise.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PraiseDB extends SQLiteOpenHelper{
	private static PraiseDB instanceDb;
	private static final String NAME = "PraiseDB";
	private static final int version = 1;
	
	public static final int NOCACHE = -1;
	public static final int NOPRAISE = 0;
	public static final int PRAISE = 1; 
	
	private PraiseDB(Context context) {
		super(context, NAME, null, version);
	}

	/**
	 * Builds one shared helper on the application context, so holding it does not keep an activity
	 * alive; the first caller's context is used and the argument of later calls is ignored.
	 */
	public static PraiseDB getInstance(Context context){
		if(instanceDb == null){
			synchronized (PraiseDB.class) {
				if(instanceDb == null){
					instanceDb = new PraiseDB(context.getApplicationContext());
				}
			}
		}
		
		return instanceDb;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE  IF NOT EXISTS praise (time long,userid varchar(64),appid varchar(64),newsid varchar(64),flag INTEGER);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS praise");
	}

	public synchronized void addPraise(String appId,String userId,String newsId){
		SQLiteDatabase dbDatabase = deleteFirst(appId, userId, newsId);
		setPraiseFlag(dbDatabase,appId,userId,newsId,true);
	}
	/**
	 * Deleting before inserting keeps each app, user and item triple to a single row, since the
	 * table declares no key constraint. Both callers are synchronized, so the delete and the
	 * insert are not interleaved with another write made through them.
	 */
	private SQLiteDatabase deleteFirst(String appId, String userId, String newsId) {
		SQLiteDatabase dbDatabase = getWritableDatabase();
		dbDatabase.delete("praise", "appid=? and userid=? and newsid=?", new String[]{appId,userId,newsId});
		return dbDatabase;
	}

	public synchronized void removePraise(String appId,String userId,String newsId){
		SQLiteDatabase dbDatabase = deleteFirst(appId, userId, newsId);
		setPraiseFlag(dbDatabase,appId,userId,newsId,false);
	}

	public int getSaveStatus(String appId,String userId,String newsId){
		SQLiteDatabase dbDatabase = getWritableDatabase();
		Cursor cursor = dbDatabase.query("praise", null, "appid=? and userid=? and newsid=?", new String[]{appId,userId,newsId}, null, null, null);
		// Example: after addPraise(a, u, n) this returns 1, and after removePraise(a, u, n) it
		// returns 0. For an untouched triple the cursor is empty, so -1 is returned.
		int result = NOCACHE;
		if(cursor.moveToFirst()){
			result =  cursor.getInt(cursor.getColumnIndex("flag"));
		}
		cursor.close();
		return result;
	}

	private void setPraiseFlag(SQLiteDatabase dbDatabase, String appId, String userId, String newsId,boolean flag) {
		ContentValues values = new ContentValues();
		values.put("time", System.currentTimeMillis());
		values.put("userid", userId);
		values.put("appid",appId);
		values.put("newsid",newsId);
		if(flag){
			values.put("flag", PRAISE);
		}else{
			values.put("flag", NOPRAISE);
		}
		dbDatabase.insert("praise", null, values);
	}
	
	public void clearAll(){
		
	}
}
