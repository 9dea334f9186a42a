/*
 * Callback for a feedback reply, given a context, a question id and a question time string.
 */
package com.jh.common.messagecenter;

import android.content.Context;

/**
 * 收到反馈回复
 */
public interface IFeedbackCallback {

	void onFeedbackReply(Context context, String questionId, String questionTime);
}
