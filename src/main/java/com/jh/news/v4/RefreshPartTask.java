/*
 * Refresh variant of LoadMoreNewsTask that overrides only the request it builds and the step that
 * merges the returned page into tempList. Everything else comes from LoadMoreNewsTask.
 */
package com.jh.news.v4;

import android.content.Context;
import android.view.View;

import com.jh.common.about.view.PullToRefreshView;
import com.jh.news.news.model.ReturnNewsDTO;

import java.util.Date;
import java.util.List;

/**
 * 刷新一个栏目：取最新的一页新闻（含置顶），本地还没有的放到列表前面
 * （下拉刷新、选中栏目、首页按钮、点击空栏目时使用）
 */
public class RefreshPartTask extends LoadMoreNewsTask {

	public RefreshPartTask(Context context, int position, List<PartDTO> parts, View view,
			PullToRefreshView pullToRefreshView) {
		super(context, position, parts, view, pullToRefreshView);
	}

	/**
	 * 不带时间取最新的20条：服务器把置顶新闻放在第一条，置顶的变化由syncNewData处理
	 */
	@Override
	protected QueryPart getQueryPart() {
		int dataCnt = 20;
		return new QueryPart(part.getPartId(), dataCnt, null, 1,
				new Date(HomeSharedPrefreshUtil.getInstance().getLastModifyTime()), paperId);
	}

	/**
	 * 新来的数据中本地没有的加入列表，然后除开头的置顶新闻外按创建时间倒序排列，
	 * 所以新的新闻在前面
	 */
	@Override
	protected void addNewData(List<ReturnNewsDTO> newsList) {
		for (ReturnNewsDTO dto : newsList) {
			// contains relies on ReturnNewsDTO.equals, so items already in the list are skipped
			// and only unseen ones are appended before the sort.
			if (!tempList.contains(dto)) {
				tempList.add(dto);
			}
		}
		// Only index 0 is checked. A top item found there is lifted out so reOrderList cannot move
		// it, and is then put back at the head.
		if (!tempList.isEmpty() && tempList.get(0).getOnTop() == 1) {
			ReturnNewsDTO top = tempList.remove(0);
			reOrderList(tempList);
			tempList.add(0, top);
		} else {
			reOrderList(tempList);
		}
	}
}
