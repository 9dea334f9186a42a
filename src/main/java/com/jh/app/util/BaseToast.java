/*
 * Toast subclass whose factory sets text and a short duration on the application context.
 * show(context, resId) looks up the string and shows it at once.
 */
package com.jh.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 文字提示
 */
public class BaseToast extends Toast {

	public BaseToast(Context context) {
		super(context);
	}

	public static BaseToast getInstance(Context context, String text) {
		BaseToast toast = new BaseToast(context.getApplicationContext());
		toast.setText(text);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}

	public static void show(Context context, int resId) {
		getInstance(context, context.getString(resId)).show();
	}
}
