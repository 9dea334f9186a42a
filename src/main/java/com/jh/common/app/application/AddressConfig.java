/*
 * Holds the service base addresses as a process-wide singleton, filled from the assets XML through
 * AppSystem's cached reader. init may be called early with any Context. Each getter calls load
 * first, which runs init on demand with the context AppSystem already holds, so that context must
 * be set before a getter is used.
 */
package com.jh.common.app.application;

import android.content.Context;

/**
 * 服务地址，读自assets/AddressConfig.xml；各地址以"/"结尾
 */
public class AddressConfig {

	private static final String FILE = "AddressConfig.xml";

	private static AddressConfig instance = new AddressConfig();

	private String APPAddress;
	private String BRCAddress;
	private String CBCAddress;
	private String FeedBackAddress;
	private String FileServerAddress;
	private String MessageAddress;

	public static AddressConfig getInstance() {
		return instance;
	}

	public void init(Context context) {
		AppSystem system = AppSystem.getInstance();
		// A context is stored only when none is set yet, so an earlier one is kept; the
		// application context is stored so the singleton never holds an Activity.
		if (system.getContext() == null) {
			system.setContext(context.getApplicationContext());
		}
		APPAddress = system.readXMLFromAssets(FILE, "APPAddress");
		BRCAddress = system.readXMLFromAssets(FILE, "BRCAddress");
		CBCAddress = system.readXMLFromAssets(FILE, "CBCAddress");
		FeedBackAddress = system.readXMLFromAssets(FILE, "FeedBackAddress");
		FileServerAddress = system.readXMLFromAssets(FILE, "FileServerAddress");
		MessageAddress = system.readXMLFromAssets(FILE, "MessageAddress");
	}

	/**
	 * Only APPAddress is tested, so while it is null every getter call reruns init; the rerun
	 * stays cheap because AppSystem caches each key, missing ones included.
	 */
	private void load() {
		if (APPAddress == null) {
			init(AppSystem.getInstance().getContext());
		}
	}

	public String getAPPAddress() {
		load();
		return APPAddress;
	}

	public String getBRCAddress() {
		load();
		return BRCAddress;
	}

	public String getCBCAddress() {
		load();
		return CBCAddress;
	}

	public String getFeedBackAddress() {
		load();
		return FeedBackAddress;
	}

	public String getFileServerAddress() {
		load();
		return FileServerAddress;
	}

	/**
	 * 消息中心的主机
	 */
	public String getMessageAddress() {
		load();
		return MessageAddress;
	}
}
