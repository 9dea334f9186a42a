/*
 * Receives the detail-page ad list with a serialNumber, or an error message when loading fails.
 */
package com.jh.advertisement.manager;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

import java.util.List;

/**
 * 详情页广告加载结果
 */
public interface IAdsContentPageCallBack {

	void loadAdsSuccess(List<AdvertiseResponseDTO> advertisementInfos, int serialNumber);

	void loadAdsFailed(String errMsg);
}
