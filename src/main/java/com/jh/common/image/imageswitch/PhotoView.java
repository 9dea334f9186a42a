/*
 * An ImageView used as a page image; destroy clears its drawable.
 */
package com.jh.common.image.imageswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 看图页中的图片
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 释放图片
	 */
	public void destroy() {
		// Clearing the drawable drops this view's reference to the image.
		setImageDrawable(null);
	}
}
