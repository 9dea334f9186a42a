/*
 * Keeps at most one progress dialog for the whole app in a static field. Showing a new dialog
 * first dismisses the previous one.
 */
package com.pelmedor.gold.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局的加载框与提示框
 */
public class ViewUtil {

	private static ProgressDialog progress;

	public static void showProgressView(Context context, int resId) {
		// Dismissing first means the earlier dialog is not left on screen with nothing pointing to
		// it.
		dimissProgressView();
		progress = new ProgressDialog(context);
		progress.setMessage(context.getString(resId));
		progress.show();
	}

	public static void dimissProgressView() {
		if (progress != null) {
			try {
				progress.dismiss();
			} catch (IllegalArgumentException e) {
				// 所在界面已关闭
			}
			// The field is cleared even when dismiss threw, so the next show starts fresh.
			progress = null;
		}
	}

	/** 提现退回的提示 */
	public static void showMessageAlert(Context context, String gold) {
		// gold is inserted exactly as given; this method does no formatting.
		new AlertDialog.Builder(context).setTitle("提现退回")
				.setMessage("你的提现申请被退回，" + gold + "个金币已退回你的帐户")
				.setPositiveButton("确定", null).show();
	}
}
