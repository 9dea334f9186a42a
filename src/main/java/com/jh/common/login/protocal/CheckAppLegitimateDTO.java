/*
 * Request for the app package check: package id, access token, refresh token and a client
 * fingerprint string, each set through its own setter with no validation.
 */
package com.jh.common.login.protocal;

/**
 * 应用包合法性校验的请求
 */
public class CheckAppLegitimateDTO {

	private String AppPackageId;
	private String AccessToken;
	private String ClientFinger;
	private String RefreshToken;

	public void setAppPackageId(String appPackageId) {
		this.AppPackageId = appPackageId;
	}

	public void setAccessToken(String accessToken) {
		this.AccessToken = accessToken;
	}

	public void setClientFinger(String clientFinger) {
		this.ClientFinger = clientFinger;
	}

	public void setRefreshToken(String refreshToken) {
		this.RefreshToken = refreshToken;
	}
}
