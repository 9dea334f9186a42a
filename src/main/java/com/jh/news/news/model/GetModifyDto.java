/*
 * A plain request holder with a getter and a setter per field. It does no validation, so a null
 * date or a FetchCount of 0 is kept as given.
 */
package com.jh.news.news.model;

import java.util.Date;

/**
 * 查询栏目中修改过的新闻：CreateTime为已缓存的最新新闻的创建时间，ModifyTime为上次同步到的修改时间，
 * FetchCount为最多返回的条数
 */
public class GetModifyDto {

	private String PartId;
	private Date CreateTime;
	private Date ModifyTime;
	/**
	 * No default besides Java's 0, so callers must set it.
	 */
	private int FetchCount;

	public String getPartId() {
		return PartId;
	}

	public void setPartId(String partId) {
		this.PartId = partId;
	}

	public Date getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(Date createTime) {
		this.CreateTime = createTime;
	}

	public Date getModifyTime() {
		return ModifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.ModifyTime = modifyTime;
	}

	public int getFetchCount() {
		return FetchCount;
	}

	public void setFetchCount(int fetchCount) {
		this.FetchCount = fetchCount;
	}
}
