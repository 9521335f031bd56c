/*
 * Draws the image clipped to a rounded rectangle. init turns the 4dp radius into pixels once;
 * onSizeChanged rebuilds the clip path to the view's size; onDraw clips the canvas to that path
 * before the superclass draws, so the path must be built by a size change first.
 */
package com.abc.abcnews.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.torlator.ui.BRImageView;

/**
 * A {@link BRImageView} whose image is drawn with rounded corners.
 */
public class RoundedImageView extends BRImageView {

    private static final float CORNER_RADIUS_DP = 4f;

    private final Path mClipPath = new Path();
    private final RectF mBounds = new RectF();
    private float mCornerRadius;

    public RoundedImageView(Context context) {
        super(context);
        init(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The radius scales with screen density: on a density of 2.0 the radius is 8 pixels.
        mCornerRadius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBounds.set(0, 0, w, h);
        // Without the reset, each resize would add another rounded rectangle to the same path.
        mClipPath.reset();
        mClipPath.addRoundRect(mBounds, mCornerRadius, mCornerRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to this count removes the clip before any later drawing on the canvas.
        int count = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
