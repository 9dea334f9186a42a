/*
 * Process-wide singleton that holds at most one content-page callback and forwards load success or
 * failure to it. Each setCurrentActivity call replaces the previous receiver. Notifications sent
 * while no callback is set are dropped silently.
 */
package com.jh.advertisement.manager;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

import java.util.List;

/**广告管理数据回调类
 */
public class AdsContentPageCallBackManager {

	private IAdsContentPageCallBack contentPageCallBack;

	public void setCurrentActivity(IAdsContentPageCallBack contentPageCallBack) {
		this.contentPageCallBack = contentPageCallBack;
	}
	
	private AdsContentPageCallBackManager(){}
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static AdsContentPageCallBackManager instance = new AdsContentPageCallBackManager();
	public static AdsContentPageCallBackManager getInstance(){
		return instance;
	}
	
	/**通知详情页广告成功结果
	 * @param advertisementInfos
	 * @param serialNumber
	 */
	public void notifyContentPageLoadSuccess(List<AdvertiseResponseDTO> advertisementInfos, int serialNumber) {
		if (contentPageCallBack != null) {
			contentPageCallBack.loadAdsSuccess(advertisementInfos, serialNumber);
		}
	}
	
	/**通知详情页广告失败结果
	 * @param errMsg
	 */
	public void notifyContentPageLoadFaild(String errMsg){
		if (contentPageCallBack != null) {
			contentPageCallBack.loadAdsFailed(errMsg);
		}
	}

}
