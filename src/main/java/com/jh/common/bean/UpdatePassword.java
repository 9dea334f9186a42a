/*
 * Password change data with getters and setters for account, user id, and new and old password.
 * Unlike ModifyPassword it can be read back after it is filled or parsed, and its keys are
 * NewPassword and OldPassword, not NewPwd and OldPwd.
 */
package com.jh.common.bean;

/**
 * 修改密码的数据
 */
public class UpdatePassword {

	private String Account;
	private String UserId;
	private String NewPassword;
	private String OldPassword;

	public String getAccount() {
		return Account;
	}

	public void setAccount(String account) {
		this.Account = account;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}

	public String getNewPassword() {
		return NewPassword;
	}

	public void setNewPassword(String newPassword) {
		this.NewPassword = newPassword;
	}

	public String getOldPassword() {
		return OldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.OldPassword = oldPassword;
	}
}
