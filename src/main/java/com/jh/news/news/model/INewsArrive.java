/*
 * A single callback carrying only the id of the changed column.
 */
package com.jh.news.news.model;

/**
 * 推送通知某栏目有新新闻；可能不在UI线程回调
 */
public interface INewsArrive {

	void hasNews(String partId);
}
