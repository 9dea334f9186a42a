/*
 * Blocks the calling thread while DownloadService.download writes the URL into the IMAGE directory
 * under the given name, then returns that path.
 */
package com.jh.common.cache;

import android.content.Context;

import com.jh.common.download.DownloadService;
import com.jh.exception.JHException;

import java.io.IOException;

/**
 * 同步把URL下载到图片目录下的fileName
 */
public class SaveToLocalSync {

	private String url;
	private String fileName;
	private Context context;

	public SaveToLocalSync(String url, String fileName, Context context) {
		this.url = url;
		this.fileName = fileName;
		this.context = context;
	}

	/**
	 * @return 本地文件路径
	 */
	public String getFile() {
		String path = FileCache.getInstance(context).getExternalFile(FileCache.FileEnum.IMAGE) + fileName;
		try {
			DownloadService.download(url, path);
		} catch (IOException e) {
			// I/O failures are rethrown as JHException, so callers handle no checked exception.
			throw new JHException(e);
		}
		return path;
	}
}
