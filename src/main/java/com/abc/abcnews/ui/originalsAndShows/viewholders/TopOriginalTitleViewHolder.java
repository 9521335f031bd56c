/*
 * Holds a title row's view for a RecyclerView. The context argument is accepted but not stored.
 */
package com.abc.abcnews.ui.originalsAndShows.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TopOriginalTitleViewHolder extends RecyclerView.ViewHolder {

    public TopOriginalTitleViewHolder(Context context, View view) {
        super(view);
    }

}
