/*
 * Blocking download of an image over HTTP, decoded to a Bitmap, with 30-second connect and read
 * timeouts.
 */
package com.pelmedor.gold.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片
 */
public class NetUtils {

	/** 下载图片，地址为空时返回null */
	public static Bitmap downloadFile(String url) throws IOException {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(30 * 1000);
		connection.setReadTimeout(30 * 1000);
		InputStream in = connection.getInputStream();
		try {
			// decodeStream returns null when the data cannot be decoded; the finally block closes
			// the stream and disconnects in every case.
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
			connection.disconnect();
		}
	}
}
