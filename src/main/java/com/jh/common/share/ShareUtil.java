/*
 * Shared share helpers: two public static app ids, a plain-text ACTION_SEND aimed at one package,
 * and a check for a locally cached image.
 */
package com.jh.common.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jh.common.cache.FileCache;

import java.io.File;

/**
 * 分享的公用部分：微信、易信的应用标识，系统分享
 */
public class ShareUtil {

	/**
	 * No value is given in this class; both stay null until another class assigns them.
	 */
	public static String wxAppId;
	public static String yxAppId;

	/**
	 * 通过系统的发送意图把文字分享给指定的应用
	 */
	public static void initShareIntent(Context context, String packageName, String title, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(packageName);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 图片是否已下载到本地缓存
	 */
	public static boolean hasImageCache(String url) {
		String path = new FileCache().getLocalFileAbsoluteName(url, FileCache.FileEnum.IMAGE);
		// False when FileCache gives no path or no file exists at that path.
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}
}
