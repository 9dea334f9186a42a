/*
 * Creates a file and any missing parent folders; an existing file is left as it is, and an
 * IOException is printed, not thrown, so the File returned may not exist.
 */
package com.jh.persistence.file;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 建立文件及其上级目录
	 */
	public static File createSdcardFile(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
