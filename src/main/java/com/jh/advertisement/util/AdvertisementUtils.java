/*
 * Stateless helpers for day strings, cached image files, on-screen checks and screen size in
 * pixels.
 */
package com.jh.advertisement.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 广告的公用方法
 */
public class AdvertisementUtils {

	/** 日期（天），用于判断同一天 */
	public static String dateToString(Date date) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
		// uses the default time zone, so two times give the same string only on the same local
		// calendar day.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** 本地是否已有下载完整的图片 */
	public static boolean hasImageCache(String path) {
		File file = new File(path);
		// A zero-length file counts as no cache.
		return file.exists() && file.length() > 0;
	}

	/** 视图是否显示在屏幕上 */
	public static boolean isViewInScreen(View view) {
		// isShown requires this view and all its ancestors to be visible; getGlobalVisibleRect is
		// false when no part is on screen.
		return view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
