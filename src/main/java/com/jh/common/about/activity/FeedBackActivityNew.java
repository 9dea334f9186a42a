/*
 * Feedback screen. The send button trims the text and rejects empty input with a toast; otherwise
 * it runs AboutService.setUserFeed in a BaseActivityTask with a sending dialog, thanks the user
 * and closes on success, and shows the error as a toast on failure. sendNotifcation is static and
 * separate from the screen: it posts a notification whose tap opens this activity.
 */
package com.jh.common.about.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jh.app.util.BaseActivityTask;
import com.jh.common.about.service.AboutService;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.test.R;
import com.jh.exception.JHException;

/**
 * 意见反馈：提交反馈；反馈有回复时通知栏提示，点击打开本界面
 */
public class FeedBackActivityNew extends BaseCollectActivity implements View.OnClickListener {

	/**
	 * Used as both the notification id and the PendingIntent request code, so a newer reply
	 * notification replaces the previous one.
	 */
	public static final int NOTIFY_ID = 1006;

	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		content = (EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.feedback_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Final so the anonymous task can read it in doTask on a worker thread.
		final String text = content.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			showToast("请输入反馈内容");
			return;
		}
		excuteTask(new BaseActivityTask(this, "发送中...") {

			@Override
			public void doTask() throws JHException {
				new AboutService().setUserFeed(text);
			}

			@Override
			public void success() {
				showToast("感谢您的反馈");
				finish();
			}
		});
	}

	/**
	 * 提示反馈有了回复
	 */
	public static void sendNotifcation(Context context, String questionId, String questionTime) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists adds no new channel, so this can run on every
		// notification without duplicating it.
		manager.createNotificationChannel(new NotificationChannel("feedback", "反馈",
				NotificationManager.IMPORTANCE_DEFAULT));
		Intent intent = new Intent(context, FeedBackActivityNew.class);
		// Needed because context need not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT updates the existing PendingIntent for the same request code, and
		// FLAG_IMMUTABLE keeps its intent fixed.
		Notification notification = new Notification.Builder(context, "feedback")
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle("您的反馈有了回复")
				.setContentText(questionTime)
				.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true).build();
		manager.notify(NOTIFY_ID, notification);
	}
}
