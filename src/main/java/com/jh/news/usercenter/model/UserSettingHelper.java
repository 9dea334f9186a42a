/*
 * Static accessors over one private preferences file. Each getter supplies its own default when
 * the key is absent, and each setter commits synchronously. The three image-loading flags are
 * separate 0/1 ints, so nothing here keeps them mutually exclusive; a caller that selects one has
 * to clear the other two. The stored last-home time, together with shouldSendNotification, makes
 * up a one-week reminder window.
 */
package com.jh.news.usercenter.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户设置：阅读字号、自动朗读、图片加载方式、消息提醒开关、爆料新消息标记、
 * 上次进入首页的时间（未设置默认报刊时一周不来就提醒）。全部保存在SharedPreferences中。
 */
public class UserSettingHelper {

	private static final String PREFERENCE = "USER_SETTING";

	/**
	 * These strings are the keys stored on disk; renaming one loses the values users have already
	 * saved.
	 */
	private static final String KEY_FONT = "font";
	private static final String KEY_AUTO_SPEECH = "autoSpeech";
	private static final String KEY_LOAD_IMAGE_NO_ALWAYS = "loadImageType_noAlways";
	private static final String KEY_LOAD_IMAGE_ONLY_WIFI = "loadImageType_onlywifi";
	private static final String KEY_LOAD_IMAGE_ALWAYS = "loadPicWhenReadNews_always";
	private static final String KEY_SOCIAL_MESSAGE = "socialMessageEnable";
	private static final String KEY_DISCLOSE_MESSAGE = "discloseMessageEnable";
	private static final String KEY_NEW_DISCLOSE_MESSAGE = "hasNewDiscloseMessage";
	private static final String KEY_LAST_HOME = "lastHomeTime";

	/** 字号：小 */
	public static final int FONT_SMALL = 1;
	/** 字号：中（默认） */
	public static final int FONT_NORMAL = 2;
	/** 字号：大 */
	public static final int FONT_BIG = 3;

	/** 多久没进首页就提醒回家：一周 */
	public static final long NOTIFICATION_INTERVAL = 7L * 24 * 60 * 60 * 1000;

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}

	/** 阅读字号：1小，2中，3大；默认中 */
	public static int getFont(Activity activity) {
		// Returns whatever int was stored; setFont does not check that it is FONT_SMALL,
		// FONT_NORMAL or FONT_BIG.
		return getPreferences(activity).getInt(KEY_FONT, FONT_NORMAL);
	}

	public static void setFont(Activity activity, int font) {
		getPreferences(activity).edit().putInt(KEY_FONT, font).commit();
	}

	/** 打开新闻时是否自动朗读，默认否 */
	public static boolean isAutoSpeech(Context context) {
		return getPreferences(context).getBoolean(KEY_AUTO_SPEECH, false);
	}

	public static void setAutoSpeech(Context context, boolean autoSpeech) {
		getPreferences(context).edit().putBoolean(KEY_AUTO_SPEECH, autoSpeech).commit();
	}

	/** 图片加载方式“从不加载”：1选中，0未选中 */
	public static int getLoadImageType_noAlways(Context context) {
		// All three image flags default to 0, so on a fresh install none of them reads as
		// selected.
		return getPreferences(context).getInt(KEY_LOAD_IMAGE_NO_ALWAYS, 0);
	}

	public static void setLoadImageType_noAlways(Context context, int value) {
		getPreferences(context).edit().putInt(KEY_LOAD_IMAGE_NO_ALWAYS, value).commit();
	}

	/** 图片加载方式“仅WIFI下加载”：1选中，0未选中 */
	public static int getLoadImageType_onlywifi(Context context) {
		return getPreferences(context).getInt(KEY_LOAD_IMAGE_ONLY_WIFI, 0);
	}

	public static void setLoadImageType_onlywifi(Context context, int value) {
		getPreferences(context).edit().putInt(KEY_LOAD_IMAGE_ONLY_WIFI, value).commit();
	}

	/** 图片加载方式“总是加载”：1选中，0未选中 */
	public static int getLoadPicWhenReadNews_always(Context context) {
		return getPreferences(context).getInt(KEY_LOAD_IMAGE_ALWAYS, 0);
	}

	public static void setLoadPicWhenReadNews_always(Context context, int value) {
		getPreferences(context).edit().putInt(KEY_LOAD_IMAGE_ALWAYS, value).commit();
	}

	/** 社交消息提醒，默认开 */
	public static boolean isSocialMessageEnable(Context context) {
		// Both message switches default to true, so reminders stay on until the user turns them
		// off.
		return getPreferences(context).getBoolean(KEY_SOCIAL_MESSAGE, true);
	}

	public static void setSocialMessageEnable(Context context, boolean enable) {
		getPreferences(context).edit().putBoolean(KEY_SOCIAL_MESSAGE, enable).commit();
	}

	/** 爆料回复消息提醒，默认开 */
	public static boolean isDiscloseMessageEnable(Context context) {
		return getPreferences(context).getBoolean(KEY_DISCLOSE_MESSAGE, true);
	}

	public static void setDiscloseMessageEnable(Context context, boolean enable) {
		getPreferences(context).edit().putBoolean(KEY_DISCLOSE_MESSAGE, enable).commit();
	}

	/** 是否有未读的爆料新消息（首页爆料按钮的红点） */
	public static boolean hasNewDiscloseMessage(Context context) {
		return getPreferences(context).getBoolean(KEY_NEW_DISCLOSE_MESSAGE, false);
	}

	public static void setHasNewDiscloseMessage(Context context, boolean hasNew) {
		getPreferences(context).edit().putBoolean(KEY_NEW_DISCLOSE_MESSAGE, hasNew).commit();
	}

	/**
	 * 没有设置默认报刊时是否该发提醒通知：距上次进入首页满一周才发
	 */
	public static boolean shouldSendNotification(Context context) {
		// With nothing stored, last is 0 and the first check returns true. The interval is
		// 7×24×60×60×1000 = 604,800,000 ms: a visit at noon on day 0 checked at noon on day 7
		// gives exactly that and returns true, and one millisecond earlier returns false.
		long last = getPreferences(context).getLong(KEY_LAST_HOME, 0);
		return System.currentTimeMillis() - last >= NOTIFICATION_INTERVAL;
	}

	/** 记下进入首页的时间 */
	public static void setHomeTime(Context context, long time) {
		// The caller supplies the time, which is compared against the current clock; a time in the
		// future keeps the difference negative and suppresses the reminder.
		getPreferences(context).edit().putLong(KEY_LAST_HOME, time).commit();
	}
}
