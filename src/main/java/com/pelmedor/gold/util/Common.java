/*
 * Hashes text with MD5 over its UTF-8 bytes, hex-encoded by BaseEncrypt, for the gold module's
 * password fields.
 */
package com.pelmedor.gold.util;

import com.jh.util.BaseEncrypt;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 金币模块的公用方法
 */
public class Common {

	/**
	 * 字符串（UTF-8）的MD5值，小写十六进制
	 */
	public static String toMD5(String str) throws UnsupportedEncodingException {
		try {
			return BaseEncrypt.toHexString(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so a missing algorithm is treated as a state
			// error instead of a checked exception.
			throw new IllegalStateException(e);
		}
	}
}
