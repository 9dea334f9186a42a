/*
 * Hands one insertAndDelete call on NewsDBHelper to a background thread. The constructor does all
 * the work and returns at once, so the caller gets no result and no signal of completion.
 */
package com.jh.news.news.db;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.jh.news.news.model.ReturnNewsDTO;

/**
 * 在后台更新栏目的新闻缓存：构造时即提交任务，先删除delete中的新闻，再插入insert中的新闻。
 * 所有任务在同一个线程中按提交顺序执行，所以先后两次更新不会交错。
 */
public class NewsDBHelperCtrol {

	/**
	 * Shared by every instance, and nothing here shuts it down.
	 */
	private static final ExecutorService DB_EXECUTOR = Executors.newSingleThreadExecutor();

	public NewsDBHelperCtrol(final NewsDBHelper newsDBHelper,
			final List<ReturnNewsDTO> deleteNewsDTOs,
			final List<ReturnNewsDTO> insertNewsDTOs, final String partId) {
		if (newsDBHelper == null) {
			return;
		}
		// 复制列表，界面线程之后再改动原列表也不影响写入
		final List<ReturnNewsDTO> delete = deleteNewsDTOs == null ? null
				: new ArrayList<ReturnNewsDTO>(deleteNewsDTOs);
		// The copies are shallow: the ReturnNewsDTO objects themselves are still shared with the
		// caller.
		final List<ReturnNewsDTO> insert = insertNewsDTOs == null ? null
				: new ArrayList<ReturnNewsDTO>(insertNewsDTOs);
		DB_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				try {
					newsDBHelper.insertAndDelete(delete, insert, partId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
