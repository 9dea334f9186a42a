/*
 * Holds the logged-in session in static fields and hands out HTTP clients that carry it.
 * setContext parses the login reply JSON, keeps its ContextDTO and precomputes the session header.
 * getWebClient sends that header and, when none exists yet, first asks ILoginService to establish
 * a session.
 */
package com.jh.common.bean;

import com.jh.common.login.ILoginService;
import com.jh.net.JHHttpClient;
import com.jh.util.Base64Util;
import com.jh.util.GsonUtil;

import java.io.UnsupportedEncodingException;

/**
 * 登录会话：保存登录应答中的会话信息，并给出带会话的JHHttpClient
 */
public class ContextDTO {

	private String UserId;
	private String UserName;
	private String SessionId;

	private static ContextDTO current;
	private static String originString;
	/**
	 * Base64 of the UTF-8 JSON of current; volatile so the unlocked check in getWebClient sees
	 * writes made by setContext.
	 */
	private static volatile String header;
	private static boolean contextError;
	private static final Object INIT_LOCK = new Object();

	public static class UnInitiateException extends Exception {

		private static final long serialVersionUID = 1L;

		public UnInitiateException() {
			super("会话未初始化");
		}
	}

	/**
	 * 登录应答
	 */
	public static class ReturnInfo {
		private boolean IsSuccess;
		private String Message;
		private ContextDTO ContextDTO;

		public boolean isIsSuccess() {
			return IsSuccess;
		}

		public String getMessage() {
			return Message;
		}

		public ContextDTO getContextDTO() {
			return ContextDTO;
		}
	}

	/**
	 * @param loginReply 登录应答的JSON，null清除会话
	 */
	public static synchronized void setContext(String loginReply)
			throws UnsupportedEncodingException {
		// Everything is reset first, so a null or unparsable reply never leaves the previous
		// session active.
		current = null;
		header = null;
		contextError = false;
		originString = loginReply;
		if (loginReply == null) {
			return;
		}
		ReturnInfo info = GsonUtil.parseMessage(loginReply, ReturnInfo.class);
		if (info == null || info.getContextDTO() == null) {
			contextError = true;
			return;
		}
		current = info.getContextDTO();
		header = Base64Util.encode(GsonUtil.format(current).getBytes("UTF-8"));
	}

	/**
	 * 带会话的客户端；尚无会话时先经ILoginService取得（保存的会话或登录）
	 */
	public static JHHttpClient getWebClient() throws UnInitiateException {
		if (header == null) {
			// Double-checked: only one thread calls validateUserLoginBind, and threads that were
			// waiting skip it once a header exists.
			synchronized (INIT_LOCK) {
				if (header == null) {
					ILoginService.getIntance().validateUserLoginBind();
				}
			}
		}
		// Read once into a local so a concurrent setContext(null) cannot null the value between
		// the check and building the client.
		String sessionHeader = header;
		if (sessionHeader == null) {
			throw new UnInitiateException();
		}
		return new JHHttpClient(sessionHeader);
	}

	public static String getOriginString() {
		return originString;
	}

	public static boolean hasContextString() {
		return current != null;
	}

	public static boolean hasContextError() {
		return contextError;
	}

	public static String getUserId() {
		ContextDTO context = current;
		return context == null ? null : context.UserId;
	}

	public static String getCurrentUserId() {
		return getUserId();
	}

	public static String getUserName() {
		ContextDTO context = current;
		return context == null ? null : context.UserName;
	}
}
