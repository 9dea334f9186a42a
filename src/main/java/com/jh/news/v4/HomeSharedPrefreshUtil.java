/*
 * Keeps home-screen timestamps in SharedPreferences. Two long values, last modify time and last
 * app entry, share one preferences file, and per-column refresh times are kept as minute-precision
 * strings in a second file. The single instance takes the application context from AppSystem the
 * first time getInstance is called. Every write uses commit(), which writes synchronously.
 */
package com.jh.news.v4;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeSharedPrefreshUtil {
	
	private static final String PART_MODIFY_TIME = "part_modify_time";
	private static final String LAST_MODIFY_TIME = "last_modify_time";
	private static final String LAST_INTOAPP_TIME = "last_intoapp_time";
	private static final String COLUMNREFRESHTIME = "columnrefreshtime";
	
	private static HomeSharedPrefreshUtil instance;
	
	private Context context ;
	
	private HomeSharedPrefreshUtil(){
		this.context = AppSystem.getInstance().getContext();
	}
	
	/**
	 * The instance is created lazily on first call, with no locking.
	 */
	public static HomeSharedPrefreshUtil getInstance(){
		if(instance == null){
			instance = new HomeSharedPrefreshUtil();
		}
		return instance;
	}
	
	/**
	 * commit() blocks until the value is written and reports the result, which this method
	 * ignores.
	 */
	public void setLastModifyTime(long time){
		SharedPreferences sp = context.getSharedPreferences(PART_MODIFY_TIME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(LAST_MODIFY_TIME, time);
		editor.commit();
	}
	
	/**
	 * Returns 0 when no time has been stored yet.
	 */
	public long getLastModifyTime(){
		SharedPreferences sp = context.getSharedPreferences(PART_MODIFY_TIME, Context.MODE_PRIVATE);
		return sp.getLong(LAST_MODIFY_TIME, 0);
	}

	public void setLastIntoAppTime(long time){
		SharedPreferences sp = context.getSharedPreferences(PART_MODIFY_TIME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(LAST_INTOAPP_TIME, time);
		editor.commit();
	}

	public long getLastIntoAppTime(){
		SharedPreferences sp = context.getSharedPreferences(PART_MODIFY_TIME, Context.MODE_PRIVATE);
		return sp.getLong(LAST_INTOAPP_TIME, 0);
	}

	/**
	 * The column string is the key; seconds and milliseconds are dropped by the pattern.
	 */
	public void setColumnRefreshTime(Date date, String column){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SharedPreferences sp = context.getSharedPreferences(COLUMNREFRESHTIME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(column, sdf.format(date));
		editor.commit();
	}
	
	/**
	 * Returns the current time when the column has nothing stored, and throws ParseException if
	 * the stored text does not match the pattern.
	 */
	public Date getColumnRefreshTime(String column) throws Exception{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SharedPreferences sp = context.getSharedPreferences(COLUMNREFRESHTIME, Context.MODE_PRIVATE);
		String date = sp.getString(column, "");
		if(!TextUtils.isEmpty(date)){
			return sdf.parse(date);
		}
		return new Date();
	}
}
