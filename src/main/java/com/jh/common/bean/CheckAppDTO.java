/*
 * Setter-only version-check request with app id, current version and host type, filled on the
 * client and serialized.
 */
package com.jh.common.bean;

/**
 * 检查新版本的请求
 */
public class CheckAppDTO {

	private String AppId;
	private String CurrentVersion;
	private String HostType;

	public void setAppId(String appId) {
		this.AppId = appId;
	}

	public void setCurrentVersion(String currentVersion) {
		this.CurrentVersion = currentVersion;
	}

	public void setHostType(String hostType) {
		this.HostType = hostType;
	}
}
