/*
 * Supplies one inflated page per path to a ViewPager without binding any image itself. Live pages
 * are tracked by position in views so callers can fill a page once it exists, and every page ever
 * created is also kept in recycleViews so it can be released when the screen closes.
 */
package com.jh.common.image.imageswitch;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 每页一张图片的适配器，页面由itemLayout生成
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<String> paths;
	private Context context;
	private int itemLayout;
	private SparseArray<View> views = new SparseArray<View>();
	/**
	 * 生成过的全部页面，退出时释放
	 */
	private List<View> recycleViews = new ArrayList<View>();

	public ViewPagerAdapter(List<String> paths, Context context, int itemLayout) {
		this.paths = paths;
		this.context = context;
		this.itemLayout = itemLayout;
	}

	@Override
	public int getCount() {
		// The page count follows the size of the path list, so the list must not be null.
		return paths.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Inflated with the pager as parent to get its layout params, then added by hand as the
		// adapter contract requires.
		View view = LayoutInflater.from(context).inflate(itemLayout, (ViewPager) container, false);
		((ViewPager) container).addView(view);
		views.put(position, view);
		// Entries are never removed in destroyItem, so this list grows with every page created,
		// including re-creations of the same position.
		recycleViews.add(view);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
		// Only the live map forgets the page, so getView then returns null for this position.
		views.remove(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 该位置的页面，尚未生成时为null
	 */
	public View getView(int position) {
		return views.get(position);
	}

	public List<View> getRecycleViews() {
		return recycleViews;
	}
}
