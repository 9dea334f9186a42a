/*
 * Stores a news feedback object in the inherited Feedback field of the send request.
 */
package com.jh.common.bean;

/**
 * 提交反馈的请求，反馈在键"Feedback"下
 */
public class FeedBackDTO extends FeedBackDTOSend {

	public void setFeedbackInfoDTO(FeedbackInfoDTO feedbackInfoDTO) {
		setFeedback(feedbackInfoDTO);
	}
}
