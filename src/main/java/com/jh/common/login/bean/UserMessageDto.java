/*
 * Read-only holder of an account message's Code, Account, Pwd, Message and IsRegistered, all
 * strings; a field never filled reads as null.
 */
package com.jh.common.login.bean;

/**
 * 帐号消息（注册、密码重设）：IsRegistered为1表示已注册的帐号重设了密码
 */
public class UserMessageDto {

	private String Code;
	private String Account;
	private String Pwd;
	private String Message;
	private String IsRegistered;

	public String getCode() {
		return Code;
	}

	public String getAccount() {
		return Account;
	}

	public String getPwd() {
		return Pwd;
	}

	public String getMessage() {
		return Message;
	}

	public String getIsRegistered() {
		return IsRegistered;
	}
}
