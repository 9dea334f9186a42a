/*
 * Request body holding only a UserName, set through its one setter.
 */
package com.jh.common.login.protocal;

/**
 * 注销的请求
 */
public class LoginDTO {

	private String UserName;

	public void setUserName(String userName) {
		this.UserName = userName;
	}
}
