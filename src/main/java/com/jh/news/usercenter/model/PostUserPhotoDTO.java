/*
 * Single-field bean; UserPhoto stays null until setUserPhoto is called.
 */
package com.jh.news.usercenter.model;

/**
 * 上传头像的请求：UserPhoto为Base64编码的图片，应答为头像的URL
 */
public class PostUserPhotoDTO {

	private String UserPhoto;

	public String getUserPhoto() {
		return UserPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.UserPhoto = userPhoto;
	}
}
