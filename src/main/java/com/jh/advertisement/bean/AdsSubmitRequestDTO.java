/*
 * One browse or click record sent to the server. AdvertiseOperateManager.submit fills every field,
 * and the same object is passed to AdvertisementDB before it joins the batch.
 */
package com.jh.advertisement.bean;

/**
 * 一次广告浏览或点击；ActivateType 0浏览，1点击
 */
public class AdsSubmitRequestDTO {

	/**
	 * Field names stay as they are because GsonUtil.format builds the request body from this
	 * object; check the serialized keys before renaming.
	 */
	private String ADId;
	private String UserId;
	private String AppId;
	private String AuthorId;
	/**
	 * Set from AdvertiseOperateManager's BROWSE (0) or CLICK (1).
	 */
	private int ActivateType;
	private int ProductType;

	public String getADId() {
		return ADId;
	}

	public void setADId(String aDId) {
		ADId = aDId;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setAuthorId(String authorId) {
		AuthorId = authorId;
	}

	public int getActivateType() {
		return ActivateType;
	}

	public void setActivateType(int activateType) {
		ActivateType = activateType;
	}

	public int getProductType() {
		return ProductType;
	}

	public void setProductType(int productType) {
		ProductType = productType;
	}
}
