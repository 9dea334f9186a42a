/*
 * Process-wide holder of the application Context and reader of values from XML files in assets.
 * Every key lookup goes through readXMLFromAssets, which parses a file once per file/key pair and
 * caches the result. setContext must come before any read, since parsing, getPackageName and
 * getVersionCode all use the stored context.
 */
package com.jh.common.app.application;

import android.content.Context;
import android.content.pm.PackageManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用的全局信息：上下文、应用标识（assets/appinfo.xml）、版本
 */
public class AppSystem {

	private static final String APP_INFO = "appinfo.xml";

	private static AppSystem instance = new AppSystem();

	private Context context;
	/**
	 * 已读过的值，键为"文件/键"
	 */
	private final Map<String, String> values = new HashMap<String, String>();

	public static AppSystem getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public String getAppId() {
		return readXMLFromAssets(APP_INFO, "AppId");
	}

	public String getAppPackageId() {
		return readXMLFromAssets(APP_INFO, "AppPackageId");
	}

	public String getAppSource() {
		return readXMLFromAssets(APP_INFO, "AppSource");
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	/**
	 * Returns the manifest versionCode as text, or "0" when the package lookup fails.
	 */
	public String getVersionCode() {
		try {
			return String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	/**
	 * 读取assets中XML文件里名为key的元素的文本，没有时返回null；读过的值不再读取
	 */
	public String readXMLFromAssets(String file, String key) {
		// The cache check and the parse share one lock, so concurrent callers asking for the same
		// key parse the file only once.
		synchronized (values) {
			String id = file + "/" + key;
			// Testing containsKey rather than null caches a missing key or a failed read as null,
			// so that key is not parsed again.
			if (!values.containsKey(id)) {
				values.put(id, readXML(file, key));
			}
			return values.get(id);
		}
	}

	private String readXML(String file, String key) {
		try {
			InputStream in = context.getAssets().open(file);
			try {
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(in, "UTF-8");
				// Returns the trimmed text of the first element with that name at any depth; later
				// elements with the same name are ignored.
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && key.equals(parser.getName())) {
						return parser.nextText().trim();
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
