/*
 * Passes every touch down unchanged and only inspects vertical movement, turning one clear upward
 * swipe per gesture into a message that hides the hot-spot area.
 */
package com.jh.news.news.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.jh.news.com.utils.Configure;

/**
 * 默认报纸页的根布局. It watches the vertical gestures passing through it without taking them:
 * a clear swipe up while the hot-spot area shows sends Configure.COLUMNGONE to the handler
 * once, and clears Configure.hotSpotVisible at once as the lists do, so no second message
 * follows. Showing the area again is left to the pull-down, which knows whether the paper
 * has hot spots.
 */
public class BundleLinearLayout extends LinearLayout {

	private Handler handler;
	private float downX;
	private float downY;
	/**
	 * Reset on each ACTION_DOWN, which limits this view to one message per gesture.
	 */
	private boolean sent;
	private int distance;

	public BundleLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public BundleLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Four times the system touch slop, so a slop of 8 px gives 32 px. Small scrolls of the
		// lists therefore never count as a swipe.
		distance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			sent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			float dx = ev.getX() - downX;
			// A swipe must pass the distance and be more than twice as tall as it is wide. For
			// example, dy -100 with dx 40 passes, while dx 60 does not.
			if (!sent && handler != null && Math.abs(dy) > distance && Math.abs(dy) > Math.abs(dx) * 2) {
				if (dy < 0 && Configure.hotSpotVisible) {
					handler.sendEmptyMessage(Configure.COLUMNGONE);
					Configure.hotSpotVisible = false;
					sent = true;
				}
			}
			break;
		default:
			break;
		}
		// The event is always passed on, so the children still receive the whole gesture.
		return super.dispatchTouchEvent(ev);
	}
}
