/*
 * Reply model for a news author: the ReturnInfoExt fields plus Data, whose AuthorDTO carries only
 * a user id.
 */
package com.jh.news.author.model;

import com.jh.common.bean.ReturnInfoExt;

/**
 * 新闻作者的应答：Data中为作者
 */
public class GetAuthorReturnInfo extends ReturnInfoExt {

	private AuthorDTO Data;

	public AuthorDTO getData() {
		return Data;
	}

	/**
	 * 作者
	 */
	public static class AuthorDTO {

		private String UserId;

		public String getUserId() {
			return UserId;
		}
	}
}
