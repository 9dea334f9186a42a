/*
 * Single-flag bean; Data stays false until setData sets it.
 */
package com.jh.news.praise.model;

/**
 * 是否赞过的应答：Data为true时已赞
 */
public class QueryReturnInfo {

	private boolean Data;

	public boolean isData() {
		return Data;
	}

	public void setData(boolean data) {
		this.Data = data;
	}
}
