/*
 * Immutable holder of one message's content string, set only by the constructor.
 */
package com.jh.common.messagecenter;

/**
 * 消息中心的一条消息，内容为JSON
 */
public class JHMessage {

	private String content;

	public JHMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
