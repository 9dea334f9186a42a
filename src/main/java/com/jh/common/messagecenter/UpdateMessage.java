/*
 * Serializable update notice with package code, package name, Url and a version code kept as a
 * string; the fixed serialVersionUID keeps the serialized form's version stable.
 */
package com.jh.common.messagecenter;

import java.io.Serializable;

/**
 * 推送的升级消息
 */
public class UpdateMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String PackageCode;
	private String PackageName;
	private String VersionCode;
	private String Url;

	public String getPackageCode() {
		return PackageCode;
	}

	public String getPackageName() {
		return PackageName;
	}

	public String getVersionCode() {
		return VersionCode;
	}

	public String getUrl() {
		return Url;
	}
}
