/*
 * Wraps the native socket library as a process-wide singleton for a message-center connection.
 * initSocket registers one user/app pair with a fixed host and port once, and changeUser or
 * logoutUser swap or drop that pair. sendMessage builds a packet from named command fields.
 * startReceive registers a receiver and a repeating three-second alarm. Each tick runs getMsgTask
 * on a one-thread executor, which sends a heartbeat at most once a minute and drains packets
 * through getMsg. getMsg sends business, user and update pushes to their handlers and acks or
 * destroys packets. Call getInstance first, then initSocket or changeUser, before receiving.
 */
package com.jh.common.messagecenter.protocal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.messagecenter.IFeedbackCallback;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.exception.JHException;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class SocketApi {
	/**
	 * 消息提醒接口
	 * 
	 * @param context
	 */
	private SocketApi(Context context) {
		// The handlers are given the context passed in, while this class keeps only its
		// application context.
		busHandler = new BusinessHandler();
		this.context = context.getApplicationContext();
		userHandler = new UserHandler(context);
		updateHandler = new UpdateHandler(context);
		logUtil = LogUtil.newInstance(context, "message");
	}

	/**
	 * Double-checked guard: empty ids skip the native init silently and leave hasInit false, so a
	 * later call with real ids can still initialise.
	 */
	public void initSocket(String appId, String userId) throws SocketException {
		if (!hasInit) {
			synchronized (SocketApi.class) {
				if (!hasInit && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(userId)) {
					jni_socket_api.InitSocketEnv(messageCenterIp, messageCenterPort, userId, appId);
					this.appId = appId;
					this.userId = userId;
					hasInit = true;
				}
			}
		}

	}

	/**
	 * Only the first caller's context is used; later contexts are ignored once the instance
	 * exists.
	 */
	public static SocketApi getInstance(Context context) {
		if (instance == null) {
			synchronized (SocketApi.class) {
				if (instance == null)
					instance = new SocketApi(context);
			}
		}
		return instance;
	}

	/**
	 * 用户变更，移除原用户的应用，添加新用户的应用
	 */
	public void changeUser(String appId, String userId) {
		// The old pair is removed only if both ids were non-empty, and the new pair is added only
		// if both are non-empty, so passing empty ids behaves like a logout.
		if (hasInit) {
			if (!TextUtils.isEmpty(this.appId) && !TextUtils.isEmpty(this.userId))
				jni_socket_api.RemoveApp(this.userId, this.appId);
			this.appId = appId;
			this.userId = userId;
			if (!TextUtils.isEmpty(this.appId) && !TextUtils.isEmpty(this.userId))
				jni_socket_api.AddApp(this.userId, this.appId);
		} else {
			initSocket(appId, userId);
		}

	}

	/**
	 * hasInit is not reset, so a later changeUser takes the add-app branch instead of
	 * reinitialising.
	 */
	public void logoutUser() {
		if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(userId))
			jni_socket_api.RemoveApp(userId, appId);
		appId = "";
		userId = "";
	}

	/**
	 * 发送确认包
	 */
	public void sendReceivePacket(long packetId) {
		jni_socket_api.SendAckPacket(packetId);
	}

	/**
	 * 发消息
	 */
	public void sendMessage(String userId, String content, String receiverId, String appId) throws SocketException {
		// No-op once initialised, but the ids passed here still go into the packet fields even if
		// they differ from the registered pair.
		initSocket(appId, userId);
		// A zero packet id means the native layer could not create a packet.
		long packetID = jni_socket_api.CreatePacket();
		if (packetID == 0) {
			throw new SocketException("建立发送包失败");
		}
		jni_socket_api.SetCommand(packetID, "xns", "XNS_CHAT_MSG");
		jni_socket_api.SetCommand(packetID, "cmd", "SEND_MSG");
		jni_socket_api.SetCommand(packetID, "fromuid", userId);
		jni_socket_api.SetCommand(packetID, "touid", receiverId);
		jni_socket_api.SetCommand(packetID, "appid", appId);
		jni_socket_api.SetCommand(packetID, "msgid", UUID.randomUUID().toString());
		try {
			// Only the message body is sent as GBK bytes; if GBK is unavailable, the trace is
			// printed and the packet goes out without a msg field.
			jni_socket_api.SetCommand_GBK(packetID, "msg", content.getBytes("gbk"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (jni_socket_api.SendPacket(packetID) == 0) {
			throw new SocketException("发送消息失败");
		}
	}

	/**
	 * The startAlarm flag keeps the receiver from being registered twice.
	 */
	public void startReceive() {
		if (!startAlarm) {
			IntentFilter intentFileter = new IntentFilter("receiver.action.msg");
			context.registerReceiver(mMsgReceiver, intentFileter);
			startAlarmMsg();
		}
	}

	public void stopReceive() {
		stopAlarmMsg();
		context.unregisterReceiver(mMsgReceiver);
	}

	public void setFeedBackCallBack(IFeedbackCallback callBack) {
		if (userHandler != null) {
			userHandler.setFeedbackCallback(callBack);
		}
	}
	// alarm manager
	private boolean startAlarm = false;

	/**
	 * The alarm is RTC_WAKEUP, fires first at the current time and then every 3000 ms, and is
	 * limited to this package; FLAG_CANCEL_CURRENT replaces any earlier pending intent.
	 */
	private void startAlarmMsg() {
		if (!startAlarm) {
			synchronized (SocketApi.class) {
				if (!startAlarm) {
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

					Intent intent = new Intent("receiver.action.msg");
					intent.setPackage(context.getPackageName());
					PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
							PendingIntent.FLAG_CANCEL_CURRENT);
					am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 3000L, sender);
				}
				// Sits outside the inner check, so the flag is set on every pass through the lock.
				startAlarm = true;
			}
		}
	}

	/**
	 * Builds an intent with the same action and package so that cancel matches the alarm set in
	 * startAlarmMsg.
	 */
	private void stopAlarmMsg() {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("receiver.action.msg");
		intent.setPackage(context.getPackageName());
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(sender);
		startAlarm = false;
	}

	private void log() {
		if (!TextUtils.isEmpty(appId))
			logUtil.warn("appId", appId);
		if (!TextUtils.isEmpty(userId))
			logUtil.warn("userId", userId);
	}

	/**
	 * Returns null when no packet is waiting (id 0) or the packet is not a client push, which also
	 * ends the drain loop in getMsgTask until the next tick.
	 */
	private MessagePacket getMsg() {
		boolean isBusiMsg = false;
		boolean hasNewMessage = false;
		MessagePacket packet = null;
		long packId = jni_socket_api.GetPacket();
		Log.d("message", "listening-----------------packid is : " + packId);
		log();
		if (packId == 0) {
			return packet;
		}
		try {
			String sXns = jni_socket_api.GetCommand(packId, "xns");
			String sCmd = jni_socket_api.GetCommand(packId, "cmd");
			String ret = jni_socket_api.GetCommand(packId, "ret");
			String reback = jni_socket_api.GetCommand(packId, "reback");
			// A router register reply with ret "2" shuts the socket and stops the alarm and
			// receiver, so receiving stays off until startReceive is called again.
			if ("XNS_ROUTER".equalsIgnoreCase(sXns) && "REGISTER_CLIENT".equalsIgnoreCase(sCmd)
					&& ret.equalsIgnoreCase("2")) {
				jni_socket_api.CloseSocket();
				stopReceive();
				return null;
			} else if (!"XNS_CLIENT_MSG".equalsIgnoreCase(sXns)) {
				return null;
			} else if (!"PUSH_MSG".equalsIgnoreCase(sCmd)) {
				return null;
			}
			String msgType = jni_socket_api.GetCommand(packId, "msgtype");
			String appId = jni_socket_api.GetCommand(packId,"appid");
			String msgIdsString = jni_socket_api.GetCommand(packId,"msgid");
			
			// A push without a msgid is dropped.
			if (msgIdsString == null)
				return null;
			String sData = new String(jni_socket_api.GetCommand_GBK(packId, "msg"), "gbk");
			Log.d("messageCenter", "sData is :" + sData);
			List<String> msgids = null;
			List<List> msgs = null;
			// The normal form is a JSON list of ids plus a list of message lists. Otherwise msgid
			// counts as one id, and a body starting with "[" is parsed as one flat string list;
			// any other body becomes a single one-item message. For example, msgid abc with body
			// hello gives [abc] and [[hello]]. An empty body leaves both lists null.
			try {
				msgids = GsonUtil.parseList(msgIdsString, String.class);
				msgs = GsonUtil.parseList(sData, List.class);
			}catch(Exception e){
				if(!TextUtils.isEmpty(sData)){
					if(sData.startsWith("[")){
						msgids = new LinkedList<String>();
						msgids.add(msgIdsString);
						msgs = new LinkedList<List>();
						msgs.add(GsonUtil.parseList(sData, String.class));
					}else{
						msgids = new LinkedList<String>();
						msgids.add(msgIdsString);
						msgs = new LinkedList<List>();
						List<String> singleMessage = new LinkedList<String>();
						singleMessage.add(sData);
						msgs.add(singleMessage);
					}

				}
			}
			// Type names match case-sensitively except USER_MSG. SYS_MSG and unknown types produce
			// no packet.
			if (isBusiness(msgType)) {
				busHandler.setPacketId(packId);
				packet = busHandler.process(msgids, msgs, appId, msgType);
				if (packet != null && packet.getMessages() != null && packet.getMessages().size() > 0)
					hasNewMessage = true;
				isBusiMsg = true;
			} else if (isUser(msgType)) {
				userHandler.setPacketId(packId);
				packet = userHandler.process(msgids, msgs, appId, msgType);
				isBusiMsg = false;
			} else if (isSys(msgType)) {
				isBusiMsg = false;
			} else if (isUpdate(msgType)) {
				isBusiMsg = false;
				updateHandler.setPacketId(packId);
				packet = updateHandler.process(msgids, msgs, appId, msgType);
			}
			// Non-business packets are acked only when reback is "1" and are always destroyed. A
			// business packet is acked and destroyed here only when its handler found no new
			// messages; otherwise it is left alive.
			if (!isBusiMsg) {
				if (reback.equalsIgnoreCase("1")) {
					jni_socket_api.SendAckPacket(packId);
				}
				jni_socket_api.DestroyPacket(packId);
			} else if (!hasNewMessage) {
				jni_socket_api.SendAckPacket(packId);
				jni_socket_api.DestroyPacket(packId);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return packet;
	}

	private boolean isUpdate(String msgtype) {

		return msgtype.equals("UP_MSG");
	}

	private boolean isSys(String msgtype) {
		return msgtype.equals("SYS_MSG");

	}

	private boolean isBusiness(String msgtype) {
		return msgtype.equals("BUSI_MSG");
	}

	private boolean isUser(String msgtype) {
		return msgtype.equalsIgnoreCase("USER_MSG");
	}

	private boolean isAdvertisement(String msgtype) {
		return msgtype.equalsIgnoreCase("APPAD_MSG");
	}

	private Context context;
	/**
	 * The message-center host is read from AddressConfig when the instance is built.
	 */
	private final String messageCenterIp =AddressConfig.getInstance().getMessageAddress();

	private final int messageCenterPort = 4888;
	private static SocketApi instance;
	private boolean hasInit = false;
	private UserHandler userHandler;
	private BusinessHandler busHandler;
	private UpdateHandler updateHandler;
	private String appId;
	private String userId;
	private LogUtil logUtil;
	/**
	 * With three-second ticks, the heartbeat after the first one goes out on the first tick at
	 * least 60000 ms later, roughly every twentieth tick.
	 */
	private static final int androidToKeepalive = 60000;// 60秒一次

	private ConcurrenceExcutor executor = new ConcurrenceExcutor(1);

	/**
	 * Each alarm broadcast hands the same getMsgTask instance to the one-thread executor.
	 */
	private BroadcastReceiver mMsgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			executor.executeTaskIfNotExist(getMsgTask);
		}
	};

	// 心跳代码

	private long preHeartTime = 0;
	private long currentHeartTime = 0;
	private int heartBeatCount = 0;
	private BaseTask getMsgTask = new BaseTask() {
		@Override
		public void doTask() throws JHException {
			LogUtil.println("getMsgTask");
			try {
				try {
					// A zero preHeartTime marks the first run, which sends a heartbeat right away.
					if (preHeartTime == 0) {
						int result = jni_socket_api.SendHeartBeat();
						Log.i("Message", "发送心跳包 第一次.. a :" + result);
						preHeartTime = System.currentTimeMillis();
					}
					currentHeartTime = System.currentTimeMillis();
					if (currentHeartTime - preHeartTime >= androidToKeepalive) {

						int result = jni_socket_api.SendHeartBeat();
						Log.i("Message", "发送心跳包  b :" + result + ",count" + heartBeatCount + "次,距上次发送"
								+ (currentHeartTime - preHeartTime) + "毫秒");
						preHeartTime = currentHeartTime;
						heartBeatCount++;
					}

					MessagePacket packet;
					do {
						packet = getMsg();
					} while (packet != null && packet.getPacketId() != 0);
				} catch (Exception e) {
					// Errors are only printed, so the next alarm tick simply tries again.
					e.printStackTrace();
				}
			} finally {
			}
		}
	};

}
