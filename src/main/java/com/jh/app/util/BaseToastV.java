/*
 * Each getInstance returns a new wrapper over the application context. show hands Toast.makeText
 * to MainHandler.run, which runs inline on the main thread and posts from any other thread.
 */
package com.jh.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 可在任意线程调用的文字提示，提示投递到主线程显示
 */
public class BaseToastV {

	private Context context;

	private BaseToastV(Context context) {
		// The application context keeps no Activity alive while a post is pending.
		this.context = context.getApplicationContext();
	}

	public static BaseToastV getInstance(Context context) {
		return new BaseToastV(context);
	}

	public void showToastLong(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	public void showToastShort(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	private void show(final String text, final int duration) {
		MainHandler.run(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}
}
