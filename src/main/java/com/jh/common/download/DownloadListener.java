/*
 * Receives the total size, the running byte count and the final result of one download.
 */
package com.jh.common.download;

/**
 * 下载进度与结果，在主线程回调
 */
public interface DownloadListener {

	void setDownAllSize(float size);

	void setDownloadedSize(float size);

	void success(String url, String savePath);

	void failed(String url, Exception e);
}
