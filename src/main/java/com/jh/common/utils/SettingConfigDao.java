/*
 * Keeps the remember-password flag in the private preferences file settingConfig; getRememberPass
 * reads it with true as the default, and saveLoginName writes it.
 */
package com.jh.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置：登录时是否记住帐号密码
 */
public class SettingConfigDao {

	private static final String REMEMBER = "rememberPass";

	private SharedPreferences preferences;

	public SettingConfigDao(Context context) {
		preferences = context.getSharedPreferences("settingConfig", Context.MODE_PRIVATE);
	}

	public boolean getRememberPass() {
		return preferences.getBoolean(REMEMBER, true);
	}

	public void saveLoginName(boolean remember) {
		preferences.edit().putBoolean(REMEMBER, remember).commit();
	}
}
