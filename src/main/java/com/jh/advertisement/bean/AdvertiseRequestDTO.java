/*
 * Write-only payload whose fields are set here and serialized by GsonUtil.format when
 * AdvertisementImpl.getLoadingAdvertisement sends the wrapping AdvertiseRequest.
 */
package com.jh.advertisement.bean;

/**
 * 广告列表请求的内容；ProductType 0首页，1轮播图，2详情页
 */
public class AdvertiseRequestDTO {

	private String AppId;
	private String UserId;
	private int ProductType;
	/**
	 * Stays false unless setIsAnon is called.
	 */
	private boolean IsAnon;

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setProductType(int productType) {
		ProductType = productType;
	}

	public void setIsAnon(boolean isAnon) {
		IsAnon = isAnon;
	}
}
