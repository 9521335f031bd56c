/*
 * Provides a Scroller that replaces every requested scroll duration with scrollDuration, the value
 * given to the constructor that takes an interpolator and a duration. Every scroll therefore takes
 * the same time, however far it moves.
 */
package com.abc.abcnews.ui.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {

	private int scrollDuration;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
		super(context, interpolator, flywheel);
	}

	public FixedSpeedScroller(Context context, Interpolator interpolator, int scrollDuration) {
		super(context, interpolator);

		this.scrollDuration = scrollDuration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Ignore received duration, use fixed one instead
		super.startScroll(startX, startY, dx, dy, scrollDuration);
	}

	/**
	 * This overload also passes scrollDuration, so neither startScroll form uses a duration from
	 * the caller or a default.
	 */
	public void startScroll(int startX, int startY, int dx, int dy) {
		// Ignore received duration, use fixed one instead
		super.startScroll(startX, startY, dx, dy, this.scrollDuration);
	}

}
