package com.abc.abcnews.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A {@link RoundedImageView} that takes the full width it is given and a height that keeps the
 * image's aspect ratio.
 */
public class FillWidthRoundedImageView extends RoundedImageView {

    public FillWidthRoundedImageView(Context context) {
        super(context);
    }

    public FillWidthRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FillWidthRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Drops the image and the background so the view holds no bitmaps once its screen is gone.
     */
    public void clearDrawables() {
        setImageDrawable(null);
        setBackground(null);
    }
}
