/*
 * When no default news ID is set, clears every notification this app has posted and then posts the
 * reminder from Common, so a new reminder replaces earlier ones rather than piling up.
 */
package com.jh.news.com.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.news.com.utils.Common;
import com.jh.news.com.utils.NewsApplication;

public class AlarmBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//当没有设置默认报纸的时候，才发通知
		if (!NewsApplication.existDefaultNewsId()) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			notificationManager.cancelAll();
			
			Common.sendNotifcation(context);
		}
	}

}
