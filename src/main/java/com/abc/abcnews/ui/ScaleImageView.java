/*
 * Measures an ImageView from the size values of its measure specs, ignoring their modes, and fills
 * in a zero side from the drawable's aspect ratio. A null drawable measures 0 by 0. If both sides
 * are 0, or both are nonzero, they are used as given. For example, a width of 300, a height of 0
 * and a 200 by 100 drawable give a height of 300 * 100 / 200 = 150. Any exception, such as integer
 * division by a zero intrinsic size, falls back to ImageView's own measuring.
 */
package com.abc.abcnews.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {
    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable d = getDrawable();
            if (d == null) {
                this.setMeasuredDimension(0, 0);
            } else {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                if (height == 0 && width == 0) {
                    this.setMeasuredDimension(width, height);
                } else if (height == 0) {
                    //scale by width
                    this.setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
                } else if (width == 0) {
                    //scale by height
                    this.setMeasuredDimension(height * d.getIntrinsicWidth() / d.getIntrinsicHeight(), height);
                } else {
                    //both dimensions given, use them as they are
                    this.setMeasuredDimension(width, height);
                }
            }
        } catch (Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
