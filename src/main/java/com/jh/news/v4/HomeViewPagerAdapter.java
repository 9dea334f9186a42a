/*
 * Extends the shared pager adapter only to log each page position, under the tags instantiateItem
 * and destroyItem, as pages are created or destroyed. Every other behaviour, including which views
 * are shown, comes from the superclass.
 */
package com.jh.news.v4;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.jh.news.news.adapter.ViewPagerAdapter;

import java.util.List;

public class HomeViewPagerAdapter extends ViewPagerAdapter{

	public HomeViewPagerAdapter(List views, Context context) {
		super(views, context);
	}
	public HomeViewPagerAdapter(List views) {
		super(views);
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		Log.i("destroyItem", "destroyItem===" + position);
		super.destroyItem(container, position, object);
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		Log.i("instantiateItem", "instantiateItem===" + position);
		return super.instantiateItem(container, position);
	}
	
	
}
