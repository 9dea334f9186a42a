package com.jh.news.news.model;

import java.util.List;

/**
 * 一份报纸的栏目列表
 */
public class ReturnPartListDTO {

	private List<ReturnPartDTO> PartList;

	public List<ReturnPartDTO> getPartList() {
		return PartList;
	}

	public void setPartList(List<ReturnPartDTO> partList) {
		this.PartList = partList;
	}
}
