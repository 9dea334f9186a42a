/*
 * Carries the user part of a session in fields that are only ever set here. The values are
 * consumed when the whole session is serialized.
 */
package com.jh.common.collect;

/**
 * 用户信息；UserType 1为匿名，2为登录用户
 */
public class BehaviourUserInfoDTO {

	private String SessionId;
	private String UserId;
	/**
	 * Kept as a string, so the 1 and 2 codes in the class comment are stored as text.
	 */
	private String UserType;
	private String NetType;
	private String IUAccount;

	public void setSessionId(String sessionId) {
		this.SessionId = sessionId;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}

	public void setUserType(String userType) {
		this.UserType = userType;
	}

	public void setNetType(String netType) {
		this.NetType = netType;
	}

	public void setIUAccount(String iUAccount) {
		this.IUAccount = iUAccount;
	}
}
