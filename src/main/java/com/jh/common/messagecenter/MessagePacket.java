/*
 * Packet id plus a live list of JHMessage; getMessages returns that list itself, which
 * MessageHandler fills directly.
 */
package com.jh.common.messagecenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个消息包：包的标识与其中的消息
 */
public class MessagePacket {

	private long packetId;
	private List<JHMessage> messages = new ArrayList<JHMessage>();

	public long getPacketId() {
		return packetId;
	}

	public void setPacketId(long packetId) {
		this.packetId = packetId;
	}

	public List<JHMessage> getMessages() {
		return messages;
	}
}
