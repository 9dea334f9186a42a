/*
 * Wrapper whose dtos list is the body that AdvertisementImpl.submitAdvertisement serializes and
 * sends.
 */
package com.jh.advertisement.bean;

import java.util.List;

/**
 * 广告浏览、点击的提交：{"dtos":[…]}
 */
public class AdsSubmitRequest {

	private List<AdsSubmitRequestDTO> dtos;

	public void setDtos(List<AdsSubmitRequestDTO> dtos) {
		this.dtos = dtos;
	}
}
