/*
 * Reuses RegsiterTask's flow for password recovery; it changes only the appended suffix, the
 * no-network hint and the failure text.
 */
package com.jh.common.login;

import android.content.Context;

/**
 * 短信找回密码的任务
 */
public class FindPasswordTask extends RegsiterTask {
	
	public FindPasswordTask(String mobileAccount,Context context) {
		super(mobileAccount,context);
	}
	
	@Override
	protected String getDefaultAppend() {
		return "@1";
	}

	@Override
	protected String noNetHint() {
		return "您没有联网，不能进行密码找回";
	}

	@Override
	protected String failMessage() {
		return "密码找回失败";
	}
}
