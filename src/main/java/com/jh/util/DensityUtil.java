/*
 * Converts dip to pixels with rounding; at density 1.5, 3 dip gives (int)(4.5 + 0.5) = 5.
 */
package com.jh.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtil {

	public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
