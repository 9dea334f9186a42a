/*
 * Checks whether an installed package reaches a given version code, through the application
 * context so no Activity is held.
 */
package com.jh.common.messagecenter;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 已安装的应用包
 */
public class PacketManagerImp {

	private Context context;

	private PacketManagerImp(Context context) {
		this.context = context.getApplicationContext();
	}

	public static PacketManagerImp getInstance(Context context) {
		return new PacketManagerImp(context);
	}

	/**
	 * 已安装的packageCode的版本不低于versionCode
	 */
	public boolean isNewest(String packageCode, int versionCode) {
		try {
			// Equal versions count: installed 5 against asked 5 gives true.
			return context.getPackageManager().getPackageInfo(packageCode, 0).versionCode >= versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that isn't installed is never newest.
			return false;
		}
	}
}
