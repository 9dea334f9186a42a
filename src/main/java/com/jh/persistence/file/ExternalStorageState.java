/*
 * True only when external storage is mounted with read and write access; a read-only mount or a
 * missing card gives false.
 */
package com.jh.persistence.file;

import android.os.Environment;

/**
 * 外部存储状态
 */
public class ExternalStorageState {

	public static boolean canWrite() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
