/*
 * Update-check reply with new version, download URL, description and package size in bytes. It is
 * Serializable, so it can be put in an Intent or a Bundle. setDescription is its only setter, so
 * the description can be replaced after parsing.
 */
package com.jh.common.bean;

import java.io.Serializable;

/**
 * 检查更新的应答；PackageSize为字节数
 */
public class UpdateReponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean IsSuccess;
	private String NewVersion;
	private String DownLoadUrl;
	private String Description;
	private long PackageSize;

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public String getNewVersion() {
		return NewVersion;
	}

	public String getDownLoadUrl() {
		return DownLoadUrl;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		this.Description = description;
	}

	public long getPackageSize() {
		return PackageSize;
	}
}
