/*
 * Callback run once logout has finished.
 */
package com.jh.common.login;

/**
 * 退出登录完成后要做的事
 */
public interface DoAfterLogout {

	void doAfterLogout();
}
