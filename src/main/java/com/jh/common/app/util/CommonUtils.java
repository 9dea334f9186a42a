package com.jh.common.app.util;

import android.content.Context;

/**
 * 主题序号（1-4）的保存与读取；themeIndex为0时从设置中读取
 */
public class CommonUtils {

	private static final String PREFS = "theme";
	private static final String KEY = "themeIndex";

	public static int themeIndex = 0;

	public static int getThemeIndex(Context context) {
		if (themeIndex == 0) {
			themeIndex = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY, 1);
		}
		return themeIndex;
	}

	public static void saveThemeIndex(Context context, short index) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY, index).commit();
		themeIndex = index;
	}

	public static void setThemeIndex(int index) {
		themeIndex = index;
	}
}
