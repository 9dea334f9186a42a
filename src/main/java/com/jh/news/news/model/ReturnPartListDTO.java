/*
 * Holds the front page of one paper. QueryFirstPartTask treats a reply without PartList as failed,
 * so any result it passes on has a non-null PartList.
 */
package com.jh.news.news.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一份报纸的栏目列表：{PaperName, HotSpot（热点）, PartList（栏目及其默认新闻）}
 */
public class ReturnPartListDTO {

	private String PaperName;
	/**
	 * The list starts empty, so a paper without hot spots reads as an empty list. After
	 * setHotSpot(null) it reads as null.
	 */
	private List<HotSpotNewsDTO> HotSpot = new ArrayList<HotSpotNewsDTO>();
	private List<ReturnPartDTO> PartList;

	public String getPaperName() {
		return PaperName;
	}

	public void setPaperName(String paperName) {
		this.PaperName = paperName;
	}

	public List<HotSpotNewsDTO> getHotSpot() {
		return HotSpot;
	}

	public void setHotSpot(List<HotSpotNewsDTO> hotSpot) {
		this.HotSpot = hotSpot;
	}

	/**
	 * 同getHotSpot()
	 */
	public List<HotSpotNewsDTO> getHotSpotNews() {
		return HotSpot;
	}

	public List<ReturnPartDTO> getPartList() {
		return PartList;
	}

	public void setPartList(List<ReturnPartDTO> partList) {
		this.PartList = partList;
	}
}
