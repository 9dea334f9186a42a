/*
 * Forwards only page selection to the registered IDoTaskOnPageSelected and ignores scroll and
 * state callbacks. With no task set, selections are dropped silently, and a later setDoTask
 * replaces the earlier task rather than adding a second one.
 */
package com.jh.news.v4;

import android.support.v4.view.ViewPager;

/**
 * 首页分页监听: hands each selected page to the activity.
 */
public class MainViewPagerLisener implements ViewPager.OnPageChangeListener {

	public interface IDoTaskOnPageSelected {
		void doTaskOnPageSelected(int position);
	}

	private IDoTaskOnPageSelected doTask;

	public void setDoTask(IDoTaskOnPageSelected doTask) {
		this.doTask = doTask;
	}

	@Override
	public void onPageSelected(int position) {
		if (doTask != null) {
			doTask.doTaskOnPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
