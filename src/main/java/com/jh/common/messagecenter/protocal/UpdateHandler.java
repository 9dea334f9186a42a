/*
 * After the base class builds the packet, parses every message into an UpdateMessage and hands
 * each one that parses to UpdateNotify, with UPDATE_CODE for both codes and false for the last
 * argument, using the context given at construction.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;

import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.UpdateMessage;
import com.jh.common.update.UpdateNotify;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * 升级消息：在通知栏提示升级
 */
public class UpdateHandler extends MessageHandler {

	private Context context;

	public UpdateHandler(Context context) {
		this.context = context;
	}

	@Override
	public MessagePacket process(List<String> msgIds, List<List> contents, String appId, String msgCode) {
		MessagePacket packet = super.process(msgIds, contents, appId, msgCode);
		if (packet != null) {
			for (JHMessage message : packet.getMessages()) {
				UpdateMessage update = GsonUtil.parseMessage(message.getContent(), UpdateMessage.class);
				// Messages that don't parse are skipped; the packet is returned whole either way.
				if (update != null) {
					UpdateNotify.getInstance().notifyUpdate(context, update, UpdateNotify.UPDATE_CODE,
							UpdateNotify.UPDATE_CODE, false);
				}
			}
		}
		return packet;
	}
}
