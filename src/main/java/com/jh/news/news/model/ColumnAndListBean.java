/*
 * Pairs a column with its ListView; both are fixed at construction and exposed through read-only
 * getters.
 */
package com.jh.news.news.model;

import android.widget.ListView;

/**
 * 栏目和显示它的ListView，放在PullToRefreshView的tag中
 */
public class ColumnAndListBean {

	private ReturnPartDTO partDTO;
	private ListView listView;

	public ColumnAndListBean(ReturnPartDTO partDTO, ListView listView) {
		this.partDTO = partDTO;
		this.listView = listView;
	}

	public ReturnPartDTO getPartDTO() {
		return partDTO;
	}

	public ListView getListView() {
		return listView;
	}
}
