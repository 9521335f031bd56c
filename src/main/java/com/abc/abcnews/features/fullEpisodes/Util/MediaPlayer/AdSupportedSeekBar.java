/*
 * Seek bar that draws a white circle over the track for each ad break. Positions come from an
 * integer array resource named in XML or from setAdBreaks, durations only from setAdBreaks;
 * markers appear once positions, durations and a dot bitmap are all present and non-empty. Each
 * marker is shifted left by the summed durations of earlier breaks before being scaled onto the
 * track.
 */
package com.abc.abcnews.features.fullEpisodes.Util.MediaPlayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.abc.abcnews.R;

public class AdSupportedSeekBar extends AppCompatSeekBar {
    /**
     * Static, so one Paint is shared by every instance; each init call resets its color for all of
     * them.
     */
    private static final Paint AD_POINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int[] mDotsPositions = null;
    private int[] mAdBreakDuration = null;
    private Bitmap mDotBitmap = null;

    public AdSupportedSeekBar(Context context) {
        super(context);
        init(null);
    }

    public AdSupportedSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AdSupportedSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        // Attribute index 0 names the positions array and index 1 the dot drawable; a resource id
        // of 0 means the attribute was absent.
        TypedArray styledAttr = getContext().obtainStyledAttributes(attrs, R.styleable.AdSupportedSeekBar, 0, 0);
        int arrayResourceId  = styledAttr.getResourceId(0, 0);
        if (arrayResourceId != 0) {
            mDotsPositions = getResources().getIntArray(arrayResourceId);
        }

        int drawableResource = styledAttr.getResourceId(1, 0);
        styledAttr.recycle();
        if (drawableResource != 0) {
            Drawable drawable = getResources().getDrawable(drawableResource);
            mDotBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        AD_POINT.setColor(getResources().getColor(R.color.white));
        // Positions and durations are scaled against this max.
        setSeekBarMax(1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (this) {
            super.onDraw(canvas);

            // each ad marker is shifted back by the total duration of the preceding ad breaks
            float sumDurations = 0;

            float paddingLeft = getPaddingLeft();
            float paddingRight = getPaddingRight();
            float seekBarWidth = getWidth();
            float seekMax = getMax();
            float thumbCenterY = getThumb().getBounds().centerY();

            if(mDotsPositions != null && mDotsPositions.length != 0 && mDotBitmap != null &&
                    mAdBreakDuration != null && mAdBreakDuration.length != 0) {
                for (int i = 0; i < mDotsPositions.length; i++) {
                    // Example: width 1000, padding 20 each side, max 1000, positions {300, 700},
                    // durations {100, 50}: first x = 300 * 960 / 1000 + 20 = 308; second x = (700
                    // - 100) * 960 / 1000 + 20 = 596.
                    canvas.drawCircle((((mDotsPositions[i] - sumDurations) * (seekBarWidth - (paddingLeft + paddingRight))) / seekMax) + paddingLeft,
                            thumbCenterY, 15, AD_POINT);
                    // Durations need at least as many entries as positions, or this index runs
                    // past the array's end.
                    sumDurations += mAdBreakDuration[i];
                }
            }
        }
    }

    public void setSeekBarMax(int max){
        setMax(max);
    }

    public void setDotBitmap(Drawable drawable) {
        this.mDotBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        invalidate();
    }

    public void setAdBreaks(int[] dotsPositions, int[] adBreakDurations) {
        this.mDotsPositions = dotsPositions;
        this.mAdBreakDuration = adBreakDurations;
        invalidate();
    }
}
