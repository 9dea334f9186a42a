/*
 * Extends JHApplication with app-wide hooks. Its onCreate installs a feedback-reply callback and
 * an HTTP session-expiry handler before calling the parent startup, then gives the callback to
 * SocketApi. It keeps a root activity, a current activity and a dealBack flag for other code to
 * read and set. makeExitException restarts the root activity's screen. The inner CrashHandler
 * stores an uncaught exception's stack trace as an error record and ends the process for
 * ExitException.
 */
package com.jh.common.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jh.app.util.BaseToastV;
import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.app.application.JHApplication;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.DBCollectOperation;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.messagecenter.IFeedbackCallback;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * 公用的application
 */
public class PublicApplication extends JHApplication {

	private static PublicApplication mInstance = null;	
	private Activity activity ;	
	private boolean dealBack = false;	
	@Override
	public void onCreate() {
		
		// Replying to a feedback question posts a notification through FeedBackActivityNew.
		callback = new IFeedbackCallback() {
			
			@Override
			public void onFeedbackReply(Context context, String questionId,
					String questionTime) {
				FeedBackActivityNew.sendNotifcation(context, questionId, questionTime);
			}
		};
		
		// Set before super.onCreate so that any request made by the parent's startup tasks already
		// reaches this handler when the server reports an invalid session.
		JHHttpClient.setSessionHandler(new JHHttpClient.SessionInvalideHandler() {
			
			@Override
			public void process() {
				if(ILoginService.getIntance().isUserLogin()){
					Intent intent = new Intent();
					// NEW_TASK is needed because the activity is started from the Application
					// context rather than from an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					BaseToastV.getInstance(PublicApplication.this).showToastLong("您的帐号已在别处登录");
					SharedPreferencesUtil.getInstance().saveLoginTag(false);
					intent.setClass(PublicApplication.this, LoginActivity.class);
					startActivity(intent);
					// The account, password and session are cleared, and ContextDTO is reset,
					// after the login screen is started.
					ILoginService.getIntance().clearLoginAccount();
					ILoginService.getIntance().clearLoginPassword();
					ILoginService.getIntance().clearSession();
					try {
						LogUtil.println("被T了setContext");
						ContextDTO.setContext(null);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Other parts of the app are told about the forced logout through a broadcast
					// with code 4.
					ILoginService.getIntance().sendBroadCast(PublicApplication.this,4);
				}else{
					// 失效的会话不再使用，匿名登录取得新会话
					try {
						ContextDTO.setContext(null);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// A signed-out user silently gets a fresh anonymous session instead of being
					// sent to the login screen.
					ILoginService.getIntance().reAnonymousLogin(PublicApplication.this);
				}
			}
		});

		super.onCreate();
		Log.e("publicappliction", "MessageCenter.setFeedbackCallback(callback);");
		// Passes the callback built at the start of onCreate on to SocketApi.
		sendFeedbackCallback(callback);
	}

	/**
	 * Assigned in onCreate before super.onCreate runs.
	 */
	IFeedbackCallback callback ;

	public void getUserInfo(IUserInfo mUserInfoCallback){
	}
	
	public void sendFeedbackCallback(IFeedbackCallback callback){
		SocketApi.getInstance(this).setFeedBackCallBack(callback);
	}
	
	/**
	 * Writes the same field as setActivity; makeExitException and CrashHandler use it.
	 */
	public void setRootActivity(Activity act){
		activity = act;
	}
	
	public boolean isDealBack() {
		return dealBack;
	}

	public void setDealBack(boolean dealBack) {
		this.dealBack = dealBack;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void makeExitException(){
		if(activity!=null){
			Intent intent = new Intent();
			// CLEAR_TOP with the activity's own class brings that activity's instance forward and
			// finishes those above it; the call then finishes the activity itself.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(activity, activity.getClass());
			activity.startActivity(intent);
			activity.finish();
		}
	}
	
	public void notifyActivityCancel(){
	}

	class CrashHandler implements Thread.UncaughtExceptionHandler{

		public void uncaughtException(Thread thread, Throwable ex) {
			LogUtil.println("未捕获的异常 ");
			ex.printStackTrace();
			// The stack trace is printed into memory so it can be saved as a string through
			// DBCollectOperation; the bytes are decoded with the platform default charset.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			ex.printStackTrace(ps);
			DBCollectOperation.getInstance(PublicApplication.this.getApplicationContext()).saveLoginInfo(ILoginService.getIntance().getErrorDto(new String(baos.toByteArray())));
			// Only ExitException finishes the root activity and ends the process; other exceptions
			// are recorded and this handler returns.
			if(ex instanceof ExitException){
				activity.finish();
				System.exit(0);
			}
		}
	}	
	class ExitException extends JHException{
		Exception exception;
	}
	public  Activity getCurrentActivity() {
		return currentActivity;
	}

	public  void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	protected Activity currentActivity;

}
