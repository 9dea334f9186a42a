/*
 * Lazily creates one Handler on the main looper. run executes inline on the main thread and posts
 * from other threads, so the order relative to queued messages depends on the caller's thread.
 */
package com.jh.app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler
 */
public class MainHandler {

	private static Handler handler;

	public static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	/**
	 * 在主线程运行：已在主线程时立即运行，否则投递
	 */
	static void run(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			getHandler().post(runnable);
		}
	}
}
