/*
 * A singleton whose success notification only logs the user name reported by the login service.
 */
package com.jh.common.login;

import com.jh.util.LogUtil;

/**
 * 登录结果的通知
 */
public class LoginManager {

	private static LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void successNotify() {
		LogUtil.println("登录成功：" + ILoginService.getIntance().getLoginUserName());
	}
}
