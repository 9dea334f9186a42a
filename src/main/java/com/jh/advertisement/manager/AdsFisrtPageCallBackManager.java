/*
 * Process-wide holder of at most one IAdsFisrtPageCallBack. Both notify methods forward to it and
 * are dropped when none is set.
 */
package com.jh.advertisement.manager;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

/**
 * 首页广告数据回调：只保存一个监听者
 */
public class AdsFisrtPageCallBackManager {

	private static AdsFisrtPageCallBackManager instance = new AdsFisrtPageCallBackManager();
	private IAdsFisrtPageCallBack firstPageCallBack;

	private AdsFisrtPageCallBackManager() {
	}

	public static AdsFisrtPageCallBackManager getInstance() {
		return instance;
	}

	public void setCurrentActivity(IAdsFisrtPageCallBack firstPageCallBack) {
		// Replaces any earlier listener. The singleton keeps this one referenced until null is
		// passed.
		this.firstPageCallBack = firstPageCallBack;
	}

	public void notifyFirstPageLoadSuccess(AdvertiseResponseDTO advertisebean, String localPath) {
		// Runs on the caller's thread; no thread switch happens here.
		if (firstPageCallBack != null) {
			firstPageCallBack.loadAdsSuccess(advertisebean, localPath);
		}
	}

	public void notifyFirstPageLoadFaild(String errMsg) {
		if (firstPageCallBack != null) {
			firstPageCallBack.loadAdsFailed(errMsg);
		}
	}
}
