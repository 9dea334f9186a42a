/*
 * Holds one column of a paper: its id, name and logo, plus the news shown for it before any page
 * is loaded. PluginScrollView matches PartId without regard to case to place a new marker.
 * DefaultNews is null unless set.
 */
package com.jh.news.news.model;

import java.util.List;

/**
 * 栏目与它的默认新闻
 */
public class ReturnPartDTO {

	private String PartId;
	private String PartName;
	private String Logo;
	private List<ReturnNewsDTO> DefaultNews;

	public String getPartId() {
		return PartId;
	}

	public void setPartId(String partId) {
		this.PartId = partId;
	}

	public String getPartName() {
		return PartName;
	}

	public void setPartName(String partName) {
		this.PartName = partName;
	}

	public String getLogo() {
		return Logo;
	}

	public void setLogo(String logo) {
		this.Logo = logo;
	}

	public List<ReturnNewsDTO> getDefaultNews() {
		return DefaultNews;
	}

	public void setDefaultNews(List<ReturnNewsDTO> defaultNews) {
		this.DefaultNews = defaultNews;
	}
}
