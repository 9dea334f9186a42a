/*
 * Turns pushed gold-coin messages into system notifications. handleMessage splits the content on
 * semicolons into key:value fields. It reads the amount from the first field and, for TF, the
 * sender from the second. The message code then picks the notification text. Each posted
 * notification's id is remembered, so cancelNotification can later remove all of them at once.
 */
package com.pelmedor.gold.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.util.LogUtil;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.R;

import java.util.ArrayList;

public class DefaultGoldMesHandler implements IGoldMessage {
	private final String TF = "TF";
	private final String WDP = "WDP";
	private final String WDR = "WDR";
	private final String MARKBIT = ":";
	/**
	 * Ids of the notifications this instance has posted; cancelNotification empties the list.
	 */
	private ArrayList<Integer> ids = new ArrayList<Integer>();

	@Override
	public void handleMessage(String code, String content) {
		if(TextUtils.isEmpty(content)){
			return ;
		}
		boolean isclick = true;
		Context context = AppSystem.getInstance().getContext();
		String titlestr = "";
		String msgcode = code.trim();
		String[] mess = content.split(";");

		if (mess == null || mess.length <= 0) {
			return;
		}

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The value after the first colon is taken, so a first field of k:50 gives an amount of
		// 50.
		String cashgold = mess[0].split(MARKBIT)[1];
		String username = "";
		if (msgcode.equals(TF)) {

			// If the sender field is missing, username stays empty and the text still shows the
			// amount.
			try {
				username = mess[1].split(MARKBIT)[1];
			} catch (Exception e) {
				e.printStackTrace();
			}
			titlestr = "你接收到一笔来自" + username + "的转账," + cashgold + "个金币";
		} else if (msgcode.equals(WDP)) {

			titlestr = "你的" + cashgold + "个金币已提现成功,请查收";
		} else if (msgcode.equals(WDR)) {
			// Any code other than TF, WDP or WDR leaves the title text empty.
			isclick = false;
			titlestr = "你的提现申请被退回，请联系010-00000000";
		}
		// 指定啟動Activity
		Notification notify = new Notification(R.drawable.icon, titlestr,
				System.currentTimeMillis());
		Intent i = new Intent(context, GoldMainActivity.class);
		i.putExtra(GoldMainActivity.IMESSAGE, true);
		// Only the WDR case, where isclick is false, passes the amount on to GoldMainActivity.
		if (!isclick) {
			i.putExtra(GoldMainActivity.CASHGOLD, cashgold);
		}
		// 每条通知用自己的请求码，新消息不覆盖旧通知的附加数据
		int id = (int) System.currentTimeMillis();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// 設置Notification內容
		notify = new Notification.Builder(context).setSmallIcon(notify.icon).setTicker(titlestr).setWhen(notify.when)
				.setContentTitle("家乡新闻").setContentText(titlestr).setContentIntent(pendingIntent).build();
		// Assigning flags replaces any flags the builder set, leaving only auto-cancel, so tapping
		// the notification dismisses it.
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		// The pattern waits 0 ms, vibrates for 100 ms, then stays off for 200 ms.
		notify.vibrate = new long[] { 0, 100, 200 };
		nm.notify(id, notify);
		ids.add(id);
	}

	public void cancelNotification() {
		LogUtil.println("cancelNotification>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		NotificationManager nm = (NotificationManager) AppSystem.getInstance()
				.getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (this.ids != null) {
			LogUtil.println(ids.size() + ":ids>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			for (int id : ids) {
				LogUtil.println(id + ":id>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				nm.cancel(id);
			}
			// Clearing the list after cancelling stops a later call from cancelling the same ids
			// again.
			ids.clear();
		}
	}

}
