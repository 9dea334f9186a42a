/*
 * Records which ads were submitted, keyed by ad id, user id, activate type and submit date, in the
 * "advertisement" table reached through AdvertisementDBHelper's executor. hasNoAdvertisementToday
 * checks for a row written by insertAdvertisement with today's date, so it can stop a repeat
 * submission on the same day. The other two methods dump every row to the log or delete every row.
 */
package com.jh.advertisement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.jh.advertisement.bean.AdsSubmitRequestDTO;
import com.jh.advertisement.util.AdvertisementUtils;
import com.jh.persistence.db.DBExcutor;

import java.util.Date;

/** 待提交激活的广告DB操作
 * 
 */
public class AdvertisementDB {

    /**
     * Stores today's date through dateToString, so hasNoAdvertisementToday can match an item submitted
     * earlier the same day.
     */
    public static void insertAdvertisement(Context context,
	    AdsSubmitRequestDTO advertiseitem) {
	ContentValues values = new ContentValues();
	values.put("advertiseId",
		advertiseitem.getADId());
	values.put("usrId", advertiseitem.getUserId());
	values.put("activateType", advertiseitem.getActivateType());
	values.put("sumbitDate", AdvertisementUtils.dateToString(new Date()));
	
	AdvertisementDBHelper.getExcutor(context).insert(
		"advertisement", null, values);
    }
     
    /**
     * Reads every row and only writes its four columns to the log at error level; nothing is
     * returned to the caller. The cursor is closed after the loop.
     */
    public static void getAdvertisementInfos(Context context) {
	DBExcutor dbUtil = AdvertisementDBHelper.getExcutor(context);
	Cursor cursor = dbUtil.query("advertisement", null, null,
		null, null, null, null);
	
	while (cursor.moveToNext()) {
		 Log.e("AdvertisementDB", "advertiseId="+cursor.getString(cursor
			.getColumnIndex("advertiseId")));
		 Log.e("AdvertisementDB", "usrId="+cursor.getString(cursor
			.getColumnIndex("usrId")));
		 Log.e("AdvertisementDB", "activateType="+cursor.getInt(cursor
			.getColumnIndex("activateType")));
		 Log.e("AdvertisementDB", "sumbitDate="+cursor.getString(cursor
			.getColumnIndex("sumbitDate")));
	}
	cursor.close();
    }
    
    //当天没有相同的广告记录时返回true
    public static boolean hasNoAdvertisementToday(Context context,
	    AdsSubmitRequestDTO advertiseitem) {
	DBExcutor dbUtil = AdvertisementDBHelper.getExcutor(context);
	// The three ? placeholders are bound in order to the ad id, the user id and today's date
	// string. activateType is written into the clause as a number, so all four columns must match
	// for a row to count.
	Cursor cursor = dbUtil.query("advertisement", null,
		"advertiseId" + "=? AND " +
		"usrId" + "=? And " +
		"sumbitDate" + "=? AND "+
		"activateType" + "=" + advertiseitem.getActivateType(), new String[] {
			advertiseitem.getADId(), advertiseitem.getUserId() ,AdvertisementUtils.dateToString(new Date()) }, null, null, null);
		 // moveToFirst is false when no row matched, so the method returns true only when no
		 // record exists for today.
		 boolean hasDB = cursor.moveToFirst();
		 cursor.close();
	return !hasDB;
    }
    
    /**
     * A null where clause deletes every row in the table, not just the rows from earlier days.
     */
    public static void deleteAdvertisementInfos(Context context) {
	AdvertisementDBHelper.getExcutor(context).delete(
		"advertisement", null, null);
    }
 
}
