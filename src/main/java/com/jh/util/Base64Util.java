/*
 * Encodes bytes as a single Base64 line, with NO_WRAP leaving out line breaks.
 */
package com.jh.util;

import android.util.Base64;

/**
 * Base64编码工具
 */
public class Base64Util {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
