/*
 * Maps cache categories to directories and URLs to local paths. Each directory is created when
 * missing and returned with a trailing separator, so callers can append a file name directly.
 * getInstance keeps the first context it receives.
 */
package com.jh.common.cache;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.Md5Util;
import com.jh.exception.JHException;

import java.io.File;

/**
 * 文件缓存目录：按类别分目录，URL对应的本地文件名为其MD5加扩展名。返回的目录以分隔符结尾。
 */
public class FileCache {

	public enum FileEnum {
		IMAGE, TEMP, HTML
	}

	private static FileCache instance;

	private Context context;

	/**
	 * Builds a separate instance from AppSystem's context; it is not the shared singleton.
	 */
	public FileCache() {
		this(AppSystem.getInstance().getContext());
	}

	private FileCache(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized FileCache getInstance(Context context) {
		if (instance == null) {
			instance = new FileCache(context);
		}
		return instance;
	}

	/**
	 * 外部存储上该类别的目录，不可用时为内部目录
	 */
	public String getExternalFile(FileEnum fileEnum) {
		File dir = context.getExternalFilesDir(fileEnum.name().toLowerCase());
		return dir == null ? getAbsoluteFile(fileEnum) : directory(dir);
	}

	/**
	 * 应用内部存储上该类别的目录
	 */
	public String getAbsoluteFile(FileEnum fileEnum) {
		return directory(new File(context.getFilesDir(), fileEnum.name().toLowerCase()));
	}

	public String getLocalFileAbsoluteName(String url, FileEnum fileEnum) {
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		int dot = name.lastIndexOf('.');
		String extension = dot > name.lastIndexOf('/') && name.length() - dot <= 5 ? name.substring(dot) : "";
		return getExternalFile(fileEnum) + Md5Util.getMD5Str(url) + extension;
	}

	/**
	 * 新闻页地址对应的正文缓存文件（HTML类别），文件可能还不存在
	 */
	public File getFile(String url) {
		return new File(getLocalFileAbsoluteName(url, FileEnum.HTML));
	}

	/**
	 * 该类别目录中的一个新文件名
	 */
	public String createTempFile(FileEnum fileEnum) {
		// Names come from the current millisecond, so two calls in the same millisecond return the
		// same name.
		return getExternalFile(fileEnum) + System.currentTimeMillis() + ".tmp";
	}

	/**
	 * 外部存储上的临时文件，空间不足neededBytes时抛出JHException
	 */
	public File getExternalTmpFile(String name, long neededBytes) {
		File dir = new File(getExternalFile(FileEnum.TEMP));
		// Checks free space on the volume that holds the TEMP directory.
		if (dir.getUsableSpace() < neededBytes) {
			throw new JHException("存储空间不足");
		}
		return new File(dir, name);
	}

	private static String directory(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}
}
