/*
 * Static helpers for the news screens: the current date, screen size in pixels, a weather icon
 * looked up by keyword, a relative day label and PNG encoding of a bitmap. The weather and day
 * helpers read the application context from AppSystem. When it is absent they fall back to 0 or a
 * literal string.
 */
package com.jh.news.com.utils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.jh.common.app.application.AppSystem;
import com.jh.news.R;

/**
 * 新闻模块的工具方法：当前日期、屏幕尺寸、天气图标、日期标签、图片转字节
 */
public class Utils {

	/**
	 * 屏幕的宽和高（像素）
	 */
	public static class ScreenSize {
		private int width;
		private int height;

		public ScreenSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	/**
	 * 天气描述中的关键字与图标资源名，按顺序匹配（先匹配较具体的描述）
	 */
	private static final String[][] WEATHER_TYPES = new String[][] {
			{ "雷", "weather_thunder" },
			{ "冰雹", "weather_hail" },
			{ "雨夹雪", "weather_sleet" },
			{ "暴雪", "weather_heavy_snow" },
			{ "大雪", "weather_heavy_snow" },
			{ "中雪", "weather_snow" },
			{ "小雪", "weather_light_snow" },
			{ "雪", "weather_snow" },
			{ "暴雨", "weather_heavy_rain" },
			{ "大雨", "weather_heavy_rain" },
			{ "中雨", "weather_rain" },
			{ "小雨", "weather_light_rain" },
			{ "阵雨", "weather_shower" },
			{ "雨", "weather_rain" },
			{ "沙", "weather_sand" },
			{ "尘", "weather_sand" },
			{ "雾", "weather_fog" },
			{ "霾", "weather_fog" },
			{ "阴", "weather_overcast" },
			{ "多云", "weather_cloudy" },
			{ "云", "weather_cloudy" },
			{ "晴", "weather_sunny" } };

	/**
	 * 当前日期
	 */
	public static Date GetCreenDate() {
		return new Date();
	}

	/**
	 * 屏幕的宽和高
	 */
	public static ScreenSize getScreenWidthAndHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixel size in the current orientation, so width and height swap when the screen rotates.
		return new ScreenSize(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 天气描述对应的图标资源id；描述未知或没有对应图标时返回0
	 */
	public static Integer GetTheWeatherTypes(String conditions) {
		// Null or blank text gives 0 without a lookup.
		if (conditions == null || conditions.trim().length() == 0) {
			return 0;
		}
		Context context = AppSystem.getInstance().getContext();
		if (context == null) {
			return 0;
		}
		// The first keyword contained in the text wins, so order matters: 雷阵雨 contains 雷 and gets
		// weather_thunder, and 小雨 is tested before the bare 雨. getIdentifier returns 0 when no
		// drawable has that name.
		for (String[] type : WEATHER_TYPES) {
			if (conditions.contains(type[0])) {
				return context.getResources().getIdentifier(type[1], "drawable",
						context.getPackageName());
			}
		}
		return 0;
	}

	/**
	 * 日期标签：今天为R.string.today，昨天为“昨天”，今年内为“M月d日”，更早为“yyyy年M月d日”
	 */
	public static String getStringTime(long millis) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		Calendar now = Calendar.getInstance();
		if (isSameDay(time, now)) {
			Context context = AppSystem.getInstance().getContext();
			return context != null ? context.getString(R.string.today) : "今天";
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (isSameDay(time, yesterday)) {
			return "昨天";
		}
		// Only dates other than today and yesterday reach here, and the year is shown only when it
		// differs from the current year.
		String pattern = time.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "M月d日" : "yyyy年M月d日";
		return new SimpleDateFormat(pattern).format(time.getTime());
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 图片转为PNG字节
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the encoder ignores the quality value of 100.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
