/*
 * Stores a single integer progress state in a private preferences file; reads and writes go
 * straight to SharedPreferences with no caching, so every call sees the last committed value.
 */
package com.jh.news.start.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存引导/加载的进度状态。
 * 3、4、5为使用中的状态：4在首页第一次显示时变为5；打开默认报刊需要>=3。
 */
public class LoadingHelper {

	private static final String PREFERENCE = "LOADING_PREFERENCE";
	private static final String KEY_USER_PREFERENCES = "userPreferences";

	/**
	 * 读取保存的状态，没有保存过时为0
	 */
	public static int getUserPreferences(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getInt(KEY_USER_PREFERENCES, 0);
	}

	/**
	 * 保存状态
	 */
	public static void setUserPreferences(Context context, int state) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE,
				Context.MODE_PRIVATE);
		// commit writes synchronously and blocks the calling thread until the value has been
		// written.
		sp.edit().putInt(KEY_USER_PREFERENCES, state).commit();
	}
}
