/*
 * Drives a ShimmerTextView's gradientX from 0 to twice its width every 1.5 seconds, without end.
 * It uses an ObjectAnimator that calls setGradientX by property name. A second start while running
 * is ignored, and cancel stops the animation.
 */
package com.ixbemex.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * 让ShimmerTextView的亮带反复扫过文字
 */
public class Shimmer {

	private static final long DURATION = 1500;
	private ObjectAnimator animator;

	public void start(final ShimmerTextView view) {
		if (isAnimating()) {
			return;
		}
		Runnable run = new Runnable() {
			@Override
			public void run() {
				animator = ObjectAnimator.ofFloat(view, "gradientX", 0, view.getWidth() * 2);
				animator.setDuration(DURATION);
				animator.setRepeatCount(ValueAnimator.INFINITE);
				animator.start();
			}
		};
		// 还没有宽度时等布局完成再开始
		if (view.getWidth() == 0) {
			// A width of 0 means layout has not run yet, so the animation is built after it.
			view.post(run);
		} else {
			run.run();
		}
	}

	public void cancel() {
		if (animator != null) {
			animator.cancel();
		}
	}

	public boolean isAnimating() {
		return animator != null && animator.isRunning();
	}
}
