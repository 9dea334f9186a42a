/*
 * A plain ViewPager under its own class name. Both constructors only pass their arguments through,
 * so inflation from a layout and creation in code behave exactly as for ViewPager.
 */
package com.jh.news.news.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 外层分页: the column pager. Its pages hold lists whose rows may contain an inner pager
 * (TurnViewPager); the inner pager asks this one not to intercept while it is dragged.
 */
public class ChildViewPager extends ViewPager {

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
