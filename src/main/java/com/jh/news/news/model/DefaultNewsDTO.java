/*
 * A Serializable holder for one default news item, with a getter and a setter per field and no
 * checks or conversions. The fields use capitalised names while the accessors use camel case.
 * Absent values stay at Java defaults: null for strings and dates, 0 for the ints.
 */
package com.jh.news.news.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 栏目的默认新闻（ReturnPartDTO的DefaultNews中的一项），字段与ReturnNewsDTO相同
 */
public class DefaultNewsDTO implements Serializable {

	/**
	 * A fixed UID lets instances written before compatible field changes still be read back,
	 * instead of failing with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String NewsId;
	private String Title;
	private String Content;
	private String NewsPhoto;
	private String NewsUrl;
	/**
	 * Either date may be null, and callers formatting it must check first.
	 */
	private Date CreatedDate;
	private Date ModifiedOn;
	/**
	 * OnTop, Status and PublishMethod are plain ints here; nothing in this class gives them
	 * meanings or limits.
	 */
	private int OnTop;
	private int Status;
	private int PublishMethod;
	/**
	 * Counters are stored as given, and the setters accept negative values unchanged.
	 */
	private int CommentCount;
	private int FavoriteCount;
	private int PraisesCount;
	private int ViewCount;
	private String PartName;

	public String getNewsId() {
		return NewsId;
	}

	public void setNewsId(String newsId) {
		this.NewsId = newsId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	public String getNewsPhoto() {
		return NewsPhoto;
	}

	public void setNewsPhoto(String newsPhoto) {
		this.NewsPhoto = newsPhoto;
	}

	public String getNewsUrl() {
		return NewsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.NewsUrl = newsUrl;
	}

	public Date getCreatedDate() {
		return CreatedDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.CreatedDate = createdDate;
	}

	public Date getModifiedOn() {
		return ModifiedOn;
	}

	public void setModifiedOn(Date modifiedOn) {
		this.ModifiedOn = modifiedOn;
	}

	public int getOnTop() {
		return OnTop;
	}

	public void setOnTop(int onTop) {
		this.OnTop = onTop;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		this.Status = status;
	}

	public int getPublishMethod() {
		return PublishMethod;
	}

	public void setPublishMethod(int publishMethod) {
		this.PublishMethod = publishMethod;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(int commentCount) {
		this.CommentCount = commentCount;
	}

	public int getFavoriteCount() {
		return FavoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.FavoriteCount = favoriteCount;
	}

	public int getPraisesCount() {
		return PraisesCount;
	}

	public void setPraisesCount(int praisesCount) {
		this.PraisesCount = praisesCount;
	}

	public int getViewCount() {
		return ViewCount;
	}

	public void setViewCount(int viewCount) {
		this.ViewCount = viewCount;
	}

	public String getPartName() {
		return PartName;
	}

	public void setPartName(String partName) {
		this.PartName = partName;
	}
}
