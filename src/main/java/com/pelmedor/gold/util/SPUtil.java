/*
 * Process-wide holder of the module's "gold" preferences. It is created lazily from the
 * application context, so holding it keeps no activity alive.
 */
package com.pelmedor.gold.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 金币模块的设置：提现费率提醒
 */
public class SPUtil {

	private static SPUtil instance;
	private SharedPreferences preferences;

	private SPUtil(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("gold", Context.MODE_PRIVATE);
	}

	/**
	 * synchronized so that concurrent first calls create only one instance; once it exists, the
	 * context argument is ignored.
	 */
	public static synchronized SPUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SPUtil(context);
		}
		return instance;
	}

	public void setRemind(boolean remind) {
		// commit writes synchronously before it returns, so a value read right afterwards sees the
		// change.
		preferences.edit().putBoolean("remind", remind).commit();
	}

	/** 不再提醒时的费率 */
	public void setCashRate(String rate) {
		preferences.edit().putString("cashRate", rate).commit();
	}

	public String getCashRate() {
		// Returns an empty string when no rate has been stored.
		return preferences.getString("cashRate", "");
	}
}
