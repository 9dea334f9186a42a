/*
 * The request body for ChangePassword. It has setters only, because GoldService serializes the
 * whole object with GsonUtil.format and never reads the fields back.
 */
package com.pelmedor.gold.dto;

/**
 * 修改交易密码的请求（密码为MD5）
 */
public class ChangePasswordRspDto {

	private String UserId;
	private String NewPwd;
	private String OldPwd;

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setNewPwd(String newPwd) {
		NewPwd = newPwd;
	}

	public void setOldPwd(String oldPwd) {
		OldPwd = oldPwd;
	}
}
