/*
 * Holds decoded bitmaps in one process-wide LRU cache sized to an eighth of the heap limit in
 * bytes; for example, a 256 MB limit gives 32 MB.
 */
package com.jh.common.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存中的图片缓存
 */
public class BitmapCache {

	private static BitmapCache instance = new BitmapCache();

	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counting bytes makes the limit a byte budget rather than an entry count.
			return value.getByteCount();
		}
	};

	public static BitmapCache getInstance() {
		return instance;
	}

	/**
	 * Package-private, so only code in this package, such as ImageLoader, reads and fills the
	 * cache.
	 */
	Bitmap get(String key) {
		return cache.get(key);
	}

	void put(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}

	public void clearCache() {
		cache.evictAll();
	}
}
