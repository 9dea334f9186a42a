/*
 * A request holder for one page of a user's comments or favourites. It keeps the app and user ids
 * next to the paging fields. It has a getter and a setter per field and does no checking, so nulls
 * and zero counts are kept as given.
 */
package com.jh.news.news.model;

import java.util.Date;

/**
 * 查询我的评论或我的收藏的一页：newold 1为早于datetime、0为晚于；
 * datetime为Common.getUpdateDate()（2900年）时从最新的取
 */
public class QueryMyMoreCommentsDTO {

	private String AppId;
	private String UserId;
	private Date Datetime;
	private int FetchCount;
	private int Newold;

	public QueryMyMoreCommentsDTO() {
	}

	/**
	 * The argument order is appId, userId, datetime, fetchCount, newold; for example (appId,
	 * userId, time, 20, 0) asks for at most 20 entries later than time.
	 */
	public QueryMyMoreCommentsDTO(String appId, String userId, Date datetime, int fetchCount, int newold) {
		this.AppId = appId;
		this.UserId = userId;
		this.Datetime = datetime;
		this.FetchCount = fetchCount;
		this.Newold = newold;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		this.AppId = appId;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}

	public Date getDatetime() {
		return Datetime;
	}

	public void setDatetime(Date datetime) {
		this.Datetime = datetime;
	}

	public int getFetchCount() {
		return FetchCount;
	}

	public void setFetchCount(int fetchCount) {
		this.FetchCount = fetchCount;
	}

	public int getNewold() {
		return Newold;
	}

	public void setNewold(int newold) {
		this.Newold = newold;
	}
}
