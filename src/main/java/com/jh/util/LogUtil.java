/*
 * The static println logs at info level under the tag JH, while instances log warnings with their
 * own name as the tag. String.valueOf turns a null message into "null".
 */
package com.jh.util;

import android.content.Context;
import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

	private static final String TAG = "JH";

	private String name;

	private LogUtil(String name) {
		this.name = name;
	}

	public static LogUtil newInstance(Context context, String name) {
		return new LogUtil(name);
	}

	public static void println(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public void warn(String key, String value) {
		Log.w(name, key + ": " + value);
	}
}
