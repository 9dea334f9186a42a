/*
 * Activity base that reuses one ProgressDialog across showLoading calls and starts BaseTask
 * instances through BaseExcutor.
 */
package com.jh.app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * 框架的Activity基类：运行任务、加载框、提示
 */
public class BaseActivity extends Activity {

	/**
	 * Package-visible so BaseActivityTask can attach its cancel listener right after showLoading.
	 */
	ProgressDialog loading;

	public void excuteTask(BaseTask task) {
		new BaseExcutor(task).execute();
	}

	public void showLoading() {
		showLoading("正在加载...");
	}

	public void showLoading(String message) {
		if (loading == null) {
			loading = new ProgressDialog(this);
			loading.setCanceledOnTouchOutside(false);
		}
		// Clears a listener left by an earlier task, so cancelling this dialog does not cancel
		// that task.
		loading.setOnCancelListener(null);
		loading.setMessage(message);
		// Showing a dialog on a finishing activity can throw, so that case is skipped.
		if (!isFinishing()) {
			loading.show();
		}
	}

	public void hideLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before destruction so the dialog window does not outlive the activity.
		hideLoading();
		super.onDestroy();
	}
}
