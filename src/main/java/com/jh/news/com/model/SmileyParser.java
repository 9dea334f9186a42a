/*
 * Turns smiley codes in text into inline images. The singleton builds one alternation regex from
 * the SMILEYS keys once. replace scans the text with it and lays an ImageSpan with the mapped
 * drawable over each match, leaving the characters themselves in place.
 */
package com.jh.news.com.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.jh.common.app.application.AppSystem;
import com.jh.news.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析：把文字中的表情代码（如"[微笑]"）换成对应的表情图片
 */
public class SmileyParser {

	/**
	 * 表情代码和图片，按此顺序组成匹配的正则
	 */
	private static final Map<String, Integer> SMILEYS = new LinkedHashMap<String, Integer>();
	static {
		SMILEYS.put("[微笑]", R.drawable.smiley_smile);
		SMILEYS.put("[大笑]", R.drawable.smiley_laugh);
		SMILEYS.put("[流泪]", R.drawable.smiley_cry);
		SMILEYS.put("[发怒]", R.drawable.smiley_angry);
		SMILEYS.put("[赞]", R.drawable.smiley_good);
	}

	/**
	 * 表情图片的边长（dp）
	 */
	private static final int SMILEY_SIZE_DP = 20;

	private static SmileyParser instance;

	private final Pattern pattern;

	private SmileyParser() {
		StringBuilder regex = new StringBuilder();
		for (String code : SMILEYS.keySet()) {
			if (regex.length() > 0) {
				regex.append('|');
			}
			// Pattern.quote makes the brackets literal, so "[微笑]" matches only that exact text and
			// not a character class.
			regex.append(Pattern.quote(code));
		}
		pattern = Pattern.compile(regex.toString());
	}

	public static synchronized SmileyParser getInstance() {
		if (instance == null) {
			instance = new SmileyParser();
		}
		return instance;
	}

	/**
	 * 把文字中的表情代码换成图片；null得到空文字，没有应用上下文时原样返回
	 */
	public CharSequence replace(String text) {
		if (text == null) {
			return "";
		}
		Context context = AppSystem.getInstance().getContext();
		if (context == null) {
			return text;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = pattern.matcher(text);
		// Converts dp to pixels. At density 2.0, 20 dp gives a 40-pixel square; at 1.5 it gives
		// 30, and the cast truncates any fraction.
		int size = (int) (SMILEY_SIZE_DP * context.getResources().getDisplayMetrics().density);
		while (matcher.find()) {
			// Every match is a SMILEYS key because the pattern is built only from those keys, so
			// this lookup always finds a drawable id.
			Drawable drawable = context.getResources().getDrawable(SMILEYS.get(matcher.group()));
			drawable.setBounds(0, 0, size, size);
			// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the image span.
			builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
					matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
