package com.abc.abcnews.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * NestedScrollView that keeps "sticky" children in view: a descendant whose tag is a String
 * containing {@link #STICKY_TAG} (e.g. "sticky" or "sticky-nonconstant") is drawn pinned to the
 * top once it is scrolled past. A listener hears about every scroll with the sticking state.
 */
public class StickyScrollView extends NestedScrollView {

    public static final String STICKY_TAG = "sticky";

    public interface StickyScrollViewListener {
        /**
         * @param isSticking whether a sticky view is pinned to the top now
         * @param scrollY    the scroll position
         */
        void onStickyScroll(boolean isSticking, int scrollY);
    }

    private final ArrayList<View> mStickyViews = new ArrayList<>();
    private View mCurrentlyStickingView;
    private int mStickyViewOffset;
    private boolean mScrollingEnabled = true;
    private StickyScrollViewListener mListener;

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStickyScrollViewListener(StickyScrollViewListener listener) {
        mListener = listener;
    }

    /**
     * True while a sticky view is pinned to the top.
     */
    public boolean isCurrenltySticking() {
        return mCurrentlyStickingView != null;
    }

    /**
     * Distance in pixels from the top of the visible area to the top of the sticky view in its
     * place in the content: positive while it is still below the top, zero or negative (how far
     * it has been scrolled past) while it sticks. 0 without sticky views.
     */
    public int getStickyViewOffset() {
        return mStickyViewOffset;
    }

    /**
     * Call after changing the sticky tag of a descendant, so the views are looked up again.
     */
    public void notifyStickyAttributeChanged() {
        findStickyViews();
        updateStickyState();
        invalidate();
    }

    public void setScrollingEnabled(boolean enabled) {
        mScrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollingEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        findStickyViews();
        updateStickyState();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateStickyState();
        if (mListener != null) {
            mListener.onStickyScroll(isCurrenltySticking(), t);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View sticking = mCurrentlyStickingView;
        if (sticking != null) {
            canvas.save();
            canvas.translate(getLeftInContent(sticking), getScrollY() + getPaddingTop());
            canvas.clipRect(0, 0, sticking.getWidth(), sticking.getHeight());
            sticking.draw(canvas);
            canvas.restore();
        }
    }

    private void findStickyViews() {
        mStickyViews.clear();
        if (getChildCount() > 0) {
            collectStickyViews(getChildAt(0));
        }
    }

    private void collectStickyViews(View view) {
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).contains(STICKY_TAG)) {
            mStickyViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectStickyViews(group.getChildAt(i));
            }
        }
    }

    /**
     * The sticky view is the last one scrolled up to or past the top; the offset is that view's,
     * or, while none sticks, the first sticky view's.
     */
    private void updateStickyState() {
        View sticking = null;
        int offset = 0;
        boolean first = true;
        for (View view : mStickyViews) {
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }
            int viewOffset = getTopInContent(view) - getScrollY() - getPaddingTop();
            if (viewOffset <= 0) {
                sticking = view;
                offset = viewOffset;
            } else if (first) {
                offset = viewOffset;
            }
            first = false;
        }
        if (sticking != mCurrentlyStickingView) {
            mCurrentlyStickingView = sticking;
            invalidate();
        }
        mStickyViewOffset = offset;
    }

    /**
     * Top of the view in this scroll view's content coordinates (paddings included).
     */
    private int getTopInContent(View view) {
        int top = 0;
        for (View v = view; v != null && v != this; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            top += v.getTop();
        }
        return top;
    }

    private int getLeftInContent(View view) {
        int left = 0;
        for (View v = view; v != null && v != this; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            left += v.getLeft();
        }
        return left;
    }
}
