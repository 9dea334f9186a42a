/*
 * Adds no behaviour of its own, since all tab handling comes from PluginScrollView; the three
 * constructors only pass through, so the view can be created in code or inflated from XML with or
 * without a default style.
 */
package com.jh.news.v4;

import android.content.Context;
import android.util.AttributeSet;

import com.jh.news.news.view.PluginScrollView;

/**
 * 首页(v4)的栏目标签条. It behaves as the older strip: one tab per part, a tap moves the pager,
 * buttonSelected follows the pager, and hasNew/resetNew handle the "new" markers.
 */
public class PluginScrollViewNew extends PluginScrollView {

	public PluginScrollViewNew(Context context) {
		super(context);
	}

	public PluginScrollViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PluginScrollViewNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
