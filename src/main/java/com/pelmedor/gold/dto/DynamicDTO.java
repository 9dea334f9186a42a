/*
 * One key/value entry in the summary's ExtBag list. Value is typed Object because an entry can
 * hold either a number or text.
 */
package com.pelmedor.gold.dto;

/**
 * 全局动态：TotalGold、TotalUser（数值）与Dynamic（文字）
 */
public class DynamicDTO {

	private String Key;
	private Object Value;

	public String getKey() {
		return Key;
	}

	public Object getValue() {
		return Value;
	}
}
