/*
 * Feedback about one news item: adds an int opinion type and the news id and title to the common
 * feedback fields.
 */
package com.jh.common.bean;

/**
 * 对一条新闻的反馈（举报）：用户反馈加上反馈类型与新闻
 */
public class FeedbackInfoDTO extends AppFeedbackDTO {

	private int OpinionInfoType;
	private String NewsId;
	private String NewsTitle;

	public void setOpinionInfoType(int opinionInfoType) {
		this.OpinionInfoType = opinionInfoType;
	}

	public void setNewsId(String newsId) {
		this.NewsId = newsId;
	}

	public void setNewsTitle(String newsTitle) {
		this.NewsTitle = newsTitle;
	}
}
