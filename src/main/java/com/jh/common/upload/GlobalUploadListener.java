package com.jh.common.upload;

/**
 * 全局文件上传监听器
 *
 */
public abstract class GlobalUploadListener implements UploadListener{
		/**
		 * 设置文件总大小
		 * @param size
		 */
		abstract void setUpAllSize(String filePath,float size);
		/**
		 * 设置文件上传进度
		 * @param size
		 */
		abstract void setUploadedSize(String filePath,float size);
		
}
