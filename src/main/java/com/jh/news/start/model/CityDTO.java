/*
 * Mutable value bean for a city, built through the four-argument constructor with the id first and
 * the province id last.
 */
package com.jh.news.start.model;

/**
 * 城市（地级行政区）：编号、名称、行政区划代码（GB/T 2260）与所属省份的编号
 */
public class CityDTO {

	private String Id;
	private String Name;
	private String Code;
	private String ProvinceId;

	public CityDTO(String id, String name, String code, String provinceId) {
		this.Id = id;
		this.Name = name;
		this.Code = code;
		this.ProvinceId = provinceId;
	}

	/**
	 * 默认城市：武汉市（本报所在城市，provinceandcity中的记录）
	 */
	public static CityDTO getDefaultCityDTO() {
		// A new object is built on each call, so a caller may change the returned city without
		// affecting later defaults; its ProvinceId equals the Id of
		// ProvinceDTO.getDefaultProvinceDTO.
		return new CityDTO("167", "武汉市", "420100", "17");
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		this.Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		this.Code = code;
	}

	public String getProvinceId() {
		return ProvinceId;
	}

	public void setProvinceId(String provinceId) {
		this.ProvinceId = provinceId;
	}
}
