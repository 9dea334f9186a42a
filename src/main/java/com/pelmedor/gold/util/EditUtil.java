/*
 * Stateless helpers that format gold amounts and user names for display and check text the user
 * typed.
 */
package com.pelmedor.gold.util;

import java.text.DecimalFormat;

/**
 * 金币数字的显示格式与输入校验
 */
public class EditUtil {

	/** 千位分隔，如 12,345 */
	public static String textFormat(long num) {
		// The grouping separator comes from the default locale, and negatives keep their sign:
		// -1234 gives -1,234.
		return new DecimalFormat("#,##0").format(num);
	}

	/** 数字文字按千位分隔显示，不是数字时原样返回 */
	public static String goldFormat(String num) {
		try {
			// Surrounding spaces are trimmed first, so " 5000 " gives 5,000; text that does not
			// parse comes back exactly as passed.
			return textFormat(Long.parseLong(num.trim()));
		} catch (NumberFormatException e) {
			return num;
		}
	}

	/** 只含汉字和字母 */
	public static boolean isChAndChar(String str) {
		// Both patterns end in *, so an empty string also matches.
		return str.matches("[\\u4e00-\\u9fa5a-zA-Z]*");
	}

	/** 只含数字 */
	public static boolean isNumeric(String str) {
		return str.matches("[0-9]*");
	}

	/** 自己的用户名：过长时截断 */
	public static String userFormat(String name) {
		if (name == null) {
			return "";
		}
		// Names longer than 12 characters keep the first 12 followed by "..."; names of 12 or
		// fewer come back whole.
		return name.length() > 12 ? name.substring(0, 12) + "..." : name;
	}

	/** 排行中的他人用户名：只显示首尾 */
	public static String nameFormat(String name) {
		if (name == null || name.length() == 0) {
			return "";
		}
		// Names of one or two characters show the first character and one star. Longer names keep
		// the first and last characters: "abcdef" gives "a***f".
		if (name.length() <= 2) {
			return name.charAt(0) + "*";
		}
		return name.charAt(0) + "***" + name.charAt(name.length() - 1);
	}

	/** 动态以分号分隔，连成一行滚动显示 */
	public static CharSequence marqueeFormat(String dynamics) {
		// Each semicolon becomes eight spaces, so "a;b" reads "a        b".
		return dynamics.replace(";", "        ");
	}
}
