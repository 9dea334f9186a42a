/*
 * One advertisement as parsed from GetLoadingAdvertisement; there are no setters, so only the
 * parser fills the fields.
 */
package com.jh.advertisement.bean;

import java.io.Serializable;

/**
 * 一条广告：图片、文字与点击打开的地址
 */
public class AdvertiseResponseDTO implements Serializable {

	/**
	 * Fixed version id; changing the fields without changing it affects reading earlier serialized
	 * instances.
	 */
	private static final long serialVersionUID = 1L;

	private String ADId;
	private String ImageUrl;
	private String Content;
	/**
	 * clickAdvertise opens this with ACTION_VIEW when it is non-empty.
	 */
	private String URL;

	public String getADId() {
		return ADId;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public String getContent() {
		return Content;
	}

	public String getURL() {
		return URL;
	}
}
