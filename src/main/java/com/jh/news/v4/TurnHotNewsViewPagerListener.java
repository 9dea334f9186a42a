/*
 * Forwards each page selection to the registered callback, together with the list last passed to
 * setList; scroll events are ignored. With no callback set, a selection is dropped, and the list
 * is null until setList is called.
 */
package com.jh.news.v4;

import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * 热点轮播监听: reports the slide the carousel lands on, with the list it shows.
 */
public class TurnHotNewsViewPagerListener<T> implements ViewPager.OnPageChangeListener {

	/**
	 * doTask declares its own type parameter, separate from the listener's T, so one
	 * implementation can serve listeners of any element type.
	 */
	public interface IDoTaskTurnOnPageSelected {
		<T> void doTask(List<T> list, int position);
	}

	private List<T> list;
	private IDoTaskTurnOnPageSelected doTask;

	public void setList(List<T> list) {
		this.list = list;
	}

	public void setDoTask(IDoTaskTurnOnPageSelected doTask) {
		this.doTask = doTask;
	}

	@Override
	public void onPageSelected(int position) {
		if (doTask != null) {
			doTask.doTask(list, position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
