/*
 * The GetGoldSummary reply: the user's AccountSummaryDTO in Data, plus the global entries in
 * ExtBag.
 */
package com.pelmedor.gold.dto;

import java.util.List;

/**
 * 用户金币概况与全局动态
 */
public class GoldSummaryDTO {

	private AccountSummaryDTO Data;
	private List<DynamicDTO> ExtBag;

	public AccountSummaryDTO getData() {
		return Data;
	}

	public List<DynamicDTO> getExtBag() {
		return ExtBag;
	}
}
