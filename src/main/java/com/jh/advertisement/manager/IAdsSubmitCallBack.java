/*
 * Listener for the id of a submitted ad, or an error message.
 */
package com.jh.advertisement.manager;

/**
 * 轮播图广告浏览提交结果
 */
public interface IAdsSubmitCallBack {

	void loadAdsSuccess(String ADId);

	void loadAdsFailed(String errMsg);
}
