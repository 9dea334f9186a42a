/*
 * Persists the theme index in the private "theme" preferences and mirrors it in the public static
 * themeIndex field.
 */
package com.jh.common.app.util;

import android.content.Context;

/**
 * 主题序号（1-4）的保存与读取；getThemeIndex读取保存的主题
 */
public class CommonUtils {

	private static final String PREFS = "theme";
	private static final String KEY = "themeIndex";

	public static int themeIndex = 0;

	/** The saved theme: setThemeIndex's in-memory value must not hide a theme not yet saved. */
	public static int getThemeIndex(Context context) {
		// Returns 1 when nothing has been saved yet; the stored range is not checked.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY, 1);
	}

	public static void saveThemeIndex(Context context, short index) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY, index).commit();
		// The field is set after the write whether or not commit succeeded.
		themeIndex = index;
	}

	/**
	 * Changes only the in-memory field; getThemeIndex still returns the saved value.
	 */
	public static void setThemeIndex(int index) {
		themeIndex = index;
	}
}
