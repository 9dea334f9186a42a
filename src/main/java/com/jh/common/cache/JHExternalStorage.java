/*
 * Static checks on external storage: writability through ExternalStorageState, and whether the
 * usable space on its root is below a byte count; the two exception types are not thrown here.
 */
package com.jh.common.cache;

import android.os.Environment;

import com.jh.persistence.file.ExternalStorageState;

/**
 * 外部存储的可用性与剩余空间
 */
public class JHExternalStorage {

	public static class ExternalInvalidException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	public static class ExternalStorageFullException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	public static boolean canWrite() {
		return ExternalStorageState.canWrite();
	}

	public static boolean isFull(long bytes) {
		return Environment.getExternalStorageDirectory().getUsableSpace() < bytes;
	}
}
