/*
 * Maps a file reference to a local path using the directories managed by FileCache. getLocalFile
 * treats a reference that contains an http or https scheme as a remote file: it computes the local
 * cache name, and if that file is missing or empty it creates it and asks DownloadService to fill
 * it. Any other reference is treated as relative to the FileCache directory of the chosen kind.
 * createExternalImageFile builds a new image path on external storage after checking that storage
 * can be written and is not full.
 */
package com.jh.common.cache;

import android.content.Context;

import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileCacheExt {
	private Context context;
	private FileCacheExt(Context context){
		this.context = context;
	}
	private static FileCacheExt mInstance;
	
	public static FileCacheExt getInstance(Context context){
		if(mInstance==null){
			mInstance = new FileCacheExt(context);
		}
		return mInstance;
	}
	
	/**
	 * The path is returned whether or not a download was started; a caller that passes a listener
	 * learns the outcome through it.
	 */
	private String getLocalFileByUrl(String url,FileCache.FileEnum fileEnum,DownloadListener downloadListener) {
		String localFilePath = FileCache.getInstance(context).getLocalFileAbsoluteName(url,fileEnum);
		File localFile = new File(localFilePath);
		// An existing zero-length file counts as missing, so an interrupted download is started
		// again on the next call.
		if (!localFile.exists() || localFile.length() == 0) {
			// 创建父文件夹
			if (!localFile.getParentFile().exists()) {
				localFile.getParentFile().mkdirs();
			}
			try {
				// 创建文件
				localFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 下载文件
			LogUtil.println("本地不存在 下载");
			loadFileFromUrl(url, localFilePath,downloadListener);
		}
		LogUtil.println("返回本地路径："+localFilePath);
		return localFilePath;
	}
	
	public String createExternalImageFile() throws JHExternalStorage.ExternalStorageFullException, JHExternalStorage.ExternalInvalidException {
		// The writable check comes before the free-space check, so unmounted storage reports
		// ExternalInvalidException rather than full.
		if (!JHExternalStorage.canWrite()) {
			throw new JHExternalStorage.ExternalInvalidException();
		}
		if (JHExternalStorage.isFull(1024L)) {
			throw new JHExternalStorage.ExternalStorageFullException();
		}
		String parentPath = FileCache.getInstance(context).getExternalFile(FileCache.FileEnum.IMAGE);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		// Only a path is built; no file is created. The name is a timestamp down to milliseconds
		// plus .jpg.
		String fileName = format.format(new Date()) + ".jpg";
		return parentPath + fileName;
	}

	public String getLocalFile(String URI) {
		// Uses the TEMP directory when no kind is given.
		return getLocalFile(URI, FileCache.FileEnum.TEMP);
	}
	
	/**
	 * 参数URI既可以是本地应用的相对路径, 也可以是服务器文件的https或者http URL. 
	 */
	public String getLocalFile(String URI, FileCache.FileEnum fileEnum) {
		// URLs are downloaded with no listener.
		if (isUrl(URI)) { 
			return getLocalFileByUrl(URI, fileEnum,null);
		} else {
			return FileCache.getInstance(context).getAbsoluteFile(fileEnum) + URI;
		}
	}

	public String getFileFromUrl(String URL, FileCache.FileEnum fileEnum,DownloadListener downloadListener) {
		return getLocalFileByUrl(URL, fileEnum,downloadListener);
	}

	private boolean isUrl(String URI) {
		String uri = URI.toLowerCase();
		// The scheme is matched anywhere in the lower-cased string, not only at the start.
		return uri.contains("http://") || uri.contains("https://");
	}
	
	private void loadFileFromUrl(String url, String filename,DownloadListener downloadListener) {
		DownloadService.getInstance().executeDownloadTask(url, filename,downloadListener);
	}
	
}
