/*
 * Request wrapper that holds one AppFeedbackDTO under the field Feedback.
 */
package com.jh.common.bean;

public class FeedBackDTOSend {

	private AppFeedbackDTO Feedback;

	public void setFeedback(AppFeedbackDTO feedback) {
		this.Feedback = feedback;
	}
}
