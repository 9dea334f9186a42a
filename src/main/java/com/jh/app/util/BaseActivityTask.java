/*
 * BaseTask bound to a BaseActivity. prepareTask shows the activity's shared dialog and links its
 * cancel to cancelTask, finishTask hides it before success or fail runs, and fail turns a non-null
 * message into a toast.
 */
package com.jh.app.util;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 与Activity关联的任务：运行期间显示带提示文字的加载框（文字为null时不显示），取消加载框即取消任务；失败时提示原因
 */
public abstract class BaseActivityTask extends BaseTask {

	protected BaseActivity activity;
	private String loadingMessage;

	public BaseActivityTask(BaseActivity activity, String loadingMessage) {
		this.activity = activity;
		this.loadingMessage = loadingMessage;
	}

	@Override
	public void prepareTask(Void... params) {
		if (loadingMessage != null) {
			activity.showLoading(loadingMessage);
			// Set after showLoading, which clears any earlier listener. Cancelling only sets the
			// flag that doTask can read through isCancel.
			activity.loading.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel();
				}
			});
		}
	}

	/**
	 * 提示失败的原因
	 */
	@Override
	public void fail(String errorMessage) {
		if (errorMessage != null) {
			activity.showToast(errorMessage);
		}
	}

	public void cancel() {
		cancelTask();
	}

	@Override
	public Context getContext() {
		return activity;
	}

	@Override
	void finishTask() {
		// Hidden only when this task showed it, so a task with a null message leaves another
		// task's dialog up.
		if (loadingMessage != null) {
			activity.hideLoading();
		}
		super.finishTask();
	}
}
