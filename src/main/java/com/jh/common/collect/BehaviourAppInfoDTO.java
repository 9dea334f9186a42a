/*
 * Setter-only record of app data for behaviour collection: user, app id, version and source,
 * session id, an int MainId and the RecodeTime Date. How the Date is written out depends on the
 * serializer's date format.
 */
package com.jh.common.collect;

import java.util.Date;

/**
 * 应用信息
 */
public class BehaviourAppInfoDTO {

	private String UserId;
	private String AppId;
	private String AppVersion;
	private String AppSource;
	private String SessionId;
	private int MainId;
	private Date RecodeTime;

	public void setUserId(String userId) {
		this.UserId = userId;
	}

	public void setAppId(String appId) {
		this.AppId = appId;
	}

	public void setAppVersion(String appVersion) {
		this.AppVersion = appVersion;
	}

	public void setAppSource(String appSource) {
		this.AppSource = appSource;
	}

	public void setSessionId(String sessionId) {
		this.SessionId = sessionId;
	}

	public void setMainId(int mainId) {
		this.MainId = mainId;
	}

	public void setRecodeTime(Date recodeTime) {
		this.RecodeTime = recodeTime;
	}
}
