/*
 * Per-run state lives in successFlag, errorMessage and exception. BaseExcutor calls reset,
 * prepareTask, runTask and finishTask in that order, so one task object can be run again.
 */
package com.jh.app.util;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.exception.JHException;

/**
 * 后台任务：prepareTask在主线程运行，doTask在工作线程运行，之后在主线程运行success()或fail(..)。
 * doTask抛出异常或任务调用了setSuccessFlag(false)时运行fail，否则运行success。
 */
public abstract class BaseTask {

	/**
	 * 三态：null为未设置
	 */
	private Boolean successFlag;
	private String errorMessage;
	private JHException exception;
	/**
	 * volatile because cancelTask is usually called on the main thread while doTask reads isCancel
	 * on a worker.
	 */
	private volatile boolean cancel;

	public abstract void doTask() throws JHException;

	public void prepareTask(Void... params) {
	}

	public void success() {
	}

	public void fail(String errorMessage) {
	}

	/**
	 * Reduces the exception to its message, so subclasses that override only fail(String) still
	 * see errors.
	 */
	public void fail(JHException e) {
		fail(e.getMessage());
	}

	public void cancelTask() {
		cancel = true;
	}

	public boolean isCancel() {
		return cancel;
	}

	public boolean isSuccess() {
		// Is false while the flag is unset, although finishTask treats unset as success.
		return successFlag != null && successFlag;
	}

	public void setSuccessFlag(boolean success) {
		successFlag = success;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public JHException getException() {
		return exception;
	}

	public void setException(JHException exception) {
		this.exception = exception;
	}

	public Context getContext() {
		return AppSystem.getInstance().getContext();
	}

	/**
	 * 清除上一次运行的结果
	 */
	void reset() {
		successFlag = null;
		errorMessage = null;
		exception = null;
	}

	/**
	 * 工作线程中运行
	 */
	void runTask() {
		try {
			doTask();
		} catch (JHException e) {
			exception = e;
			successFlag = false;
		} catch (RuntimeException e) {
			// Runtime exceptions also reach fail instead of leaving the worker; Errors are not
			// caught.
			exception = new JHException(e);
			successFlag = false;
		}
	}

	/**
	 * 主线程中分发结果
	 */
	void finishTask() {
		if (successFlag != null && !successFlag) {
			// For example, setSuccessFlag(false) with setErrorMessage("x") and no exception calls
			// fail with a new JHException built from "x".
			fail(exception != null ? exception : new JHException(errorMessage));
		} else {
			success();
		}
	}
}
