/*
 * Base class for login-flow screens. Each screen listens for the local login broadcast for as long
 * as it exists and finishes when the content value is 1.
 */
package com.jh.common.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.jh.common.collect.BaseCollectActivity;

/**
 * 登录相关界面的基类：正式登录成功（登录广播1）后关闭
 */
public class ILoginSuccessActivity extends BaseCollectActivity {

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0, so only a broadcast carrying 1 closes the screen.
			if (intent.getIntExtra(LoginActivity.LOGIN_BROADCAST_CONTENT, 0) == 1) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and removed in onDestroy, so a screen further back in the stack
		// still closes when login succeeds.
		LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver,
				new IntentFilter(LoginActivity.LOGIN_BROADCAST));
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, so no broadcast reaches a screen that is being torn
		// down.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
		super.onDestroy();
	}
}
