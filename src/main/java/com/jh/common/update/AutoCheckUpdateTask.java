/*
 * Decides whether an automatic update check should offer the update already fetched by the
 * inherited task. It refuses outside 9:00–21:59 local time, and it refuses a version already
 * offered today. Offered versions are kept in a private "notify" preference file under a key that
 * contains today's date, so the first check of a day sets the mark and later checks that day read
 * it.
 */
package com.jh.common.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jh.common.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class AutoCheckUpdateTask extends ClickUpdateTask{
	 
	public AutoCheckUpdateTask(Context context) {
		super(context);
		
	}
	@Override
	protected boolean shouldUpdate(){
		// exceedTime is true for hours 0–8 and 22–23. At 21:59 the hour is 21, so the check goes
		// on; at 22:00 it returns false at once.
		if(exceedTime()){
			return false;
		}
		// An offer needs a successful response, a non-null version and a non-empty download URL.
		// Any other response returns false and writes nothing.
		if(updateinfo!=null&&updateinfo.isIsSuccess()&&updateinfo.getNewVersion()!=null&&!TextUtils.isEmpty(updateinfo.getDownLoadUrl())){
			if(hasNotifyToday(updateinfo.getNewVersion())){
				return false;
			}else{
				// The version is recorded before returning true, so a second call today with the
				// same version takes the branch above and returns false.
				saveVersionToday(getContext(), updateinfo.getNewVersion());
				return true;
			}
		}
		return false;
	}
    public static boolean exceedTime(){
    	Calendar cal = Calendar.getInstance();
    	int hour = cal.get(Calendar.HOUR_OF_DAY);
    	if(hour<9||hour >21){
    		return true;
    	}
    	return false;
    	
    }
	/**
	 * 判断版本
	 * @param newVersion
	 * @return
	 */
	private boolean hasNotifyToday(String newVersion){
		SharedPreferences preferences = context.getSharedPreferences("notify", Context.MODE_PRIVATE);
		String notifiedVersion=  preferences.getString("versionCode"+DateUtils.dealDate2String(new Date(), "yyyy-MM-dd"), null);
		if(notifiedVersion!=null){
			// The match ignores case, so "V2.1" counts as notified for "v2.1". A different version
			// offered the same day is not held back.
			return newVersion.equalsIgnoreCase(notifiedVersion);
		}
		return false;
	}
    /**
     * 保存推送的版本信息
     * @param context
     * @param newVersion
     */
	public static void saveVersionToday(Context context,String newVersion){
		SharedPreferences preferences = context.getSharedPreferences("notify", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Clearing first leaves only today's single key in the file, so entries from earlier days
		// and any other version recorded today are dropped.
		editor.clear();
		editor.putString("versionCode"+DateUtils.dealDate2String(new Date(), "yyyy-MM-dd"), newVersion);
		editor.commit();
	}

}
