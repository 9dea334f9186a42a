/*
 * Setter-only upload piece carrying a start position and total size as longs, an IsClient flag,
 * the data as a string and the upload file name; FileUploadDTO wraps it as the request body.
 */
package com.jh.common.bean;

/**
 * 上传的一段文件
 */
public class FileDTO {

	private long StartPosition;
	private long FileSize;
	private boolean IsClient;
	private String FileDataFromPhone;
	private String UploadFileName;

	public void setStartPosition(long startPosition) {
		this.StartPosition = startPosition;
	}

	public void setFileSize(long fileSize) {
		this.FileSize = fileSize;
	}

	public void setIsClient(boolean isClient) {
		this.IsClient = isClient;
	}

	public void setFileDataFromPhone(String fileDataFromPhone) {
		this.FileDataFromPhone = fileDataFromPhone;
	}

	public void setUploadFileName(String uploadFileName) {
		this.UploadFileName = uploadFileName;
	}
}
