/*
 * Posts notifications on the single channel CHANNEL. Both public paths build with builder, which
 * stamps the current time, and post through manager, which registers the channel first. One path
 * fires a broadcast when tapped and can pin the notification; the other shows plain push text only
 * when MesReceiveControlPre allows it.
 */
package com.jh.common.messagecenter.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.jh.common.messagecenter.MesReceiveControlPre;

/**
 * 通知栏消息
 */
public class MessageNotification {

	private static final String CHANNEL = "message";

	private static MessageNotification instance = new MessageNotification();

	public static MessageNotification getInstance() {
		return instance;
	}

	public void notifyMessageToBroadcastReceiver(Context context, String title, int icon,
			String text, Intent broadcast, int code, int notifyId, RemoteViews contentView) {
		notifyMessageToBroadcastReceiver(context, title, icon, text, broadcast, code, notifyId,
				contentView, false);
	}

	/**
	 * 点击通知时发出广播broadcast
	 * @param isForce 强制的消息常驻通知栏
	 */
	public void notifyMessageToBroadcastReceiver(Context context, String title, int icon,
			String text, Intent broadcast, int code, int notifyId, RemoteViews contentView,
			boolean isForce) {
		// The request code keys the pending intent; with FLAG_UPDATE_CURRENT a later call using
		// the same code and an equal intent replaces its extras instead of making a second one.
		PendingIntent pending = PendingIntent.getBroadcast(context, code, broadcast,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// A forced notification is ongoing and not cancelled on tap, so the user can't clear it;
		// otherwise a tap removes it.
		Notification notification = builder(context).setSmallIcon(icon).setContentTitle(title)
				.setContentText(text).setContent(contentView).setContentIntent(pending)
				.setAutoCancel(!isForce).setOngoing(isForce).build();
		// Posting again with the same notifyId replaces the shown notification.
		manager(context).notify(notifyId, notification);
	}

	/**
	 * 推送消息的通知：推送关闭或不在提醒时段时不显示
	 */
	public void displayNotifyMessage(Context context, String title, String message) {
		MesReceiveControlPre control = MesReceiveControlPre.getInstance(context);
		if (!control.isPushMessageEnable() || !control.isInNotificationTime()) {
			return;
		}
		Notification notification = builder(context)
				.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title)
				.setContentText(message).setAutoCancel(true).build();
		// The id is the text's hash, so the same text again replaces the old notification while
		// different texts stack; message must not be null.
		manager(context).notify(message.hashCode(), notification);
	}

	private static NotificationManager manager(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating an existing channel again is harmless, so doing it before every notify keeps
		// the channel present.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息",
				NotificationManager.IMPORTANCE_DEFAULT));
		return manager;
	}

	private static Notification.Builder builder(Context context) {
		return new Notification.Builder(context, CHANNEL).setWhen(System.currentTimeMillis());
	}
}
