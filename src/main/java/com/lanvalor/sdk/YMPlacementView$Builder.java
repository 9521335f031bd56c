package com.lanvalor.sdk;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Collects view settings. build validates them and throws, so it never returns a partly configured
 * view.
 */
class Builder {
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
