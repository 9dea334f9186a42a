/*
 * Request body naming the app and news item for adding or removing a favourite.
 */
package com.jh.news.favor.model;

/**
 * 收藏与取消收藏的请求：应用与新闻（用户由会话得知）
 */
public class FavorReq {

	private String appId;
	private String newsId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
}
