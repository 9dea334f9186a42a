/*
 * Application class of the news app. onCreate registers this object as the global instance,
 * installs the message handlers and starts socket reception, then fetches the web client on a
 * background task. Business messages are routed by code. News goes to the INewsArrive callback
 * with the part id; Revelation sets a stored flag and goes to the IDisclosedArrive callback with
 * the id. Pages register and clear these callbacks, and the theme callback, through setters.
 * Static helpers expose the current user, a shared thread pool and the dedicated paper settings
 * read from assets.
 */
package com.jh.news.com.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.application.IUserInfo;
import com.jh.common.application.PublicApplication;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.protocal.BusinessHandler;
import com.jh.common.messagecenter.protocal.IBusinessMessage;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.exception.JHException;
import com.jh.news.com.receiver.AlarmBroadcast;
import com.jh.news.disclose.model.IDisclosedArrive;
import com.jh.news.news.model.INewsArrive;
import com.jh.news.start.activity.IFaceTheme;
import com.jh.news.usercenter.model.User;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.pelmedor.gold.message.DefaultGoldMesHandler;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 新闻应用：启动时经ILoginService取得会话（保存的会话或匿名登录），并开始接收消息。
 * 业务消息中Code为News（PartId为有新新闻的栏目）的交给首页，Code为Revelation（Id为爆料）的交给爆料的回调
 */
public class NewsApplication extends PublicApplication {

	/**
	 * 专用报纸的设置
	 */
	private static final String DEFAULT_NEWS_FILE = "defaultNewsId.xml";

	/**
	 * 新新闻消息的Code，PartId为栏目编号
	 */
	public static final String MESSAGE_NEWS = "News";

	/**
	 * 爆料回复消息的Code，Id为爆料编号
	 */
	public static final String MESSAGE_REVELATION = "Revelation";

	private static NewsApplication instance;

	/**
	 * 当前用户，第一次取时由User.getUserPreferences读出
	 */
	private static User user;

	/**
	 * 共用的后台线程池
	 */
	private static ExecutorService mThreadPool;

	private IFaceTheme faceTheme;

	private INewsArrive newsArrive;

	private IDisclosedArrive disclosedArrive;

	/**
	 * 首页是否已显示过
	 */
	private boolean homeShown;

	private boolean exceptionLoad;

	public static NewsApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// This is assigned before super.onCreate(), so getInstance() already returns this object
		// during the superclass's startup.
		instance = this;
		super.onCreate();
		BusinessHandler.setGoldMessage(new DefaultGoldMesHandler());
		BusinessHandler.setBusinessMessage(new IBusinessMessage() {

			@Override
			public void handleMessage(String code, JSONObject message) {
				if (MESSAGE_NEWS.equals(code)) {
					// The field is copied to a local first, so a concurrent setCallback(null)
					// cannot clear it between the check and the call.
					INewsArrive callback = newsArrive;
					if (callback != null) {
						// optString gives "" when PartId is absent, so the callback never receives
						// null.
						callback.hasNews(message.optString("PartId"));
					}
				} else if (MESSAGE_REVELATION.equals(code)) {
					// The flag is stored even when no page is listening, so the new revelation is
					// remembered.
					UserSettingHelper.setHasNewDiscloseMessage(NewsApplication.this, true);
					IDisclosedArrive callback = disclosedArrive;
					if (callback != null) {
						callback.hasNewDisclosed(message.optString("Id"));
					}
				}
			}
		});
		// Reception starts only after both handlers are installed, so no early message misses
		// them.
		SocketApi.getInstance(this).startReceive();
		new BaseExcutor(new BaseTask() {

			@Override
			public void doTask() throws JHException {
				try {
					// Called only for its effect; the result is discarded, and failure surfaces as
					// a JHException from the task.
					ContextDTO.getWebClient();
				} catch (ContextDTO.UnInitiateException e) {
					throw new JHException(e);
				}
			}
		}).execute();
	}

	/**
	 * 本应用专用报纸的编号（assets/defaultNewsId.xml的newsId），没有设置时为null
	 */
	public static String getDefaultNewsId() {
		return AppSystem.getInstance().readXMLFromAssets(DEFAULT_NEWS_FILE, "newsId");
	}

	public static boolean existDefaultNewsId() {
		// False when the assets entry is missing or empty.
		return !TextUtils.isEmpty(getDefaultNewsId());
	}

	/**
	 * 专用报纸的名称（assets/defaultNewsId.xml的newspaperName）
	 */
	public static String getDefaultNewspaperName() {
		return AppSystem.getInstance().readXMLFromAssets(DEFAULT_NEWS_FILE, "newspaperName");
	}

	/**
	 * 当前用户的id和名称（没有头像地址）
	 */
	@Override
	public void getUserInfo(IUserInfo mUserInfoCallback) {
		// The avatar address is always null.
		mUserInfoCallback.userInfo(ILoginService.getIntance().getLoginUserId(),
				ILoginService.getIntance().getLoginUserName(), null);
	}

	/**
	 * 当前用户（User自己的工厂读出并缓存）
	 */
	public static synchronized User getCurrentUser() {
		// Reads through instance, so onCreate must have run. After setUser(null), the next call
		// loads the user again.
		if (user == null) {
			user = User.getUserPreferences(instance);
		}
		return user;
	}

	/**
	 * 换成新的当前用户（如退出登录后）
	 */
	public static synchronized void setUser(User newUser) {
		user = newUser;
	}

	/**
	 * 共用的线程池，第一次使用时创建
	 */
	public static synchronized ExecutorService getmThreadPool() {
		// The pool is recreated if a caller shut it down. At most 5 tasks run at once, and the
		// rest wait in its queue.
		if (mThreadPool == null || mThreadPool.isShutdown()) {
			mThreadPool = Executors.newFixedThreadPool(5);
		}
		return mThreadPool;
	}

	/**
	 * 设置主题变化的回调，null为取消
	 */
	public void setfaceTheme(IFaceTheme faceTheme) {
		this.faceTheme = faceTheme;
	}

	/**
	 * 服务器给出了新主题，交给主题的回调
	 */
	public void notifyThemeChanged(int key) {
		IFaceTheme callback = faceTheme;
		if (callback != null) {
			callback.faceChange(key);
		}
	}

	/**
	 * 首页创建时调用：记下时间，并把“回家”提醒（AlarmBroadcast）推到一周后
	 */
	public void showHome() {
		homeShown = true;
		long now = System.currentTimeMillis();
		UserSettingHelper.setHomeTime(this, now);
		// The same request code and target are used every time, so the same PendingIntent comes
		// back and set replaces the earlier alarm. The reminder is pushed forward instead of
		// stacked, and RTC_WAKEUP fires even while the device sleeps.
		PendingIntent alarm = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmBroadcast.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
				now + UserSettingHelper.NOTIFICATION_INTERVAL, alarm);
	}

	public boolean isHomeShown() {
		return homeShown;
	}

	/**
	 * 设置有新新闻消息时的回调（当前的首页），null为取消。回调可能在接收消息的线程上调用
	 */
	public void setCallback(INewsArrive callback) {
		this.newsArrive = callback;
	}

	/**
	 * 设置有新爆料消息时的回调，null为取消。回调可能在接收消息的线程上调用
	 */
	public void setDisclosedCallback(IDisclosedArrive callback) {
		this.disclosedArrive = callback;
	}

	public boolean isExceptionLoad() {
		return exceptionLoad;
	}

	public void setExceptionLoad(boolean exceptionLoad) {
		this.exceptionLoad = exceptionLoad;
	}
}
