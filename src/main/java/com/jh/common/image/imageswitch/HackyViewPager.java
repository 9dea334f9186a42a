/*
 * A ViewPager subclass that adds nothing beyond the constructor used for layout inflation.
 */
package com.jh.common.image.imageswitch;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
