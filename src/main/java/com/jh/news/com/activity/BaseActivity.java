/*
 * Activity base for the news app, adding helpers on top of the framework's base activity. The
 * helpers switch full screen on and off, start a page by class, show the loading dialog from a
 * string resource and run tasks without duplicates. They also show toasts and check the network.
 * Subclasses call them directly, and the class keeps no state of its own.
 */
package com.jh.news.com.activity;

import android.content.Intent;
import android.view.WindowManager;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.net.NetStatus;
import com.jh.news.R;

/**
 * 新闻应用的Activity基类：在框架基类（任务、加载框、提示）之上加全屏切换、
 * 按类启动页面、按资源id显示加载框和网络检查
 */
public class BaseActivity extends com.jh.app.util.BaseActivity {

	/**
	 * 设置全屏（隐藏状态栏）
	 */
	protected void setFullScreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 取消全屏设置
	 */
	protected void quitFullScreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 启动指定的页面，不带参数
	 */
	public void show(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * 以字符串资源作为提示显示加载框
	 */
	public void showLoading(int resId) {
		// The resource is resolved to text and handed to the framework's String overload.
		showLoading(getString(resId));
	}

	/**
	 * 执行任务；同一个任务对象还在排队或运行时不再执行（例如重复的下拉刷新）
	 */
	public void executeExclude(BaseTask task) {
		// Exclusion is by task object, so a new task instance of the same kind still runs.
		ConcurrenceExcutor.getInstance().executeTaskIfNotExist(task);
	}

	/**
	 * 短时提示，可在任意线程调用
	 */
	public void showToastShort(String message) {
		BaseToastV.getInstance(this).showToastShort(message);
	}

	/**
	 * 长时提示，可在任意线程调用
	 */
	public void showToastLong(String message) {
		BaseToastV.getInstance(this).showToastLong(message);
	}

	/**
	 * 检查是否有网络；没有网络且showHint为true时提示用户
	 */
	public boolean checkNewWork(boolean showHint) {
		// The network state is returned whether or not a hint is shown.
		boolean hasNet = NetStatus.hasNet(this);
		if (!hasNet && showHint) {
			showToastShort(getString(R.string.web_error));
		}
		return hasNet;
	}
}
