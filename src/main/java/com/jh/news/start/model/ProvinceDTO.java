/*
 * Mutable value bean for a province; the constructor takes the name first, then the id and code,
 * unlike CityDTO, which takes the id first.
 */
package com.jh.news.start.model;

/**
 * 省份：名称、编号与行政区划代码（GB/T 2260）
 */
public class ProvinceDTO {

	private String Name;
	private String Id;
	private String Code;

	public ProvinceDTO(String name, String id, String code) {
		this.Name = name;
		this.Id = id;
		this.Code = code;
	}

	/**
	 * 默认省份：湖北省（默认城市武汉市所在省，provinceandcity中的记录）
	 */
	public static ProvinceDTO getDefaultProvinceDTO() {
		// Returns a fresh object on each call; its Id equals the ProvinceId of
		// CityDTO.getDefaultCityDTO.
		return new ProvinceDTO("湖北省", "17", "420000");
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		this.Id = id;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		this.Code = code;
	}
}
