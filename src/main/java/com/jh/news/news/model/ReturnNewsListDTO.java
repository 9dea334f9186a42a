/*
 * Holds a reply that combines one page of a column's news with the news changed since the client's
 * copy. Both lists stay null unless set, so callers must check them before iterating.
 */
package com.jh.news.news.model;

import java.io.Serializable;
import java.util.List;

/**
 * 栏目新闻的一页（PartList）与修改过的新闻（NewsInfoDTOs）
 */
public class ReturnNewsListDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ReturnNewsDTO> PartList;
	private List<ReturnNewsDTO> NewsInfoDTOs;
	private boolean Result;

	public List<ReturnNewsDTO> getPartList() {
		return PartList;
	}

	public void setPartList(List<ReturnNewsDTO> partList) {
		this.PartList = partList;
	}

	public List<ReturnNewsDTO> getNewsInfoDTOs() {
		return NewsInfoDTOs;
	}

	public void setNewsInfoDTOs(List<ReturnNewsDTO> newsInfoDTOs) {
		this.NewsInfoDTOs = newsInfoDTOs;
	}

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		this.Result = result;
	}
}
