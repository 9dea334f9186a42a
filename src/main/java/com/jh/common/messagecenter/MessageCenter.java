/*
 * Static entry that asks the context's SocketApi to log out the current user.
 */
package com.jh.common.messagecenter;

import android.content.Context;

import com.jh.common.messagecenter.protocal.SocketApi;

/**
 * 消息中心
 */
public class MessageCenter {

	/**
	 * 注销的用户不再接收消息
	 */
	public static void loginOutUser(Context context) {
		SocketApi.getInstance(context).logoutUser();
	}
}
