/*
 * Weather bean whose temperatures are kept as strings exactly as set, so callers must parse them
 * before any arithmetic; all four fields start null.
 */
package com.jh.news.start.model;

/**
 * 一个城市的天气：City、Conditions（如"晴"）、最低和最高气温（℃）
 */
public class ReturnWeatherDTO {

	private String City;
	private String Conditions;
	/**
	 * An absent temperature stays null rather than zero, so parsing code must check for null
	 * first.
	 */
	private String MinTemperature;
	private String MaxTemperature;

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		this.City = city;
	}

	public String getConditions() {
		return Conditions;
	}

	public void setConditions(String conditions) {
		this.Conditions = conditions;
	}

	public String getMinTemperature() {
		return MinTemperature;
	}

	public void setMinTemperature(String minTemperature) {
		this.MinTemperature = minTemperature;
	}

	public String getMaxTemperature() {
		return MaxTemperature;
	}

	public void setMaxTemperature(String maxTemperature) {
		this.MaxTemperature = maxTemperature;
	}
}
