/*
 * Helpers shared by the share tests. install registers an app activity with Robolectric's package
 * manager as a handler of image sends. shareView builds a ShareView with fixed content. tap finds
 * a target in the view's grid by name and clicks its icon.
 */
package com.jh.common.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.jh.common.app.activity.R;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the share tests: apps installed on the device that accept an image send.
 */
public class ShareTestSupport {

	public static void install(String packageName, String activity) {
		Intent send = new Intent(Intent.ACTION_SEND, null);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.setType("image/*");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = activity;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, info);
	}

	/** Taps the grid cell of the named app. */
	public static void tap(ShareView view, String appName) {
		GridView grid = (GridView) view.findViewById(R.id.shareview_grade);
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (appName.equals(((ShareInfo) adapter.getItem(i)).getAppName())) {
				// The click goes to a cell view built fresh by getView with no view to reuse, so
				// the grid needs no layout pass first.
				adapter.getView(i, null, grid).findViewById(R.id.share_item_icon).performClick();
				return;
			}
		}
		// A missing name fails the test instead of the tap silently doing nothing.
		throw new AssertionError(appName + " is not listed");
	}

	static ShareView shareView(Activity activity) {
		ShareView view = new ShareView(activity);
		view.setShareContent("http://127.0.0.1:8093/news/1", "标题", "正文", "http://127.0.0.1:8093/files/red.png",
				null, "新闻");
		return view;
	}
}
