package com.torlator.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * An image view that takes its whole width and sets its height from the image's aspect ratio.
 */
public class BRFillWidthImageView extends BRImageView {

    public BRFillWidthImageView(Context context) {
        super(context);
    }

    public BRFillWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BRFillWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Clears the image, so a recycled view shows nothing until its new image arrives.
     */
    public void reset() {
        setImageDrawable(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
