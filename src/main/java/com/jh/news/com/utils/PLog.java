/*
 * Debug logging for the news module. String.valueOf logs a null message as "null".
 */
package com.jh.news.com.utils;

import android.util.Log;

/**
 * 新闻模块的调试日志
 */
public class PLog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
