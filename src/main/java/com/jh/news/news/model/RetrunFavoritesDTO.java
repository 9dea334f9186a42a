/*
 * Holds one page of the user's favorites as read from the server: a success flag, a total count, a
 * today count and the news list, with each item carrying its FavoriteDate.
 */
package com.jh.news.news.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页我的收藏：{Result, TotalCount, TodayCount, NewsInfoDTOs}，新闻按收藏时间（FavoriteDate）新的在前
 */
public class RetrunFavoritesDTO {

	private boolean Result;
	private int TotalCount;
	private int TodayCount;
	private List<ReturnNewsDTO> NewsInfoDTOs = new ArrayList<ReturnNewsDTO>();

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		this.Result = result;
	}

	public int getTotalCount() {
		return TotalCount;
	}

	public void setTotalCount(int totalCount) {
		this.TotalCount = totalCount;
	}

	public int getTodayCount() {
		return TodayCount;
	}

	public void setTodayCount(int todayCount) {
		this.TodayCount = todayCount;
	}

	public List<ReturnNewsDTO> getNewsInfoDTOs() {
		// The field is null only after setNewsInfoDTOs(null). In that case an empty list is
		// created and kept, so callers never get null.
		if (NewsInfoDTOs == null) {
			NewsInfoDTOs = new ArrayList<ReturnNewsDTO>();
		}
		return NewsInfoDTOs;
	}

	public void setNewsInfoDTOs(List<ReturnNewsDTO> newsInfoDTOs) {
		this.NewsInfoDTOs = newsInfoDTOs;
	}
}
