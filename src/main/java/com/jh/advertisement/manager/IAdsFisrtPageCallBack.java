/*
 * Receives the home-page ad with its local image path, or an error message.
 */
package com.jh.advertisement.manager;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

/**
 * 首页广告加载结果
 */
public interface IAdsFisrtPageCallBack {

	void loadAdsSuccess(AdvertiseResponseDTO advertisebean, String filepath);

	void loadAdsFailed(String errMsg);
}
