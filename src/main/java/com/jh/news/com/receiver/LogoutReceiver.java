/*
 * Handles login broadcasts by the integer code in the intent extra. Code 1 sets a flag on the news
 * content screen and fetches user info. Code 3 opens the default paper screen when the stored user
 * preference value is at least 3. Code 4 first logs in anonymously and then does the same as code
 * 3. Any other code, including the default 0, does nothing. Each branch prints and swallows its
 * own exceptions, so one failure cannot stop the next check.
 */
package com.jh.news.com.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.news.news.activity.DefaultPaperActivity;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.start.preferences.LoadingHelper;
import com.jh.news.usercenter.model.GetUserInfoTask;

public class LogoutReceiver extends BroadcastReceiver {

	/**
	 * Context given at construction; it is used only to open the default paper screen, while the
	 * other calls use the context passed to onReceive.
	 */
	private Context context;

	public LogoutReceiver(Context context) {
		this.context = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int loginContent = intent.getIntExtra(LoginActivity.LOGIN_BROADCAST_CONTENT, 0);
		if (loginContent == 1) {
			try {
				NewsContentActivity.loginFromNewsContent = 1;
				GetUserInfoTask userInfoTask = new GetUserInfoTask(context, null);
				userInfoTask.getInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			if(loginContent ==3){
				if (LoadingHelper.getUserPreferences(context) >= 3) {
					DefaultPaperActivity.show(this.context);
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (loginContent == 4) { // 用户退出时默认跳到默认报纸页
			try {
				  ILoginService loginService = ILoginService.getIntance();
				 
				  loginService.reAnonymousLogin(context);
				if (LoadingHelper.getUserPreferences(context) >= 3) {
					DefaultPaperActivity.show(this.context);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
