package com.lanvalor.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows the ad of one placement. The ad is requested when the view is attached to a window; the
 * ads come from the vendor's ad server, which can't be had here, so every request ends in
 * adDisplayFailed and the view stays empty.
 */
public class YMPlacementView extends FrameLayout {
    private static final String TAG = YMPlacementView.class.getSimpleName();

    private final String mPlacementId;
    private final YMPlacementListener mListener;
    private boolean mRequested;

    /**
     * @param attrs unused (the view is built in code)
     */
    YMPlacementView(Context context, String placementId, YMPlacementListener listener, AttributeSet attrs) {
        super(context, attrs);
        mPlacementId = placementId;
        mListener = listener;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mRequested) {
            mRequested = true;
            requestAd();
        }
    }

    private void requestAd() {
        final YMException failure;
        if (!SdkStatus.isInitialized()) {
            failure = new YMException("SDK is not initialized");
        } else {
            failure = new YMException("No ad for placement " + mPlacementId + ": the ad server is not reachable");
        }
        YMLogger.e(TAG, failure.getMessage());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.adDisplayFailed(failure);
                }
            }
        });
    }

    /**
     * Collects view settings. build validates them and throws, so it never returns a partly configured
     * view.
     */
    public static class Builder {
        Context context;
        YMPlacementListener listener;
        String placementId;

        /**
         * Provide a context suitable for creating a YMPlacementView
         *
         * @param context A valid android context
         */
        public Builder(Context context) {
            this.context = context;
            // A no-op listener is the default, so build works when no listener is set.
            listener = new YMPlacementListener.NoOpPlacementListener();
        }

        /**
         * Creates a new YMPlacementView from the configured context, placement ID and listener
         *
         * @return The new view
         * @throws IllegalArgumentException if the View is improperly configured
         */
        public YMPlacementView build() throws IllegalArgumentException {
            if (context == null) {
                throw new IllegalArgumentException("Unable to build YMPlacementView with null context");
            }
            // An empty placement ID is rejected the same way as a null one.
            if ((placementId == null) || placementId.isEmpty()) {
                throw new IllegalArgumentException("Unable to build YMPlacementView with invalid placement ID");
            }
            YMPlacementView view = new YMPlacementView(context, placementId, listener, null);
            // The view fills its parent's width and takes the height of its content.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }

        /**
         * @param listener The listener to send events to
         * @return this
         */
        @Deprecated
        public Builder delegate(YMPlacementListener listener) {
            // Same effect as listener(). A null argument replaces the no-op default with null.
            this.listener = listener;
            return this;
        }

        public Builder listener(YMPlacementListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * @param placementId The placement ID associated with this particular view.
         * @return this
         */
        public Builder placementId(String placementId) {
            this.placementId = placementId;
            return this;
        }
    }
}
