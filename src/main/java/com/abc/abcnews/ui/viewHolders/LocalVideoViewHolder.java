package com.abc.abcnews.ui.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.abc.abcnews.data.LocalVideoViewItem;

/**
 * Base for local video rows. Each subclass fills its view from a LocalVideoViewItem in onBind.
 */
public abstract class LocalVideoViewHolder extends RecyclerView.ViewHolder {

    // data is bound to a particular view, binds data to the content of the view
    abstract public void onBind(LocalVideoViewItem item);

    public LocalVideoViewHolder(View v) {

        super(v);
    }
}
