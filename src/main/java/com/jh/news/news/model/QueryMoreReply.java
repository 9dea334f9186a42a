/*
 * A request holder for a page of replies to one comment. Its fields are filled by the constructor
 * or the setters and are never checked.
 */
package com.jh.news.news.model;

import java.util.Date;

/**
 * 查询一条评论的回复：datetime为null时取最新的，newold 1为早于datetime、0为晚于，fetchCount为最多条数
 */
public class QueryMoreReply {

	private String CommentId;
	private Date Datetime;
	private int FetchCount;
	private int Newold;

	public QueryMoreReply() {
	}

	/**
	 * The argument order is comment id, datetime, fetchCount, newold; for example (id, null, 10,
	 * 1) asks for that comment's latest 10 replies.
	 */
	public QueryMoreReply(String commentId, Date datetime, int fetchCount, int newold) {
		this.CommentId = commentId;
		this.Datetime = datetime;
		this.FetchCount = fetchCount;
		this.Newold = newold;
	}

	public String getCommentId() {
		return CommentId;
	}

	public void setCommentId(String commentId) {
		this.CommentId = commentId;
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
