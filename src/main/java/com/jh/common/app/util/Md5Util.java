/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the hex text built by
 * BaseEncrypt.toHexString.
 */
package com.jh.common.app.util;

import com.jh.util.BaseEncrypt;

import java.security.MessageDigest;

/**
 * 字符串的MD5
 */
public class Md5Util {

	public static String getMD5Str(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return BaseEncrypt.toHexString(digest.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
