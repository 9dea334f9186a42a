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
		if(exceedTime()){
			return false;
		}
		if(updateinfo!=null&&updateinfo.isIsSuccess()&&updateinfo.getNewVersion()!=null&&!TextUtils.isEmpty(updateinfo.getDownLoadUrl())){
			if(hasNotifyToday(updateinfo.getNewVersion())){
				return false;
			}else{
				saveVersionToday(getContext(), updateinfo.getNewVersion());
				return true;
			}
		}
		return false;
	}
    public static boolean exceedTime(){
    	Calendar cal = Calendar.getInstance();
    	int minute = cal.get(Calendar.HOUR_OF_DAY);
    	if(minute<9||minute >21){
    		return true;
    	}
    	return false;
    	
    }
	/**
	 * 判断版本
	 * @param mNewVersion
	 * @return
	 */
	private boolean hasNotifyToday(String mNewVersion){
		SharedPreferences preferences = context.getSharedPreferences("notify", Context.MODE_PRIVATE);
		String oldNewVersion=  preferences.getString("versionCode"+DateUtils.dealDate2String(new Date(), "yyyy-MM-dd"), null);
		if(oldNewVersion!=null){
			return mNewVersion.equalsIgnoreCase(oldNewVersion);
		}
		return false;
	}
    /**
     * 保存推送的版本信息
     * @param context
     * @param newVersionCall
     */
	public static void saveVersionToday(Context context,String newVersionCall){
		SharedPreferences preferences = context.getSharedPreferences("notify", Context.MODE_PRIVATE);
		SharedPreferences.Editor edior = preferences.edit();
		edior.clear();
		edior.putString("versionCode"+DateUtils.dealDate2String(new Date(), "yyyy-MM-dd"), newVersionCall);
		edior.commit();
	}

}
