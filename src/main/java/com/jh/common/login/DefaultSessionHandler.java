/*
 * Handles an invalidated session, such as the account being signed in elsewhere, by showing a
 * prepared toast, clearing the stored login flag and opening LoginActivity.
 */
package com.jh.common.login;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jh.app.util.BaseToast;
import com.jh.net.JHHttpClient;

/**
 * 会话失效（帐号在别处登录）时的处理策略：提示后跳转到登录界面
 */
public class DefaultSessionHandler implements JHHttpClient.SessionInvalideHandler {

	private Context context;
	private Toast toast;
	
	public DefaultSessionHandler(Context context){
		this.context = context;
		toast = BaseToast.getInstance(context, "您的帐号已在别处登录");
	}
	
	@Override
	public void process() {
		Intent intent = new Intent();
		// NEW_TASK is set because the handler starts the activity from the Context it was given,
		// which need not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		toast.show();
		SharedPreferencesUtil.getInstance().saveLoginTag(false);
		intent.setClass(context, LoginActivity.class);
		context.startActivity(intent);
	}

}
