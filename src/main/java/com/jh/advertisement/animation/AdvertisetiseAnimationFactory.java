/*
 * Builds a TranslateAnimation from explicit X and Y deltas, applies the duration and start offset,
 * and returns it without starting it.
 */
package com.jh.advertisement.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 广告的动画
 */
public class AdvertisetiseAnimationFactory {

	/**
	 * 平移动画，如从屏幕右侧滑入：(duration, 0, 屏幕宽度, 0, 0, 0)
	 */
	public static Animation createTranslateAnimation(int duration, int startOffset, float fromXDelta,
			float toXDelta, float fromYDelta, float toYDelta) {
		Animation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		animation.setDuration(duration);
		// The offset delays the start in milliseconds and does not add to the duration.
		animation.setStartOffset(startOffset);
		return animation;
	}
}
