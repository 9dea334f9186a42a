/*
 * Result of SubmitAdvertisement, read by GsonUtil.parseMessage; it has getters only and no
 * setters.
 */
package com.jh.advertisement.bean;

import java.util.List;

/**
 * 提交结果：获得的金币与每条的成功标志
 */
public class AdsSubmitResponseDTO {

	private long GoldNum;
	private List<Boolean> IsSucess;

	public long getGoldNum() {
		return GoldNum;
	}

	public List<Boolean> getIsSucess() {
		return IsSucess;
	}
}
