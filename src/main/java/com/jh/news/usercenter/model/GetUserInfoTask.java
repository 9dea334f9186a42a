/*
 * Holds a context and a callback; getInfo asks the current user from NewsApplication to reload,
 * and does nothing, not even the callback, when there is no current user.
 */
package com.jh.news.usercenter.model;

import android.content.Context;

import com.jh.news.com.utils.NewsApplication;

/**
 * 登录后重新取当前用户的信息（User.queryData），取完后在主线程运行回调（可为null）
 */
public class GetUserInfoTask {

	private Context context;

	private Runnable callback;

	public GetUserInfoTask(Context context, Runnable callback) {
		this.context = context;
		this.callback = callback;
	}

	public void getInfo() {
		User user = NewsApplication.getCurrentUser();
		if (user != null) {
			user.queryData(context, callback);
		}
	}
}
