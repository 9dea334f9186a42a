/*
 * Immutable request for one page of a column: every value is fixed in the constructor and only
 * read back through the getters. RefreshPartTask, for example, builds it with count 20, no
 * createTime, flag 1 and the last stored modify time.
 */
package com.jh.news.v4;

import java.util.Date;

/**
 * 查询栏目的一页新闻（QueryParts的请求）：flag为1时取早于createTime的count条（createTime为空时取最新的），
 * lastModifyTime为上次取得的栏目修改时间
 */
public class QueryPart {

	private String partId;
	private int count;
	private Date createTime;
	private int flag;
	private Date lastModifyTime;
	private String paperId;

	public QueryPart(String partId, int count, Date createTime, int flag, Date lastModifyTime, String paperId) {
		this.partId = partId;
		this.count = count;
		this.createTime = createTime;
		this.flag = flag;
		this.lastModifyTime = lastModifyTime;
		this.paperId = paperId;
	}

	public String getPartId() {
		return partId;
	}

	public int getCount() {
		return count;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public int getFlag() {
		return flag;
	}

	public Date getLastModifyTime() {
		return lastModifyTime;
	}

	public String getPaperId() {
		return paperId;
	}
}
