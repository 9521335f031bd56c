/*
 * Holder for a row with no content; it only passes the view to RecyclerView.ViewHolder and ignores
 * context.
 */
package com.abc.abcnews.ui.originalsAndShows.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyOriginalShowViewHolder extends RecyclerView.ViewHolder {

    public EmptyOriginalShowViewHolder(Context context, View itemView) {
        super(itemView);
    }
}
