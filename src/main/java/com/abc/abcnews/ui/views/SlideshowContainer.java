/*
 * Frame layout that finds its caption drawer child after inflation and passes each new height of
 * its own to it.
 */
package com.abc.abcnews.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.abc.abcnews.R;

/**
 * Container that positions the slideshow caption drawer according to its own height
 */
public class SlideshowContainer extends FrameLayout {

    private CaptionDrawer mCaptionDrawer;

    public SlideshowContainer(Context context) {
        this(context, null);
    }

    public SlideshowContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCaptionDrawer = (CaptionDrawer) findViewById(R.id.slideshow_caption_container);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Needs onFinishInflate to have found the drawer first; only the new height is forwarded.
        mCaptionDrawer.setParentHeight(h);
    }

}
