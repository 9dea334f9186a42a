/*
 * Compresses a byte array and inflates a stream, both entirely in memory.
 */
package com.jh.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip压缩与解压
 */
public class GzipUtil {

	public static byte[] compress(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		// close writes the gzip trailer, so reading out before it would give an incomplete stream.
		gzip.close();
		return out.toByteArray();
	}

	public static byte[] decompress(InputStream in) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = gzip.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// Closing the gzip stream also closes the stream that was passed in.
		gzip.close();
		return out.toByteArray();
	}
}
