package com.jh.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils
{
	/**
	 * 将Date日期转换为String日期
	 * @param date
	 * @param patten 日期模式，如：yyyy-MM-dd HH:mm:ss
	 * 如为null，转换为默认的模式（yyyy-MM-dd HH:mm:ss）
	 * @return
	 */
	public static String dealDate2String(Date date, String patten){
		if(patten == null)patten = "yyyy-MM-dd HH:mm:ss";
		// A new formatter per call, since SimpleDateFormat holds mutable state and must not be
		// shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat(patten);
		return sdf.format(date);
	}
	/**
	 * 将String日期转换为Date日期
	 * @param dateStr
	 * @param patten 日期模式，如：yyyy-MM-dd HH:mm:ss
	 * 如为null，转换为默认的模式（yyyy-MM-dd HH:mm:ss）
	 * @return
	 */
	public static Date dealString2Date(String dateStr, String patten){
		if(patten == null)patten = "yyyy-MM-dd HH:mm:ss";
		Date d = null;
		if(dateStr == null)return d;
		
		SimpleDateFormat sdf = new SimpleDateFormat(patten);
		// Unparseable text is only logged; null is returned, as for null input.
		try {
			d = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
}
