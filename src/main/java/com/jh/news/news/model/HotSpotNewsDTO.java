/*
 * A Serializable item of the hot-spot carousel that carries the fields of both kinds of entry,
 * news and advertisement, in one flat class. Which set applies is read from the two id fields. The
 * accessors copy values in and out unchanged.
 */
package com.jh.news.news.model;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

import java.io.Serializable;

/**
 * 热点轮播的一项。NewsId为全零GUID时是广告（用ADPhoto与AdvertiseDTO），
 * ADId为全零GUID时是新闻（用NewsTitle与HotSpotPhoto）
 */
public class HotSpotNewsDTO implements Serializable {

	/**
	 * A fixed UID keeps previously serialized items readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String NewsId;
	private String NewsTitle;
	private String HotSpotPhoto;
	private String NewsImageUrl;
	private String NewsUrl;
	private String Content;
	private String ImageUrl;
	private String URL;
	private String ADId;
	private String ADPhoto;
	/**
	 * This nested object is written along with the item by Java serialization, so when it is
	 * non-null it must be Serializable too, or writing throws NotSerializableException.
	 */
	private AdvertiseResponseDTO AdvertiseDTO;

	public String getNewsId() {
		return NewsId;
	}

	public void setNewsId(String newsId) {
		this.NewsId = newsId;
	}

	public String getNewsTitle() {
		return NewsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.NewsTitle = newsTitle;
	}

	public String getHotSpotPhoto() {
		return HotSpotPhoto;
	}

	public void setHotSpotPhoto(String hotSpotPhoto) {
		this.HotSpotPhoto = hotSpotPhoto;
	}

	public String getNewsImageUrl() {
		return NewsImageUrl;
	}

	public void setNewsImageUrl(String newsImageUrl) {
		this.NewsImageUrl = newsImageUrl;
	}

	public String getNewsUrl() {
		return NewsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.NewsUrl = newsUrl;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.ImageUrl = imageUrl;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		this.URL = uRL;
	}

	public String getADId() {
		return ADId;
	}

	public void setADId(String aDId) {
		this.ADId = aDId;
	}

	public String getADPhoto() {
		return ADPhoto;
	}

	public void setADPhoto(String aDPhoto) {
		this.ADPhoto = aDPhoto;
	}

	public AdvertiseResponseDTO getAdvertiseDTO() {
		return AdvertiseDTO;
	}

	public void setAdvertiseDTO(AdvertiseResponseDTO advertiseDTO) {
		this.AdvertiseDTO = advertiseDTO;
	}
}
