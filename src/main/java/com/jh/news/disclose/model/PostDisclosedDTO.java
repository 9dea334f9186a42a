/*
 * Plain request holder for sending one disclosure. The adapter's resend fills only Status and, for
 * pictures and videos, FileName, and passes it with the original entry to NewsDisclosedActivity.
 */
package com.jh.news.disclose.model;

/**
 * 发送一条爆料：Id为客户端生成的id（重发时不变），Status 0文字、1图片、2语音、3视频、4位置；
 * Content为文字、地址或上传后文件的URL，Size为文件大小，FileName为本地文件路径
 */
public class PostDisclosedDTO {

	private String Id;
	private String AppId;
	private String SenderId;
	private String SenderName;
	private String Content;
	private int Status;
	/**
	 * A long, so file sizes above 2 GB still fit.
	 */
	private long Size;
	/**
	 * For resent pictures and videos this is the entry's content, i.e. the local path shown in the
	 * row.
	 */
	private String FileName;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		this.Id = id;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		this.AppId = appId;
	}

	public String getSenderId() {
		return SenderId;
	}

	public void setSenderId(String senderId) {
		this.SenderId = senderId;
	}

	public String getSenderName() {
		return SenderName;
	}

	public void setSenderName(String senderName) {
		this.SenderName = senderName;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		this.Status = status;
	}

	public long getSize() {
		return Size;
	}

	public void setSize(long size) {
		this.Size = size;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		this.FileName = fileName;
	}
}
