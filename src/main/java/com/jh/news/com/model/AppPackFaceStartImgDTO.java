/*
 * Plain data holder for the start page: a short face style code and the start image URL, with no
 * checks.
 */
package com.jh.news.com.model;

/**
 * 启动页：FaceStyle为界面风格，StartPageUrl为启动图片的地址
 */
public class AppPackFaceStartImgDTO {

	private short FaceStyle;
	private String StartPageUrl;

	public short getFaceStyle() {
		return FaceStyle;
	}

	public void setFaceStyle(short faceStyle) {
		this.FaceStyle = faceStyle;
	}

	public String getStartPageUrl() {
		return StartPageUrl;
	}

	public void setStartPageUrl(String startPageUrl) {
		this.StartPageUrl = startPageUrl;
	}
}
