package com.jh.news.com.utils;

import android.text.TextUtils;

import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.application.IUserInfo;
import com.jh.common.application.PublicApplication;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.protocal.BusinessHandler;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.exception.JHException;
import com.pelmedor.gold.message.DefaultGoldMesHandler;

/**
 * 新闻应用：启动时经ILoginService取得会话（保存的会话或匿名登录），并开始接收消息
 */
public class NewsApplication extends PublicApplication {

	/**
	 * 专用报纸的设置
	 */
	private static final String DEFAULT_NEWS_FILE = "defaultNewsId.xml";

	private static NewsApplication instance;

	public static NewsApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
		BusinessHandler.setGoldMessage(new DefaultGoldMesHandler());
		SocketApi.getInstance(this).startReceive();
		new BaseExcutor(new BaseTask() {

			@Override
			public void doTask() throws JHException {
				try {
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
		mUserInfoCallback.userInfo(ILoginService.getIntance().getLoginUserId(),
				ILoginService.getIntance().getLoginUserName(), null);
	}
}
