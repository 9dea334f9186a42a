/*
 * Builds a row of tabs from a column list and keeps three parallel lists (parts, tabs and markers)
 * indexed by column position, which must stay in step with the tab layout's children. setParts
 * rebuilds all of them and selects the first tab. buttonSelected recolors the tabs and scrolls the
 * chosen one into view after layout. The new-marker methods look a column up by PartId and show or
 * hide its dot.
 */
package com.jh.news.news.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.news.news.model.ReturnPartDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目标签条: one tab per column, in a horizontal scroll view over the column pager.
 * Tapping a tab selects it and moves the pager; paging back to the strip goes through the
 * activity's own page listener, which calls buttonSelected, so the strip never takes the
 * pager's listener. A tab can carry a small "new" marker until it is reset.
 */
public class PluginScrollView extends HorizontalScrollView {

	private static final int COLOR_NORMAL = Color.parseColor("#333333");
	private static final int COLOR_SELECTED = Color.parseColor("#D2261A");

	private LinearLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Parts, tabs and markers share their indexes with tabLayout's children, so entry i in each is
	 * column i.
	 */
	private List<ReturnPartDTO> parts = new ArrayList<ReturnPartDTO>();
	private List<TextView> tabs = new ArrayList<TextView>();
	private List<View> markers = new ArrayList<View>();

	public PluginScrollView(Context context) {
		super(context);
		init(context);
	}

	public PluginScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PluginScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		tabLayout.setGravity(Gravity.CENTER_VERTICAL);
		// The tab row wraps its content, so the strip can scroll when the tabs are wider than the
		// view.
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	private int dip(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * 重建标签: one tab per column with its name. Old tabs and their markers are dropped, and
	 * the first tab is selected.
	 */
	public void setParts(List<ReturnPartDTO> list) {
		tabLayout.removeAllViews();
		tabs.clear();
		markers.clear();
		// A new list is built instead of keeping the caller's, so later changes to the passed list
		// cannot shift the tabs.
		parts = new ArrayList<ReturnPartDTO>();
		// A null list leaves an empty strip, and buttonSelected then ignores every index.
		if (list == null) {
			return;
		}
		parts.addAll(list);
		for (int i = 0; i < parts.size(); i++) {
			FrameLayout item = new FrameLayout(getContext());
			TextView tab = new TextView(getContext());
			tab.setText(parts.get(i).getPartName());
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setTextColor(COLOR_NORMAL);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(dip(12), dip(6), dip(12), dip(6));
			item.addView(tab, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.MATCH_PARENT));

			View marker = new View(getContext());
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(Color.RED);
			marker.setBackgroundDrawable(dot);
			// The marker stays hidden until hasNew(partId) shows it.
			marker.setVisibility(View.GONE);
			FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(dip(6), dip(6),
					Gravity.TOP | Gravity.RIGHT);
			mlp.topMargin = dip(4);
			mlp.rightMargin = dip(4);
			item.addView(marker, mlp);

			// The index is captured per tab, so each click selects its own column.
			final int index = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The strip is updated directly as well, so the tab reacts even when no pager
					// is bound.
					buttonSelected(index);
					if (viewPager != null) {
						viewPager.setCurrentItem(index);
					}
				}
			});
			tabLayout.addView(item, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			tabs.add(tab);
			markers.add(marker);
		}
		// With no columns, this call is ignored by the range check.
		buttonSelected(0);
	}

	/** 绑定分页: a tap on a tab moves this pager. */
	public void setViewPager(ViewPager pager) {
		this.viewPager = pager;
	}

	/** 选中第index个标签, highlights it and scrolls it into view. */
	public void buttonSelected(int index) {
		// Out-of-range indexes do nothing, such as -1 or any index on an empty strip.
		if (index < 0 || index >= tabs.size()) {
			return;
		}
		for (int i = 0; i < tabs.size(); i++) {
			// Both the frame's selected state and the text color follow the choice.
			tabLayout.getChildAt(i).setSelected(i == index);
			tabs.get(i).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
		}
		final View item = tabLayout.getChildAt(index);
		// Posted so the item's edges are read after the current work, once the new tabs have had a
		// chance to be laid out.
		post(new Runnable() {
			@Override
			public void run() {
				int left = item.getLeft();
				int right = item.getRight();
				// The strip scrolls only as far as needed: a tab cut off on the left aligns to the
				// left edge, and one cut off on the right aligns to the right edge. For example,
				// with width 400, scroll 0 and a tab spanning 380 to 460, the strip scrolls to 60.
				if (left < getScrollX()) {
					smoothScrollTo(left, 0);
				} else if (right > getScrollX() + getWidth()) {
					smoothScrollTo(right - getWidth(), 0);
				}
			}
		});
	}

	/** 标签上显示新消息标识 */
	public void hasNew(String partId) {
		// Unknown or null ids are ignored.
		int index = indexOf(partId);
		if (index >= 0) {
			markers.get(index).setVisibility(View.VISIBLE);
		}
	}

	/** 第index个标签是否有新消息标识 */
	public boolean hasNew(int index) {
		// Indexes outside the strip report no marker instead of throwing.
		if (index < 0 || index >= markers.size()) {
			return false;
		}
		return markers.get(index).getVisibility() == View.VISIBLE;
	}

	/** 清除该栏目的新消息标识 */
	public void resetNew(String partId) {
		int index = indexOf(partId);
		if (index >= 0) {
			markers.get(index).setVisibility(View.GONE);
		}
	}

	/** 滚动到第一个标签 */
	public void scrollToFirst() {
		// Posted like the scroll in buttonSelected, so it runs after any scroll already posted.
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(0, 0);
			}
		});
	}

	private int indexOf(String partId) {
		if (partId == null) {
			return -1;
		}
		for (int i = 0; i < parts.size(); i++) {
			// Ids match without regard to case, and the first matching column wins.
			if (partId.equalsIgnoreCase(parts.get(i).getPartId())) {
				return i;
			}
		}
		return -1;
	}
}
