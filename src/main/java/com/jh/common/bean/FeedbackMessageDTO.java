/*
 * Read-only reply item that exposes a message Id and its subDate text.
 */
package com.jh.common.bean;

/**
 * 反馈回复的消息
 */
public class FeedbackMessageDTO {

	private String Id;
	private String subDate;

	public String getId() {
		return Id;
	}

	public String getsubDate() {
		return subDate;
	}
}
