/*
 * A callback with no arguments, so the implementer must work out the new count itself.
 */
package com.jh.news.news.model;

/**
 * 删除一条我的评论后，由宿主Activity刷新评论数
 */
public interface ICommentNumber {

	void setNumber();
}
