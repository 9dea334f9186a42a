/*
 * Callback that receives the current user's id, name and photo.
 */
package com.jh.common.application;

/**
 * 取得当前用户信息后的回调
 */
public interface IUserInfo {

	void userInfo(String id, String name, String photo);
}
