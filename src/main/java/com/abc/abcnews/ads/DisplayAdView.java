/*
 * Hosts one ad slot's view in a frame and starts it once there is both a slot and a nonzero size.
 * setAdSlot and every dispatchDraw call lead into playAdWhenSized, which adds the slot's base view
 * centred, plays it and hides it, then 50 ms later scales it to fit and shows it. The played flag
 * is saved and restored with the instance state, so the ad is not added a second time.
 */
package com.abc.abcnews.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.abc.abcnews.util.AbcNewsUtil;
import com.torlator.tools.Log;

import tv.freewheel.ad.interfaces.ISlot;

public class DisplayAdView extends FrameLayout {

    private static final String TAG = DisplayAdView.class.getSimpleName();
    private boolean mLog = true;

    /**
     * Set and cleared by the attach and detach callbacks; only the debug log in playAdWhenSized
     * reads it.
     */
    private boolean mAttachedToWindow;

    /**
     * May be called before layout: with no size yet nothing happens until a later dispatchDraw
     * finds one.
     */
    public void setAdSlot(ISlot slot) {
        mSlot = slot;
        playAdWhenSized();
    }

    private static final String SAVE_PLAYED = "saved_played";
    private static final String SAVE_PARENT = "saved_super";

    private ISlot mSlot;
    /**
     * Once true, playAdWhenSized does nothing more; it survives recreation through the saved
     * Bundle.
     */
    private boolean mAdPlayed;
    /**
     * Counts children re-added after an attach; re-adding stops once ten posted re-adds have run.
     */
    private int mAttachedToWindowCallsCount = 0;

    public void setDbgLog(boolean log) {
    }

    public DisplayAdView(Context context) {
        super(context);
        init(null, 0);
    }

    public DisplayAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DisplayAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
    }

    /**
     * These guards matter because this runs on every draw: without mAdPlayed the slot would be
     * added and played again each frame, and addView rejects a base view that already has a
     * parent.
     */
    private void playAdWhenSized() {
        if (!mAdPlayed && mSlot != null && mSlot.getBase().getParent() == null
                && getWidth() > 0 && getHeight() > 0) {
            if (mLog) {
                Log.d(TAG, "playing ad " + this.getWidth() + " " + this.getHeight() + " attached: " + mAttachedToWindow);
            }
            LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.gravity = Gravity.CENTER;
            addView(mSlot.getBase(), p);
            mSlot.play();
            mAdPlayed = true;
            // Keep the ad hidden until it has been measured and scaled
            mSlot.getBase().setVisibility(View.INVISIBLE);

            // The 50 ms delay gives the base view a layout pass so its own size can be read; until
            // then the slot's declared size is used instead.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mLog)
                        Log.d(TAG, "delayed");
                    mSlot.getBase().invalidate();
                    int assetWidth = mSlot.getBase().getWidth() > 0 ? mSlot.getBase().getWidth() : mSlot.getWidth();
                    int assetHeight = mSlot.getBase().getHeight() > 0 ? mSlot.getBase().getHeight() : mSlot.getHeight();
                    if (assetWidth > 0 && assetHeight > 0) {
                        // Fit-inside scale that keeps the aspect ratio: a 600x100 frame with a
                        // 300x60 asset gives min(2.0, 1.67) = 1.67, so height is the limiting
                        // side.
                        float scale = Math.min((float) DisplayAdView.this.getWidth() / assetWidth, (float) DisplayAdView.this.getHeight() / assetHeight);
                        DisplayMetrics dm = DisplayAdView.this.getContext().getResources().getDisplayMetrics();
                        // Pixels divided by density give the screen size in dp.
                        float screenHeight = dm.heightPixels / dm.density;
                        float screenWidth = dm.widthPixels / dm.density;
                        if (AbcNewsUtil.isAmazonMarket(getContext())) {
                            // When isAmazonMarket reports true, a screen over 1024 dp in either
                            // dimension replaces the fitted scale with a fixed 1.95.
                            if (screenHeight > 1024 || screenWidth > 1024) {
                                scale = 1.95f;
                            }
                        }
                        if (scale != 1) {
                            mSlot.getBase().setScaleX(scale);
                            mSlot.getBase().setScaleY(scale);
                            mSlot.getBase().invalidate();
                        }
                    }
                    // Reached even when no size is known, so the ad is shown unscaled rather than
                    // left hidden.
                    DisplayAdView.this.mSlot.getBase().setVisibility(View.VISIBLE);
                }
            }, 50);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        playAdWhenSized();
    }

    @Override
    protected void onAttachedToWindow() {
        if (mLog) {
            Log.v(TAG, "onAttachedToWindow " + toString());
        }
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        // Detaches the first child and adds it back on a later pass of the message loop; the
        // counter only rises inside the posted task.
        if (getChildCount() > 0 && mAttachedToWindowCallsCount < 10) {
            final View child = getChildAt(0);
            removeView(child);
            post(new Runnable() {
                @Override
                public void run() {
                    DisplayAdView.this.addView(child);
                    ++mAttachedToWindowCallsCount;
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mLog)
            Log.v(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        mAttachedToWindow = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLog)
            Log.v(TAG, "onDraw");
        super.onDraw(canvas);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState; the played flag is read first, so it is
        // restored even if the parent state is rejected.
        Bundle parts = (Bundle) state;
        mAdPlayed = parts.getBoolean(SAVE_PLAYED);
        try {
            if (parts.containsKey(SAVE_PARENT))
                super.onRestoreInstanceState(parts.getParcelable(SAVE_PARENT));
        } catch(ClassCastException e) {}
    }

    @Override protected Parcelable onSaveInstanceState() {
        Bundle superParcel = new Bundle();
        superParcel.putParcelable(SAVE_PARENT, super.onSaveInstanceState());
        superParcel.putBoolean(SAVE_PLAYED, mAdPlayed);
        return superParcel;
    }
}
