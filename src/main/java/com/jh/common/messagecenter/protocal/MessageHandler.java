/*
 * Flattens parallel lists of message ids and content lists into one MessagePacket stamped with the
 * id from setPacketId, which must be called before process for the packet to carry it. Subclasses
 * call this first, then act on the messages.
 */
package com.jh.common.messagecenter.protocal;

import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * 把收到的消息标识与内容组成消息包；msgids与contents一一对应，每个内容列表中的每一项是一条消息
 */
public class MessageHandler {

	private long packetId;

	public void setPacketId(long packetId) {
		this.packetId = packetId;
	}

	public MessagePacket process(List<String> msgIds, List<List> contents, String appId, String msgCode) {
		if (msgIds == null || contents == null) {
			return null;
		}
		MessagePacket packet = new MessagePacket();
		packet.setPacketId(packetId);
		// Pairs are read up to the shorter list: 3 ids and 2 content lists give only the first two
		// lists' items. Strings are kept as they are; other items become text through
		// GsonUtil.format.
		for (int i = 0; i < msgIds.size() && i < contents.size(); i++) {
			for (Object content : contents.get(i)) {
				packet.getMessages().add(new JHMessage(
						content instanceof String ? (String) content : GsonUtil.format(content)));
			}
		}
		return packet;
	}
}
