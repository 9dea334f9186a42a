/*
 * Wraps a bottom-menu button's content in a frame and overlays a red dot created in code. Callers
 * switch the dot's visibility through setVisiblePoint.
 */
package com.jh.news.news.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 底部菜单按钮: holds the icon and label declared inside it in the layout, with a small red
 * dot in its top right corner for unread news. The dot starts hidden.
 */
public class HomeButtonView extends FrameLayout {

	private View point;

	public HomeButtonView(Context context) {
		super(context);
		init(context);
	}

	public HomeButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HomeButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Makes the frame itself able to receive clicks, not only its children.
		setClickable(true);
		// The dot is 8 dp square, which is 16 px at a density of 2.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());
		point = new View(context);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.RED);
		point.setBackgroundDrawable(dot);
		point.setVisibility(View.INVISIBLE);
		// The dot sits in the top-right corner, inset half a dot from the top (4 dp) and a whole
		// dot from the right (8 dp).
		LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
		lp.topMargin = size / 2;
		lp.rightMargin = size;
		addView(point, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children from the layout are added after the dot; keep the dot on top.
		point.bringToFront();
	}

	/** 红点的可见性: View.VISIBLE, INVISIBLE or GONE. */
	public void setVisiblePoint(int visibility) {
		// Only the dot changes; the icon and label are left as they are.
		point.setVisibility(visibility);
	}
}
