/*
 * Request body pairing an AppId with a UserId, both set through setters.
 */
package com.jh.common.login.protocal;

/**
 * 用户绑定应用的请求
 */
public class BindAppDTO {

	private String AppId;
	private String UserId;

	public void setAppId(String appId) {
		this.AppId = appId;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}
}
