/*
 * Query for one page of disclosures: app, user, page size, a reference time and the direction
 * flag. All fields are plain values with no defaults beyond Java's zero and null.
 */
package com.jh.news.disclose.model;

import java.util.Date;

/**
 * 查询爆料的一页：newold为0时取晚于datetime的，为1时取早于datetime的；datetime为空时取最新的一页
 */
public class RequestDisclosedInfoDTO {

	private String appId;
	/**
	 * Number of entries wanted in the page.
	 */
	private int count;
	private Date datetime;
	/**
	 * Defaults to 0, so an unset request asks for entries later than datetime.
	 */
	private int newold;
	private String userId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Date getDatetime() {
		return datetime;
	}

	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	public int getNewold() {
		return newold;
	}

	public void setNewold(int newold) {
		this.newold = newold;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
