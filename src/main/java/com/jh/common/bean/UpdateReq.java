/*
 * Setter-only update-check request that carries the app id and the current version string.
 */
package com.jh.common.bean;

/**
 * 检查更新的请求
 */
public class UpdateReq {

	private String AppId;
	private String CurrentVersion;

	public void setAppId(String appId) {
		this.AppId = appId;
	}

	public void setCurrentVersion(String currentVersion) {
		this.CurrentVersion = currentVersion;
	}
}
