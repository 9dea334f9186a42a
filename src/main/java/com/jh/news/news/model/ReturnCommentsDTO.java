/*
 * Holds one page of comments as the server returns it. The field names spell the response's keys
 * as listed above. ReturnNewsDTO keeps one of these, outside serialization, as the comments of a
 * news item.
 */
package com.jh.news.news.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一页评论：{Result, CommentCount, NewsInfoDTOs}。我的评论、新闻的评论列表和评论的回复都这样应答，
 * CommentCount为总数
 */
public class ReturnCommentsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean Result;
	private int CommentCount;
	private List<ReturnCommentDTO> NewsInfoDTOs = new ArrayList<ReturnCommentDTO>();

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		this.Result = result;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(int commentCount) {
		this.CommentCount = commentCount;
	}

	public List<ReturnCommentDTO> getNewsInfoDTOs() {
		// A null list is replaced by an empty one and kept, so a page without comments still reads
		// as empty.
		if (NewsInfoDTOs == null) {
			NewsInfoDTOs = new ArrayList<ReturnCommentDTO>();
		}
		return NewsInfoDTOs;
	}

	public void setNewsInfoDTOs(List<ReturnCommentDTO> newsInfoDTOs) {
		this.NewsInfoDTOs = newsInfoDTOs;
	}
}
