/*
 * If no default news ID exists and the user's setting allows notifications, stores the context and
 * posts an empty message; the handler then sends the reminder notification through Common.
 */
package com.jh.news.com.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jh.news.com.utils.Common;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.usercenter.model.UserSettingHelper;

public class BootCompleteBroadcast extends BroadcastReceiver {
	private int sendNotify = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!NewsApplication.existDefaultNewsId()) {
			// Stored before the message is posted because the handler reads it later, outside
			// onReceive.
			mContext = context;
			if(UserSettingHelper.shouldSendNotification(context)) {
				handler.sendEmptyMessage(sendNotify);
			}
		}
	}

	private Context mContext;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == sendNotify) {
				Common.sendNotifcation(mContext);
			}
		}
	};
}
