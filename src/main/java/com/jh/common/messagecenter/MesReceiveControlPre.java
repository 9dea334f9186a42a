/*
 * Stores the push and feedback switches, both on by default, and a reminder window in the private
 * preferences file messageReceive. getInstance makes a fresh object each time, but all of them
 * share that file, so a change made through one is seen by the others. isInNotificationTime
 * compares the current minute of the day with the window's two ends.
 */
package com.jh.common.messagecenter;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 消息接收的设置：推送与反馈消息的开关，提醒时段（如"09:00-22:00"）
 */
public class MesReceiveControlPre {

	private static final String DEFAULT_TIME = "09:00-22:00";

	private SharedPreferences preferences;

	private MesReceiveControlPre(Context context) {
		preferences = context.getSharedPreferences("messageReceive", Context.MODE_PRIVATE);
	}

	public static MesReceiveControlPre getInstance(Context context) {
		return new MesReceiveControlPre(context);
	}

	public boolean isPushMessageEnable() {
		return preferences.getBoolean("push", true);
	}

	public void setPushMessageEnable(boolean enable) {
		preferences.edit().putBoolean("push", enable).commit();
	}

	public boolean isFeedbackMessageEnable() {
		return preferences.getBoolean("feedback", true);
	}

	public void setFeedbackMessageEnable(boolean enable) {
		preferences.edit().putBoolean("feedback", enable).commit();
	}

	public String getNotificationTime() {
		return preferences.getString("time", DEFAULT_TIME);
	}

	public void setNotificationTime(String time) {
		preferences.edit().putString("time", time).commit();
	}

	/**
	 * 当前时刻在提醒时段内；时段无法解析时按默认时段
	 */
	public boolean isInNotificationTime() {
		String[] times = getNotificationTime().split("-");
		// A window without exactly one dash falls back to DEFAULT_TIME; a part that splits but
		// won't parse still counts as 0, which is midnight.
		if (times.length != 2) {
			times = DEFAULT_TIME.split("-");
		}
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		int now = minutes(format.format(new Date()), format);
		int start = minutes(times[0], format);
		int end = minutes(times[1], format);
		// Both ends are inclusive. When start exceeds end the window crosses midnight: for
		// 22:00-06:00, start is 1320 and end 360, so 23:30 (1410) passes and 07:00 (420) does not.
		return start <= end ? now >= start && now <= end : now >= start || now <= end;
	}

	private static int minutes(String time, SimpleDateFormat format) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(time));
		} catch (ParseException e) {
			return 0;
		}
		return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
	}
}
