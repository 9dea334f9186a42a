/*
 * Holds the list of changed news in the field Data, whose name is the JSON key when parsed with
 * Gson.
 */
package com.jh.news.v4;

import com.jh.news.news.model.ReturnNewsDTO;

import java.util.List;

/**
 * 栏目中修改过的新闻（SyncNews的应答）
 */
public class SyncNewsDTO {

	private List<ReturnNewsDTO> Data;

	public List<ReturnNewsDTO> getData() {
		return Data;
	}

	public void setData(List<ReturnNewsDTO> data) {
		this.Data = data;
	}
}
