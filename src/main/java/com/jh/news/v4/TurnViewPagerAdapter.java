/*
 * Adds nothing to ViewPagerAdapter: it only passes the hot-spot list and the context on, so all
 * slide creation lives in that parent class.
 */
package com.jh.news.v4;

import android.content.Context;

import com.jh.news.news.adapter.ViewPagerAdapter;
import com.jh.news.news.model.HotSpotNewsDTO;

import java.util.List;

/**
 * 热点轮播适配器: one slide per hot spot, inflated from setViewId and filled through
 * ILoadProNextPartInfo.loadPart(position, slide).
 */
public class TurnViewPagerAdapter extends ViewPagerAdapter {

	public TurnViewPagerAdapter(List<HotSpotNewsDTO> hots, Context context) {
		super(hots, context);
	}
}
