/*
 * Wrapper around one AdvertiseRequestDTO, serialized as the GetLoadingAdvertisement body.
 */
package com.jh.advertisement.bean;

/**
 * 广告列表请求：{"dto":{…}}
 */
public class AdvertiseRequest {

	private AdvertiseRequestDTO dto;

	public void setDto(AdvertiseRequestDTO dto) {
		this.dto = dto;
	}
}
