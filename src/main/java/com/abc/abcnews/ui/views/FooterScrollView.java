package com.abc.abcnews.ui.views;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

import com.torlator.tools.Log;

import java.lang.ref.WeakReference;

/**
 * Scroll view that adds a footer's height of bottom padding when its content is close to filling
 * it, so the content can still scroll past the footer area.
 */
public class FooterScrollView extends StickyScrollView
{
    public interface ScrollListener
    {
        void onScrolled(NestedScrollView scrollView, int scrollY);
    }

    private static final String TAG = FooterScrollView.class.getSimpleName();
    private int mFooterHeight;
    private int mNormalPaddingBottom;
    private boolean mExtraPaddingIsAdded = false;
    /**
     * Weak so the view never keeps the listener alive; the initial empty reference makes
     * sendScroll a no-op until setListener is called.
     */
    WeakReference<ScrollListener> mScrollListenerRef = new WeakReference<>(null);

    public FooterScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs, 0);
    }

    public FooterScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void addFooterPadding()
    {
        // The flag stops the padding from stacking, and the new value is built from the saved
        // bottom padding rather than the current one.
        if(!mExtraPaddingIsAdded)
        {
            Log.v(TAG, "adding extra padding so the content can scroll and the ad will be removed");
            //scrollable content needs to be bigger than the screen
            setPadding(getPaddingLeft(),
                    getPaddingTop(),
                    getPaddingRight(),
                    mNormalPaddingBottom+mFooterHeight);

            mExtraPaddingIsAdded = true;
        }
    }

    private void init(AttributeSet attrs, int defStyle)
    {
        // 60dp in pixels, e.g. 120 px at density 2.0.
        mFooterHeight = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Saves the layout's own bottom padding after inflation, before any footer padding is
        // added, so removal can restore it.
        mNormalPaddingBottom = getPaddingBottom();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Only re-evaluated when this view's bounds change, not when only the content grows or
        // shrinks.
        if(changed)
        {
            if(getChildCount() > 0)
            {
                //we need to add padding on the bottom to account for the ad when inline ads are present
                //so that we can scroll the content past the inline area

                View contentView = getChildAt(0);

                int contentHeight = contentView.getMeasuredHeight();
                int scrollViewHeight = getHeight();

                //if the content view is going to fit within the scroll view
                if(contentHeight <= scrollViewHeight)
                {
                    // Example with height 1000 and footer 120: content under 880 drops the
                    // padding, 880 to 1000 adds it, and over 1000 drops it again.
                    if (contentHeight < (scrollViewHeight - mFooterHeight))
                    {
                        removeFooterPadding();
                    }else{
                        //content fits but not enough room for inline banner ad (need padding)
                        addFooterPadding();
                    }
                }
                else
                {
                    //our content is already bigger than the scroll view
                    //some padding already applied
                    removeFooterPadding();
                }
            }
        }

    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop)
    {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        // Reports every scroll offset change, including small ones.
        sendScroll();
    }

    private void removeFooterPadding()
    {
        if(mExtraPaddingIsAdded)
        {
            setPadding(getPaddingLeft(),
                    getPaddingTop(),
                    getPaddingRight(),
                    mNormalPaddingBottom);
            mExtraPaddingIsAdded = false;
        }
    }

    private void sendScroll()
    {
        ScrollListener scrollListener = mScrollListenerRef.get();
        if(scrollListener != null)
            scrollListener.onScrolled(this, getScrollY());
    }

    public void setListener(ScrollListener scrollListener)
    {
        mScrollListenerRef = new WeakReference<>(scrollListener);
    }
}
