/*
 * Forwards touches to a GestureDetector and, while a scroll is in progress, decides whether the
 * touched view's parents may intercept it: horizontal movement over 15 px keeps them out, while
 * vertical movement over 30 px without such horizontal movement lets them take over. A single tap
 * calls performClick on the view. onTouch always returns false, and the view must be a ViewGroup
 * because of the casts.
 */
package com.abc.abcnews.ui.views;

import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;

public class CarouselGestureListener implements OnTouchListener {

	private static final String TAG = CarouselGestureListener.class.getCanonicalName();
	private final GestureDetector gestureDetector = new GestureDetector(new GestureListener());
	private View mView;

	public boolean onTouch(final View view, final MotionEvent me) {
		// The view is stored for the inner listener. Interception is blocked on every event,
		// including the first, so a parent cannot take the gesture before onScroll decides.
		this.mView = view;
		((ViewGroup) view).requestDisallowInterceptTouchEvent(true);

		gestureDetector.onTouchEvent(me);
		return false;
	}

	private class GestureListener extends SimpleOnGestureListener {
		private static final int VERT_SCROLL_THRESHOLD = 30;

		private static final int HORIZ_SCROLL_THRESHOLD = 15;

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// The horizontal check runs first, so a diagonal drag of 20 px across and 40 px down
			// still keeps the parent out. Distances are measured from the gesture's down event, in
			// pixels.
			if (Math.abs(e1.getX() - e2.getX()) > HORIZ_SCROLL_THRESHOLD
					|| Math.abs(e2.getX() - e1.getX()) > HORIZ_SCROLL_THRESHOLD) {
				((ViewGroup) mView).requestDisallowInterceptTouchEvent(true);
			} else if ((Math.abs(e1.getY() - e2.getY()) > VERT_SCROLL_THRESHOLD)
					|| (Math.abs(e2.getY() - e1.getY()) > VERT_SCROLL_THRESHOLD)) {

				((ViewGroup) mView).requestDisallowInterceptTouchEvent(false);

			} else {
				((ViewGroup) mView).requestDisallowInterceptTouchEvent(true);
			}
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			mView.performClick();
			return false;
		}
	}
}
