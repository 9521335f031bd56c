/*
 * ViewPager whose swipe paging can be switched off; while off, both intercepted and direct touch
 * events go to a GestureDetector that reports back to this class. Only the fling callback acts,
 * moving one page forward or back for a fast, mostly horizontal fling. mCanPage starts false, so
 * paging stays off until setCanPage(true).
 */
package com.abc.abcnews.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.torlator.tools.Log;

/**
 * ViewPager that, when paging is disabled, only changes pages on horizontal flings.
 */
public class UnpageablePager extends ViewPager implements GestureDetector.OnGestureListener {
    
    private static final String TAG = UnpageablePager.class.getSimpleName();
    
    private boolean mCanPage;
    
    private GestureDetector mGestureDetector;
    
    public UnpageablePager(Context context) {
        super(context);
        if(!isInEditMode()) {
            mGestureDetector = new GestureDetector(context, this);
        }
    }
    
    public UnpageablePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            mGestureDetector = new GestureDetector(context, this);
        }
    }
    
    View.OnTouchListener mGestureListener;
    
    public boolean canPage() {
        return mCanPage;
    }
    
    public boolean getCanPage() {
        return mCanPage;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
        try {
            // Vertical travel over 250 px rules out the fling, so diagonal or vertical swipes
            // never page.
            if (Math.abs(e1.getY() - e2.getY()) > 250 ) return false;
            // Leftward travel over 120 px at horizontal speed over 200 goes to the next page; e.g.
            // x from 400 to 250 gives 150. Rightward travel goes back.
            if(e1.getX() - e2.getX() > 120 && Math.abs(vX) > 200) this.setCurrentItem(getCurrentItem()+1, true);
            else if(e2.getX() - e1.getX() > 120 && Math.abs(vX) > 200) this.setCurrentItem(getCurrentItem()-1, true);
        } catch(NullPointerException e) {
            Log.e(TAG, "onFling error: " + e.toString());
        }
        
        // Returning false reports the event as unhandled even after a page change.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        
        if(mCanPage) {
            return super.onInterceptTouchEvent(e);
        } else {
            // Every gesture callback returns false, so with paging off this never intercepts; the
            // detector only watches events on their way to children.
            return mGestureDetector.onTouchEvent(e);
        }
        
    }

    @Override
    public void onLongPress(MotionEvent e) {}

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {}

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        
        if(mCanPage) {
            return super.onTouchEvent(e);
        } else {
            return mGestureDetector.onTouchEvent(e);
        }
        
    }

    public void setCanPage(boolean canPage) {
        mCanPage = canPage;
    }
    
}
