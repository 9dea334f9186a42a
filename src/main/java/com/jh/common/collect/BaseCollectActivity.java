/*
 * Activity base that adds an empty init hook, a toast from a string resource, a back handler that
 * finishes the activity, and logging prefixed with the class name.
 */
package com.jh.common.collect;

import android.view.View;

import com.jh.app.util.BaseActivity;
import com.jh.util.LogUtil;

/**
 * 可采集的Activity基类
 */
public class BaseCollectActivity extends BaseActivity {

	/**
	 * 初始化界面，由子类在setContentView之后调用
	 */
	public void init() {
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	/**
	 * 标题栏返回按钮（android:onClick="onBack"）
	 */
	public void onBack(View v) {
		finish();
	}

	public void logInfo(String info) {
		LogUtil.println(getClass().getSimpleName() + ": " + info);
	}
}
