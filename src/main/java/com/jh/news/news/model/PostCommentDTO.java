/*
 * A Serializable comment or reply request with plain getters and setters. NewsCommentListActivity
 * fills only NewId before handing it to NewsCommentActivity, so the other fields start null.
 */
package com.jh.news.news.model;

import java.io.Serializable;

/**
 * 发表评论的请求：NewId为新闻id（服务器也认newsId），CommentId为被回复的评论（直接评论新闻时为空），
 * Location为发表时的地点
 */
public class PostCommentDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String NewId;
	private String CommentId;
	private String Content;
	private String Location;

	public String getNewId() {
		return NewId;
	}

	public void setNewId(String newId) {
		this.NewId = newId;
	}

	public String getCommentId() {
		return CommentId;
	}

	public void setCommentId(String commentId) {
		this.CommentId = commentId;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	public String getLocation() {
		return Location;
	}

	public void setLocation(String location) {
		this.Location = location;
	}
}
