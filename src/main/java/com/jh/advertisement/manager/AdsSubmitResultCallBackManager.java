/*
 * Singleton holding one IAdsSubmitCallBack. notifyAdsSubmitSuccess forwards the ad id to it and
 * does nothing when no listener is set.
 */
package com.jh.advertisement.manager;

/**
 * 轮播图广告浏览提交成功的回调：只保存一个监听者
 */
public class AdsSubmitResultCallBackManager {

	private static AdsSubmitResultCallBackManager instance = new AdsSubmitResultCallBackManager();
	private IAdsSubmitCallBack submitCallBack;

	private AdsSubmitResultCallBackManager() {
	}

	public static AdsSubmitResultCallBackManager getInstance() {
		return instance;
	}

	public void setCurrentActivity(IAdsSubmitCallBack submitCallBack) {
		// A later call replaces the listener; pass null to release it.
		this.submitCallBack = submitCallBack;
	}

	public void notifyAdsSubmitSuccess(String ADId) {
		if (submitCallBack != null) {
			submitCallBack.loadAdsSuccess(ADId);
		}
	}
}
