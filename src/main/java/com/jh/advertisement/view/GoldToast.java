/*
 * Singleton that shows a long toast with the last gold count set. setGoldNum returns this, so
 * calls chain as setGoldNum(n).show().
 */
package com.jh.advertisement.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 广告奖励金币的提示
 */
public class GoldToast {

	private static GoldToast instance;
	private Context context;
	private long goldNum;

	private GoldToast(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the application context, so the first caller's Activity is not retained.
	 */
	public static synchronized GoldToast getInstance(Context context) {
		if (instance == null) {
			instance = new GoldToast(context.getApplicationContext());
		}
		return instance;
	}

	public GoldToast setGoldNum(long goldNum) {
		this.goldNum = goldNum;
		return this;
	}

	public void show() {
		Toast.makeText(context, "恭喜您获得" + goldNum + "个金币", Toast.LENGTH_LONG).show();
	}
}
