/*
 * Plain holder for one share target: display name, package name, start class name and the drawable
 * resource id ShareAdapter shows as the icon; resId is 0 until set.
 */
package com.jh.common.share;

/**
 * 分享列表中的一个应用
 */
public class ShareInfo {

	private String appName;
	private String packageName;
	private String startClass;
	private int resId;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getStartClass() {
		return startClass;
	}

	public void setStartClass(String startClass) {
		this.startClass = startClass;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}
}
