/*
 * Reads device facts for reporting from the Context it is given: the Android id, screen size in
 * pixels, current network type and Wi-Fi MAC address. Each call queries the system again, so the
 * values follow rotation and network changes.
 */
package com.jh.common.hardware;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * 设备信息
 */
public class HardwareInfo {

	private Context context;

	public HardwareInfo(Context context) {
		this.context = context;
	}

	public String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getScreenResolution() {
		// Gives width then height, for example 1080*1920. Both follow the current orientation, so
		// rotating the screen swaps them.
		return getScreenWidth() + "*" + getScreenHeight();
	}

	public int getScreenWidth() {
		return metrics().widthPixels;
	}

	public int getScreenHeight() {
		return metrics().heightPixels;
	}

	/**
	 * 网络类型：wifi、mobile或none
	 */
	public String getNetType() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A missing manager, no active network and a network that is not connected all give none.
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Any connected type other than Wi-Fi is reported as mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/**
	 * 网卡地址；系统不提供（给出02:00:00:00:00:00）时为null
	 */
	public String getMacAddress() {
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		// Putting the constant first in the comparison also handles a null address.
		return "02:00:00:00:00:00".equals(mac) ? null : mac;
	}

	private DisplayMetrics metrics() {
		return context.getResources().getDisplayMetrics();
	}
}
