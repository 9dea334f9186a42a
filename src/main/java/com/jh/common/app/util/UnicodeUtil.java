/*
 * Replaces each backslash-u escape with four hex digits by its character and copies everything
 * else unchanged.
 */
package com.jh.common.app.util;

/**
 * 把\\uXXXX转义还原为字符
 */
public class UnicodeUtil {

	public static String fromUnicode(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u') {
				try {
					sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
					// 不是转义，原样保留
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
