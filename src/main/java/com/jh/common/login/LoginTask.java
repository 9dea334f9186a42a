/*
 * Runs a login in the background through ILoginService, with results passed to an optional
 * ILoginResult callback. When login returns, the task saves the login flags and credentials and
 * clears a matching anonymous account before success or fail is called. defaultAsyncLogin supplies
 * a callback that notifies LoginManager and toasts the account name.
 */
package com.jh.common.login;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.exception.JHException;
import com.jh.util.LogUtil;

/**
 * 提供一组方法调用异步登录、每个方法调用后都有回调
 */
public class LoginTask {

	/**
	 * Context passed to ILoginService's login.
	 */
	Context context;

	public LoginTask(Context context) {
		this.context = context;
	}

	public void defaultAsyncLogin(final String account, final String password) {
		// The failure branch does nothing, so a failed default login gives no message.
		final ILoginResult callback = new ILoginResult() {

			@Override
			public void success(String account, String password) {
				LoginManager.getInstance().successNotify();
				BaseToastV.getInstance(context).showToastLong(account + "登录成功");

			}

			@Override
			public void failed(String errorMessage) {
			}

		};
		asyncLogin(account, password, callback);
	}

	public void asyncLogin(final String account, final String password, final ILoginResult callback) {

		BaseTask loginTask = new BaseTask() {

			@Override
			public void doTask() throws JHException {
				// If login throws, onLoginSuccess is skipped, so nothing is saved or broadcast for
				// a failed attempt.
				ILoginService.getIntance().login(context, account, password);
				onLoginSuccess();
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				// The callback may be null; both branches check for it before use.
				if (callback != null) {
					callback.failed(errorMessage);
				}
			}

			@Override
			public void success() {
				super.success();
				if (callback != null) {
					callback.success(account, password);
				}
			}

			/**
			 * 登录成功后处理
			 */
			private void onLoginSuccess() {
				// The feedback tag is cleared here; LoginActivity's success path does not do this.
				SharedPreferencesUtil.getInstance().saveFeedbackTag(false);

				LogUtil.println("返回 onLoginSuccess  finish");
				ILoginService.getIntance().sendBroadCast(AppSystem.getInstance().getContext(), 1);
				SharedPreferencesUtil.getInstance().saveLoginTag(true);// 登录状态为正式登录
				LogUtil.println("正式登录 用户ID" + ILoginService.getIntance().getLoginUserId());

				// 如果正式登录，就清除匿名用户注册的帐号密码还有以前的UserId
				String anonymousRegisterUserId = SharedPreferencesUtil.getInstance().getAnonymousUserId();
				// The anonymous account is removed only when the user ID it stored equals the
				// newly logged-in ID.
				if (ILoginService.getIntance().getLoginUserId().equals(anonymousRegisterUserId)) {
					SharedPreferencesUtil.getInstance().saveAnonymousRegisterAccount("");
					SharedPreferencesUtil.getInstance().saveAnonymousRegisterPass("");
					SharedPreferencesUtil.getInstance().saveAnonymousUserId("");
				}
				// 记住上次登录用户名密码
				SharedPreferencesUtil.getInstance().saveAccount(account);
				SharedPreferencesUtil.getInstance().savePassword(password);

				LogUtil.println("正式登录用户名：" + ILoginService.getIntance().getAccount());
			}

		};
		// The task is passed to ConcurrenceExcutor's executeTaskIfNotExist rather than run
		// directly.
		ConcurrenceExcutor.getInstance().executeTaskIfNotExist(loginTask);

	}

	/**
	 * Callback for asyncLogin: success receives the credentials that were used, and failed
	 * receives the task's error message.
	 */
	public interface ILoginResult {
		public void success(String account, String password);

		public void failed(String errorMessage);
	}

}
