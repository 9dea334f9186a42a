/*
 * Builds and shows a confirm dialog with OK and Cancel buttons. When the context is not an
 * Activity the window switches to the application overlay type, which lets it appear from a
 * service or receiver context but needs the overlay permission.
 */
package com.jh.common.messagecenter.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

/**
 * 可在广播或应用上下文中显示的确认框（系统悬浮窗）
 */
public class SystemAlertDialog extends AlertDialog {

	private SystemAlertDialog(Context context) {
		super(context);
		if (!(context instanceof Activity)) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}
	}

	public static SystemAlertDialog showSystemDialog(Context context, String title, String message,
			DialogInterface.OnClickListener ok) {
		return showSystemDialog(context, title, message, ok, null);
	}

	public static SystemAlertDialog showSystemDialog(Context context, String title, String message,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		SystemAlertDialog dialog = new SystemAlertDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setButton(BUTTON_POSITIVE, "确定", ok);
		// A null cancel listener still shows the button; clicking it only dismisses the dialog.
		dialog.setButton(BUTTON_NEGATIVE, "取消", cancel);
		dialog.show();
		return dialog;
	}
}
