/*
 * A WebView that takes every touch for itself and, during a drag, asks its parent to stop
 * intercepting when the move is mainly horizontal. That keeps sideways gestures inside the page
 * instead of handing them to the parent.
 */
package com.abc.abcnews.parsers;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

class CustomWebView
extends WebView {
    private float lastTouchX;
    private float lastTouchY;

    public CustomWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // True routes every touch to this view's own onTouchEvent instead of its children.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // on a mostly horizontal move (ACTION_MOVE), keep the parent from taking over the gesture
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && this.getParent() != null && Math.abs(this.lastTouchX - motionEvent.getX()) > 5.0f && Math.abs(this.lastTouchY - motionEvent.getY()) < 20.0f) {
            // Example: a down at (100, 50) then a move to (108, 53) changes x by 8 (>5) and y by 3
            // (<20), so the parent is told not to intercept.
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Stored on every event, including the down, so the first move is compared with the
        // touch-down point.
        this.lastTouchX = motionEvent.getX();
        this.lastTouchY = motionEvent.getY();
        return super.onTouchEvent(motionEvent);
    }
}
