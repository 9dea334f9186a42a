/*
 * Two-step share to the app in RENREN_PACKAGENAME: doShareEdit opens ShareEditActivity with the
 * text fields, a cached image path and a fixed title, and doShareToRenRen sends the edited text
 * and optional image to that app through ACTION_SEND.
 */
package com.jh.common.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jh.common.cache.FileCache;

import java.io.File;

/**
 * 分享到人人网：先在ShareEditActivity中编辑，再通过系统发送意图交给人人网应用
 */
public class ShareToRenRen {

	private static final String RENREN_PACKAGENAME = "com.renren.mobile.android";
	private static ShareToRenRen toRenRen;
	private Context context;

	public static ShareToRenRen getInstance(Context context) {
		if (toRenRen == null) {
			toRenRen = new ShareToRenRen();
		}
		// One shared object whose context is replaced on every call, so both methods use the
		// latest caller's context.
		toRenRen.context = context;
		return toRenRen;
	}

	/**
	 * 分享经人人网应用完成，不需要开放平台的客户端
	 */
	public void initRennClient(String appId, String apiKey, String secret) {
	}

	/**
	 * 打开编辑界面；已缓存的图片作为原图
	 */
	public void doShareEdit(String shareMessage, String shareTitle, String shareContent, String actionName,
			String shareImageUrl, String shareWebPageUrl) {
		String image = "";
		// The image path stays empty unless the URL's image is already in FileCache.
		if (!TextUtils.isEmpty(shareImageUrl) && ShareUtil.hasImageCache(shareImageUrl)) {
			image = new FileCache().getLocalFileAbsoluteName(shareImageUrl, FileCache.FileEnum.IMAGE);
		}
		new ShareEditActivity().startActivity(context, shareMessage, shareTitle, shareContent, actionName, image,
				shareWebPageUrl, "分享到人人网");
	}

	/**
	 * 发送编辑后的分享：文字加链接，有图片时附上图片
	 */
	public void doShareToRenRen(String shareMessage, String shareTitle, String shareContent, String actionName,
			String shareImageUrl, String shareWebPageUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(RENREN_PACKAGENAME);
		intent.setType("text/plain");
		if (!TextUtils.isEmpty(shareImageUrl) && new File(shareImageUrl).exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareImageUrl)));
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		// Joins content, link and source: content "A", link "B" and actionName "C" give "AB
		// (来自@C)"; a null part appears as "null".
		intent.putExtra(Intent.EXTRA_TEXT, shareContent + shareWebPageUrl + " (来自@" + actionName + ")");
		// Needed because the stored context may not be an Activity; if the target app is missing,
		// startActivity throws ActivityNotFoundException to the caller.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
