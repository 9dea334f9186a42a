/*
 * A request holder for one page of a column's news. Its fields are set through the four-argument
 * constructor or the setters, without checks.
 */
package com.jh.news.news.model;

import java.util.Date;

/**
 * 查询栏目的一页新闻：dir 1为早于time（加载更多，或time为null、2900年时取最新的），
 * dir 0为晚于time（下拉刷新），count为最多条数
 */
public class QueryMoreNewsDTO {

	private String PartId;
	private Date Time;
	private int Count;
	private int Dir;

	public QueryMoreNewsDTO() {
	}

	/**
	 * The argument order is part id, time, count, dir; for example (id, time, 20, 1) asks for at
	 * most 20 items earlier than time.
	 */
	public QueryMoreNewsDTO(String partId, Date time, int count, int dir) {
		this.PartId = partId;
		this.Time = time;
		this.Count = count;
		this.Dir = dir;
	}

	public String getPartId() {
		return PartId;
	}

	public void setPartId(String partId) {
		this.PartId = partId;
	}

	public Date getTime() {
		return Time;
	}

	public void setTime(Date time) {
		this.Time = time;
	}

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		this.Count = count;
	}

	public int getDir() {
		return Dir;
	}

	public void setDir(int dir) {
		this.Dir = dir;
	}
}
