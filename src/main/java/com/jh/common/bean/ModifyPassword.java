/*
 * Setter-only password change request with account, user id, and the new and old passwords under
 * the keys NewPwd and OldPwd.
 */
package com.jh.common.bean;

/**
 * 修改密码的请求
 */
public class ModifyPassword {

	private String Account;
	private String UserId;
	private String NewPwd;
	private String OldPwd;

	public void setAccount(String account) {
		this.Account = account;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}

	public void setNewPwd(String newPwd) {
		this.NewPwd = newPwd;
	}

	public void setOldPwd(String oldPwd) {
		this.OldPwd = oldPwd;
	}
}
