/*
 * Keeps the login account, password, anonymous account data, session and login flag in the private
 * preferences file loginInfo, reached through AppSystem's context on every call. All string keys
 * go through get and save, so a missing key and a saved null both read back as the empty string,
 * and no reader gets null. Each write uses commit, which writes synchronously before the next call
 * runs.
 */
package com.jh.common.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

/**
 * 登录信息的保存：帐号、密码、匿名帐号、会话、登录状态；未保存的字符串为""
 */
public class SharedPreferencesUtil {

	private static final String ACCOUNT = "account";
	private static final String PASSWORD = "password";
	private static final String ANONYMOUS_ACCOUNT = "anonymousAccount";
	private static final String ANONYMOUS_PASSWORD = "anonymousPassword";
	private static final String ANONYMOUS_USER_ID = "anonymousUserId";
	private static final String SESSION = "session";
	private static final String LOGIN = "login";
	private static final String FEEDBACK = "feedback";

	/**
	 * Eagerly built single instance; it holds no state of its own, so every read reaches the
	 * preferences file.
	 */
	private static SharedPreferencesUtil instance = new SharedPreferencesUtil();

	public static SharedPreferencesUtil getInstance() {
		return instance;
	}

	/**
	 * Looked up per call rather than cached, so AppSystem must already hold its context before any
	 * method here runs.
	 */
	private SharedPreferences preferences() {
		return AppSystem.getInstance().getContext().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
	}

	private String get(String key) {
		return preferences().getString(key, "");
	}

	private void save(String key, String value) {
		preferences().edit().putString(key, value == null ? "" : value).commit();
	}

	public String getAccount() {
		return get(ACCOUNT);
	}

	public void saveAccount(String account) {
		save(ACCOUNT, account);
	}

	public String getPassword() {
		return get(PASSWORD);
	}

	public void savePassword(String password) {
		save(PASSWORD, password);
	}

	public String getAnonymousRegisterAccout() {
		return get(ANONYMOUS_ACCOUNT);
	}

	public void saveAnonymousRegisterAccount(String account) {
		save(ANONYMOUS_ACCOUNT, account);
	}

	public String getAnonymousRegisterPass() {
		return get(ANONYMOUS_PASSWORD);
	}

	public void saveAnonymousRegisterPass(String password) {
		save(ANONYMOUS_PASSWORD, password);
	}

	public String getAnonymousUserId() {
		return get(ANONYMOUS_USER_ID);
	}

	public void saveAnonymousUserId(String userId) {
		save(ANONYMOUS_USER_ID, userId);
	}

	public String getSession() {
		return get(SESSION);
	}

	public void saveSession(String session) {
		save(SESSION, session);
	}

	public void doClearSession() {
		save(SESSION, "");
	}

	/**
	 * Clears only the account and password; the anonymous fields, the session and the login flag
	 * stay as they were.
	 */
	public void doClearAccount() {
		save(ACCOUNT, "");
		save(PASSWORD, "");
	}

	/**
	 * Reads false when saveLoginTag was never called.
	 */
	public boolean isLogin() {
		return preferences().getBoolean(LOGIN, false);
	}

	public void saveLoginTag(boolean login) {
		preferences().edit().putBoolean(LOGIN, login).commit();
	}

	/**
	 * 是否已有反馈消息
	 */
	public void saveFeedbackTag(boolean hasFeedback) {
		preferences().edit().putBoolean(FEEDBACK, hasFeedback).commit();
	}
}
