/*
 * Shows a divider row in the local video list; it holds only its view and ignores every item
 * passed to onBind.
 */
package com.abc.abcnews.ui.viewHolders;

import android.view.View;

import com.abc.abcnews.data.LocalVideoViewItem;

public class LocalVideoDividerViewHolder extends  LocalVideoViewHolder {

    public LocalVideoDividerViewHolder(View v) {
        super(v);
    }

    public void onBind(LocalVideoViewItem item) {
        // there's nothing to see, move along
    }
}
