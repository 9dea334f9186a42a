/*
 * Hashes a file's bytes with MD5 or SHA-1 by streaming them through MessageDigest in 8 KB chunks,
 * then writes the digest as lowercase hex.
 */
package com.jh.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件摘要工具
 */
public class BaseEncrypt {

	/**
	 * 文件内容的MD5值（十六进制）
	 */
	public static String encryptMD5(String filePath) throws Exception {
		return digestFile(filePath, "MD5");
	}

	/**
	 * 文件内容的SHA-1值（十六进制）
	 */
	public static String encryptSHA1(String filePath) throws Exception {
		return digestFile(filePath, "SHA-1");
	}

	private static String digestFile(String filePath, String algorithm) throws Exception {
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		InputStream in = new FileInputStream(filePath);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			// Closed in finally, so a read error still releases the file.
			in.close();
		}
		return toHexString(digest.digest());
	}

	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The high nibble comes first, then the low one: byte 0x0A gives "0a", and byte -1
			// gives "ff" because the mask drops the sign bits.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
