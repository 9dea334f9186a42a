package com.jh.news.praise.controller;

/**
 * 加赞的结果
 */
public interface IAddPraiseCallback {

	/**
	 * @param position 新闻在列表中的位置
	 */
	public void success(int position);

	/**
	 * @param message 服务器给出的原因，可能为null
	 */
	public void fail(int position, String message);
}
