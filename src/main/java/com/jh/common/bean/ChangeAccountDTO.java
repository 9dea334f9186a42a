/*
 * Setter-only request that carries a user id, the old and new bound account and the verification
 * code; it is filled on the client and then serialized.
 */
package com.jh.common.bean;

/**
 * 更换绑定帐号（手机号）：原帐号、新帐号与验证码
 */
public class ChangeAccountDTO {

	private String UserID;
	private String OldAccount;
	private String NewAccount;
	private String AuthCode;

	public void setUserID(String userID) {
		UserID = userID;
	}

	public void setOldAccount(String oldAccount) {
		OldAccount = oldAccount;
	}

	public void setNewAccount(String newAccount) {
		NewAccount = newAccount;
	}

	public void setAuthCode(String authCode) {
		AuthCode = authCode;
	}
}
