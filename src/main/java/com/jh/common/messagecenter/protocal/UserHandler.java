/*
 * Handles user-type pushes. The base MessageHandler builds the packet first, and this class then
 * reads each message's JSON Code. A password reset or registration shows a toast, starts an
 * asynchronous login with the account and password carried in the message, and posts a
 * notification. Feedback replies go to a registered callback, but only while feedback messages are
 * enabled and the current time is within the notification window. The packet is returned unchanged
 * either way.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseToastV;
import com.jh.common.bean.FeedbackMessageDTO;
import com.jh.common.login.LoginTask;
import com.jh.common.login.bean.UserMessageDto;
import com.jh.common.messagecenter.IFeedbackCallback;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MesReceiveControlPre;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.notification.MessageNotification;
import com.jh.common.test.R;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * handler用户拦截，处理
 * 
 */
public class UserHandler extends MessageHandler {

	/**
	 * Comes from the SocketApi constructor and is used for strings, toasts, login and
	 * notifications.
	 */
	private Context context;
	/**
	 * Stays null until setFeedbackCallback is called; until then, feedback messages are ignored.
	 */
	private IFeedbackCallback feedbackCallback;

	@Override
	public MessagePacket process(List<String> msgids, List<List> contents, String appId, String msgCode) {
		MessagePacket packet = super.process(msgids, contents, appId, msgCode);

		// One LoginTask is made per call, whether or not any message needs a login.
		LoginTask loginTask = new LoginTask(context);
		if (packet != null && packet.getMessages() != null && packet.getMessages().size() > 0) {
			for (JHMessage message : packet.getMessages()) {
				try {
					// Content that is not a JSON object, or that lacks a Code key, throws
					// JSONException; only that message is skipped and the loop moves on.
					JSONObject json = new JSONObject(message.getContent());
					String type = json.getString("Code");
					if (!TextUtils.isEmpty(type)) {
						if (type.equalsIgnoreCase("User_UpPwd")) {
							// 离线消息异步登录
							UserMessageDto response = GsonUtil.parseMessage(message.getContent(),
									UserMessageDto.class);
							String title = context.getString(R.string.password_findback);
							// 由于使用async登录，设置提示需要在结果前。
							BaseToastV.getInstance(context).showToastLong(
									context.getString(R.string.password_reset_success));
							// The login uses the account and password taken straight from the
							// pushed message.
							loginTask.defaultAsyncLogin(response.getAccount(), response.getPwd());
							MessageNotification.getInstance().displayNotifyMessage(context, title,
									response.getMessage());
						} else if (type.equalsIgnoreCase("User_Reg")) {
							// 注册消息
							UserMessageDto response = GsonUtil.parseMessage(message.getContent(),
									UserMessageDto.class);
							String title = context.getString(R.string.account_register);
							// IsRegistered "1" shows the reset text and any other non-empty value
							// shows the success text; an empty value shows no toast, but the login
							// and notification still happen.
							if (!TextUtils.isEmpty(response.getIsRegistered())) {
								if (response.getIsRegistered().equalsIgnoreCase("1")) {
									// 重置密码返回
									// 由于使用async登录，设置提示需要在结果前。
									BaseToastV.getInstance(context).showToastLong(
											context.getString(R.string.register_reset));
								} else
									BaseToastV.getInstance(context).showToastLong(
											context.getString(R.string.register_success));
							}

							loginTask.defaultAsyncLogin(response.getAccount(), response.getPwd());
							MessageNotification.getInstance().displayNotifyMessage(context, title,
									response.getMessage());
						} else if (type.equalsIgnoreCase("User_Feedback")) {
							// 反馈消息，平台下推
							if (MesReceiveControlPre.getInstance(context).isFeedbackMessageEnable()
									&& MesReceiveControlPre.getInstance(context).isInNotificationTime()
									&& feedbackCallback != null) {
								FeedbackMessageDTO feedbackMessageDTO = GsonUtil.parseMessage(message.getContent(),
										FeedbackMessageDTO.class);
								// The callback receives the application context along with the
								// feedback id and submit date from the parsed DTO.
								if (feedbackMessageDTO != null) {
									feedbackCallback.onFeedbackReply(context.getApplicationContext(),
											feedbackMessageDTO.getId(), feedbackMessageDTO.getsubDate());
									LogUtil.println("反馈消息来了》》》》《《《《《");
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return packet;
	}

	/**
	 * Reached through SocketApi.setFeedBackCallBack; a null argument turns feedback delivery off
	 * again.
	 */
	public void setFeedbackCallback(IFeedbackCallback callBack) {
		this.feedbackCallback = callBack;
	}

	public UserHandler(Context context) {
		this.context = context;
	}

}
