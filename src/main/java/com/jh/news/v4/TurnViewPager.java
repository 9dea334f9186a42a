/*
 * Carousel pager that keeps item indexes inside the adapter range and claims touch streams from
 * its ancestors. setCurrentItem folds any out-of-range index into range and jumps there without
 * animation. Both touch entry points call holdParent before the normal handling, so the claim is
 * made whether or not this pager has taken the gesture yet.
 */
package com.jh.news.v4;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * 热点轮播: a pager in a list row inside the column pager. While a finger is on it, the outer
 * pager and the list are asked not to intercept, so horizontal swipes move the slides. An item
 * past the last slide wraps back to the first, so each turn moves one slide and the last is
 * followed by the first.
 */
public class TurnViewPager extends ViewPager {

	public TurnViewPager(Context context) {
		super(context);
	}

	public TurnViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentItem(int item) {
		// With no adapter the count is 0, and every index then goes straight to the normal call.
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		boolean lastToFirst = count > 1 && item == 0 && getCurrentItem() == count - 1;
		// In Java -1 % 5 is -1, which is why count is added before the second modulo. With 5
		// slides, -1 becomes 4, 5 becomes 0 and 12 becomes 2, and moving from 4 to 0 is taken here
		// too.
		if (count > 0 && (item >= count || item < 0 || lastToFirst)) {
			// Wrapping jumps instead of sliding back across every slide.
			super.setCurrentItem(((item % count) + count) % count, false);
		} else {
			super.setCurrentItem(item);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		holdParent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		holdParent(ev);
		return super.onTouchEvent(ev);
	}

	private void holdParent(MotionEvent ev) {
		ViewParent parent = getParent();
		if (parent == null) {
			return;
		}
		// Masking removes the pointer index, so a second finger's events still compare as plain
		// actions. Pointer down and pointer up match neither branch and leave the claim as it is.
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// The request is passed up through every ancestor, so both the column pager and the
			// list stop intercepting until the gesture ends.
			parent.requestDisallowInterceptTouchEvent(true);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			parent.requestDisallowInterceptTouchEvent(false);
		}
	}
}
