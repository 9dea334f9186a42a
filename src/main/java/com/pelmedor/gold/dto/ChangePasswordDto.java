/*
 * The ChangePassword reply. Only its code is read, and parsing the reply is what fills it.
 */
package com.pelmedor.gold.dto;

/**
 * 修改交易密码的应答：0 成功，-2 旧密码不正确
 */
public class ChangePasswordDto {

	private int Code;

	public int getCode() {
		return Code;
	}
}
