/*
 * Singleton that gives access to the FileCache, built from the context AppSystem holds, so that
 * context must be set first.
 */
package com.jh.common.cache;

import com.jh.common.app.application.AppSystem;

public class CacheManager {

	private static CacheManager instance = new CacheManager();

	public static CacheManager getInstance() {
		return instance;
	}

	public FileCache getFileCache() {
		return FileCache.getInstance(AppSystem.getInstance().getContext());
	}
}
