/*
 * Listener told the id of a newly arrived disclosure or reply.
 */
package com.jh.news.disclose.model;

/**
 * 推送通知有新的爆料或回复；可能不在UI线程回调
 */
public interface IDisclosedArrive {

	void hasNewDisclosed(String infoId);
}
