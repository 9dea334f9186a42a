/*
 * Receives an upload's total size, uploaded size, and per-tag success URL or failure.
 */
package com.jh.common.upload;

/**
 * 上传进度与结果，在主线程回调
 */
public interface UploadListener {

	void setUpAllSize(float size);

	void setUploadedSize(float size);

	void success(String tag, String url);

	void failed(String tag, Exception e);
}
