/*
 * Formats dates as text. getTime builds a relative "last updated" label, and getDateToString
 * applies a SimpleDateFormat pattern.
 */
package com.jh.news.com.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import android.content.Context;

/**
 * 日期格式化
 */
public class DateUtil {

	private static final long MINUTE = 60 * 1000;
	private static final long HOUR = 60 * MINUTE;

	/**
	 * “最后更新”标签：一分钟内为“刚刚”，一小时内为“n分钟前”，今天为“n小时前”，
	 * 昨天为“昨天 HH:mm”，更早为“MM-dd  HH:mm”
	 */
	public static String getTime(Date date, Context context) {
		// A null date shows the current time rather than an empty string.
		if (date == null) {
			return getDateToString("MM-dd  HH:mm", new Date());
		}
		long diff = System.currentTimeMillis() - date.getTime();
		Calendar time = Calendar.getInstance();
		time.setTime(date);
		Calendar now = Calendar.getInstance();
		// A negative diff (a future date) skips every relative case and falls through to the
		// month-day format.
		if (diff >= 0) {
			if (diff < MINUTE) {
				return "刚刚";
			}
			if (diff < HOUR) {
				return (diff / MINUTE) + "分钟前";
			}
			if (isSameDay(time, now)) {
				// This is reached only after at least an hour has passed. For example, 3 h 20 min
				// earlier on the same day gives 3小时前, because the division truncates.
				return (diff / HOUR) + "小时前";
			}
			Calendar yesterday = Calendar.getInstance();
			// One calendar day back from now, so any time on yesterday's date matches, whatever
			// the hour.
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			if (isSameDay(time, yesterday)) {
				return "昨天 " + getDateToString("HH:mm", date);
			}
		}
		return getDateToString("MM-dd  HH:mm", date);
	}

	/**
	 * 按给定格式格式化日期
	 */
	public static String getDateToString(String pattern, Date date) {
		if (date == null) {
			return "";
		}
		// A new formatter is made per call, using the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
