/*
 * Tracks which news items have been read as a set of paper_part_news keys kept in insertion order,
 * so the oldest read comes first. getReadSet loads the set lazily from SharedPreferences on first
 * use. setRead changes it only in memory, and only saveToShare writes it back. Every public method
 * is synchronized on the class, so they share one lock with the lazy load.
 */
package com.jh.news.com.controller;

import java.util.Iterator;
import java.util.LinkedHashSet;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;

/**
 * 新闻的已读状态。以“报刊_栏目_新闻”为键保存在内存中，saveToShare时写入SharedPreferences，
 * 第一次使用时从SharedPreferences读回。只保留最近的MAX_COUNT条。
 */
public class ReadStatus {

	private static final String PREFERENCE = "READ_STATUS";
	private static final String KEY_READ = "read";
	private static final String SEPARATOR = ",";
	private static final int MAX_COUNT = 1000;

	private static LinkedHashSet<String> readSet;

	private static String getKey(String paperId, String partId, String newsId) {
		return paperId + "_" + partId + "_" + newsId;
	}

	/**
	 * If the application context is null here, the set stays empty. Because the set is then
	 * non-null, it is never reloaded later.
	 */
	private static synchronized LinkedHashSet<String> getReadSet() {
		if (readSet == null) {
			readSet = new LinkedHashSet<String>();
			Context context = AppSystem.getInstance().getContext();
			if (context != null) {
				String saved = context.getSharedPreferences(PREFERENCE,
						Context.MODE_PRIVATE).getString(KEY_READ, null);
				if (!TextUtils.isEmpty(saved)) {
					// The saved text is split on commas and empty pieces are skipped, so a
					// trailing comma adds nothing.
					for (String key : saved.split(SEPARATOR)) {
						if (key.length() > 0) {
							readSet.add(key);
						}
					}
				}
			}
		}
		return readSet;
	}

	/**
	 * 标记新闻为已读
	 */
	public static synchronized void setRead(String paperId, String partId, String newsId) {
		LinkedHashSet<String> set = getReadSet();
		String key = getKey(paperId, partId, newsId);
		// 重新放到最后，表示最近读过
		set.remove(key);
		set.add(key);
		// The iterator starts at the oldest key. For example, with 1001 keys the loop removes
		// exactly the first one, leaving 1000.
		Iterator<String> iterator = set.iterator();
		while (set.size() > MAX_COUNT && iterator.hasNext()) {
			iterator.next();
			iterator.remove();
		}
	}

	/**
	 * 新闻是否已读
	 */
	public static synchronized boolean hasRead(String paperId, String partId, String newsId) {
		return getReadSet().contains(getKey(paperId, partId, newsId));
	}

	/**
	 * 把已读状态写入SharedPreferences
	 */
	public static synchronized void saveToShare(Context context) {
		StringBuilder builder = new StringBuilder();
		for (String key : getReadSet()) {
			if (builder.length() > 0) {
				builder.append(SEPARATOR);
			}
			builder.append(key);
		}
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread. The keys are joined oldest first, in
		// the order getReadSet reads them back.
		sp.edit().putString(KEY_READ, builder.toString()).commit();
	}
}
