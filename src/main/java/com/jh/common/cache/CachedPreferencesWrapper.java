/*
 * Wraps one private SharedPreferences file with an in-memory map of long values, so repeated reads
 * skip the preferences lookup.
 */
package com.jh.common.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 带内存缓存的SharedPreferences
 */
public class CachedPreferencesWrapper {

	private SharedPreferences preferences;
	private Map<String, Long> longs = new HashMap<String, Long>();

	public CachedPreferencesWrapper(String name, Context context) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public synchronized long getLong(String key, long defValue) {
		Long value = longs.get(key);
		if (value == null) {
			// An absent key is not cached, so a later call with another default returns that
			// default.
			if (!preferences.contains(key)) {
				return defValue;
			}
			value = preferences.getLong(key, defValue);
			longs.put(key, value);
		}
		return value;
	}

	public synchronized void saveLong(String key, long value) {
		// The map is updated before the synchronous commit. Writes made to the same file by other
		// code bypass this map and are not seen.
		longs.put(key, value);
		preferences.edit().putLong(key, value).commit();
	}
}
