/*
 * Returns fixed login options; handing the session over after login is always on.
 */
package com.jh.common.login;

/**
 * 登录的配置
 */
public class LoginConfig {

	/**
	 * 正式登录后把会话交给共享登录服务
	 */
	public static boolean isBroadcastAfterLogin() {
		return true;
	}
}
