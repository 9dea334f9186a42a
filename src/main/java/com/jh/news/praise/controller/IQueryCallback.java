package com.jh.news.praise.controller;

/**
 * 查询是否赞过的结果
 */
public interface IQueryCallback {

	/**
	 * @param position 新闻在列表中的位置
	 * @param hasPraise 当前用户是否赞过
	 */
	public void success(int position, boolean hasPraise);
}
