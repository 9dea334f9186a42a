/*
 * Keeps collection settings in one private SharedPreferences file: an install id created on first
 * read, a flag and pending device sessions for the one-time device upload, the previous version,
 * and frequencies given by the server. Every write uses commit, so the value is on disk before the
 * method returns. Pending device info stays until setDeviceFlag marks the upload done and drops it
 * in the same edit.
 */
package com.jh.common.collect;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 采集的设置：实例标识、设备是否已上报、待上报的设备信息、上次的版本、服务端给出的采集频率
 */
public class CollectConfig {

	private static final String PREFS = "collect";

	/**
	 * Looked up through the application context on every call, so callers need no Context, but
	 * AppSystem must already hold one.
	 */
	private static SharedPreferences preferences() {
		return AppSystem.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setCollectFrequnce(int locationFrequency, int loginFrequency,
			int interfaceFrequency, int locationHour) {
		// All four values are written in one commit; of these, only LoginFrequency is read back
		// here, by isUserDataCollectionEnabled.
		preferences().edit().putInt("LocationFrequency", locationFrequency)
				.putInt("LoginFrequency", loginFrequency)
				.putInt("InterfaceFrequency", interfaceFrequency)
				.putInt("LocationHour", locationHour).commit();
	}

	/**
	 * 本次安装的标识，第一次读取时生成
	 */
	public static synchronized String getInstanceId() {
		String id = preferences().getString("instanceId", null);
		// The method is synchronized so that two first callers cannot each create and store a
		// different id.
		if (id == null) {
			id = GUID.getGUID();
			preferences().edit().putString("instanceId", id).commit();
		}
		return id;
	}

	public static boolean hasUploadDevice() {
		return preferences().getBoolean("deviceUploaded", false);
	}

	public static void setDeviceFlag() {
		// Setting the flag and removing the pending sessions in one commit means getDeviceInfo
		// returns null once the upload is recorded.
		preferences().edit().putBoolean("deviceUploaded", true).remove("deviceInfo").commit();
	}

	public static List<BehaviourSessionDTO> getDeviceInfo() {
		String json = preferences().getString("deviceInfo", null);
		// Returns null when nothing is pending; otherwise returns a fixed-size list backed by the
		// parsed array.
		return json == null ? null : Arrays.asList(GsonUtil.parseMessage(json, BehaviourSessionDTO[].class));
	}

	public static void saveDeviceInfo(List<BehaviourSessionDTO> sessions) {
		preferences().edit().putString("deviceInfo", GsonUtil.format(sessions)).commit();
	}

	public static void savePreviousVersion(String version) {
		preferences().edit().putString("previousVersion", version).commit();
	}

	public static String getPreviousVersion() {
		return preferences().getString("previousVersion", null);
	}

	/**
	 * 服务端的登录采集频率为0时不采集用户数据
	 */
	public static boolean isUserDataCollectionEnabled() {
		// Defaults to 1, so collection stays on until the server sends a frequency; only an
		// explicit 0 turns it off.
		return preferences().getInt("LoginFrequency", 1) != 0;
	}
}
