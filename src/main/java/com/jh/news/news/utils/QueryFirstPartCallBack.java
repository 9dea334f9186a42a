/*
 * Lets a front-page query started early hand its result to a page that opens later, whichever of
 * the two arrives first. startQuery registers the single pending instance. onResult and
 * setResultListener each record their side under the instance lock, and whichever finds the other
 * already present calls deliver. deliver unregisters the instance and removes the listener under
 * the lock, so each listener receives the result once.
 */
package com.jh.news.news.utils;

import com.jh.app.util.BaseExcutor;
import com.jh.news.news.model.ReturnPartListDTO;

/**
 * 提前（如启动时）查询报纸首页，把结果交给之后打开的页面。
 * 查询开始后getInstance()返回本实例，结果交出后返回null；结果先到时保存起来，
 * 设置监听时立即交出。
 */
public class QueryFirstPartCallBack {

	/**
	 * 首页查询结果的监听
	 */
	public interface QueryResult {
		void success(ReturnPartListDTO returnPartListDTO);

		void failed();
	}

	private static QueryFirstPartCallBack instance;

	private QueryResult resultListener;
	private boolean finished;
	private boolean succeeded;
	private ReturnPartListDTO result;

	private QueryFirstPartCallBack() {
	}

	/**
	 * 正在等待交出的提前查询，没有时为null
	 */
	public static synchronized QueryFirstPartCallBack getInstance() {
		return instance;
	}

	/**
	 * 开始提前查询当前报纸的首页。已有查询在等待时返回它，不再重复查询。
	 */
	public static synchronized QueryFirstPartCallBack startQuery() {
		if (instance != null) {
			return instance;
		}
		final QueryFirstPartCallBack callBack = new QueryFirstPartCallBack();
		// The instance is registered before the task runs, so a page opened in the meantime finds
		// it through getInstance() instead of starting a second query.
		instance = callBack;
		new BaseExcutor(new QueryFirstPartTask() {

			@Override
			public void success() {
				callBack.onResult(true, getReturnPartListDTO());
			}

			@Override
			public void fail(String errorMessage) {
				callBack.onResult(false, null);
			}
		}).execute();
		return callBack;
	}

	/**
	 * 设置监听；结果已到时立即交出
	 */
	public void setResultListener(QueryResult listener) {
		synchronized (this) {
			resultListener = listener;
			if (!finished) {
				return;
			}
		}
		deliver();
	}

	private void onResult(boolean success, ReturnPartListDTO dto) {
		synchronized (this) {
			finished = true;
			// A task that reports success but parsed no data still counts as failed.
			succeeded = success && dto != null;
			result = dto;
			if (resultListener == null) {
				return;
			}
		}
		// deliver is called outside the lock, so the listener's code never runs while this object
		// is locked.
		deliver();
	}

	/**
	 * 交出结果，之后getInstance()返回null
	 */
	private void deliver() {
		QueryResult listener;
		// This is the class lock that the static synchronized methods also take, so startQuery
		// cannot hand out this instance after it has been cleared.
		synchronized (QueryFirstPartCallBack.class) {
			if (instance == this) {
				instance = null;
			}
		}
		// Taking the listener and clearing it in one locked step means only one caller delivers
		// it. Because finished stays true, a later setResultListener delivers again to its new
		// listener.
		synchronized (this) {
			listener = resultListener;
			resultListener = null;
		}
		if (listener == null) {
			return;
		}
		if (succeeded) {
			listener.success(result);
		} else {
			listener.failed();
		}
	}
}
