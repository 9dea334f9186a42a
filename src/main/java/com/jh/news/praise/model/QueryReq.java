/*
 * Plain request bean carrying the app, news and user identifiers; every field stays null until its
 * setter is called.
 */
package com.jh.news.praise.model;

/**
 * 赞的请求：应用、新闻与用户
 */
public class QueryReq {

	private String appId;
	private String newsId;
	private String userId;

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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
