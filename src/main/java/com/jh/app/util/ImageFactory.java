/*
 * Image helpers: a file decoder that downsamples by powers of two, a PNG encoder, and a MediaStore
 * path lookup.
 */
package com.jh.app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.jh.net.JHFileNotFoundException;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 图片工具
 */
public class ImageFactory {

	/**
	 * 按不小于width×height的比例缩小读取图片文件
	 */
	public static Bitmap getFileBitmap(String path, int width, int height, Context context) {
		if (path == null || !new File(path).isFile()) {
			// Thrown for a null or non-file path, before any decoding.
			throw new JHFileNotFoundException(path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// A width or height of zero or less keeps full size, with sample 1.
		if (width > 0 && height > 0) {
			// Doubles while one more halving still covers both targets. For 4000×3000 with
			// 1000×700 it stops at 4, giving 1000×750, since 8 would give 500×375.
			while (options.outWidth / (sample * 2) >= width
					&& options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * content://地址对应的文件路径
	 */
	public static String GetImagePath(String contentUri, Context context) {
		Cursor cursor = context.getContentResolver().query(Uri.parse(contentUri),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Null when the query returns no rows; the cursor is closed in every case.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
