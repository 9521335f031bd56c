/*
 * Linear layout manager for the video playlist that, after the base class handles a move or
 * removal touching the top, fixes which rows show their up view: the new first row hides it. Each
 * callback takes the instance lock, then a static lock shared by all instances, always in that
 * order. View holders come from adapter positions and are null for rows not laid out, so each is
 * null-checked.
 */
package com.abc.abcnews.ui.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.abc.abcnews.ui.video.VideoPlaylistRecyclerViewAdapter;
import com.abc.abcnews.ui.video.VideoPlaylistRecyclerViewAdapter.VideoPlaylistViewHolder;

public class VideoPlaylistRecyclerViewLinearLayoutManager extends LinearLayoutManager {

    private static final Object mSyncObj = new Object();

    public VideoPlaylistRecyclerViewLinearLayoutManager(Context context) {
        super(context);
    }

    public VideoPlaylistRecyclerViewLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onItemsMoved (RecyclerView recyclerView, int from, int to, int itemCount) {
        synchronized (this) {
            synchronized (mSyncObj) {
                super.onItemsMoved(recyclerView, from, to, itemCount);
                if (recyclerView != null) {
                    // Only a move to position 0 changes which row is first; other moves leave up
                    // views as they are.
                    if (to == 0) {
                        VideoPlaylistViewHolder firstItemVh = (VideoPlaylistRecyclerViewAdapter.VideoPlaylistViewHolder) recyclerView.findViewHolderForPosition(to);
                        if (firstItemVh != null && firstItemVh.getUpView() != null) {
                            firstItemVh.getUpView().setVisibility(View.INVISIBLE);
                        }
                        // For a single-item move the former first row now sits at position 1, so
                        // it gets its up view back; this needs at least two items.
                        if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 1) {
                            VideoPlaylistViewHolder secondItemVh = (VideoPlaylistRecyclerViewAdapter.VideoPlaylistViewHolder) recyclerView.findViewHolderForPosition(to + 1);
                            if (secondItemVh != null && secondItemVh.getUpView() != null) {
                                secondItemVh.getUpView().setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemsRemoved (RecyclerView recyclerView, int positionStart, int itemCount) {
        synchronized (this) {
            synchronized (mSyncObj) {
                super.onItemsRemoved(recyclerView, positionStart, itemCount);
                if (recyclerView != null) {
                    // Only removals from position 0 change the first row; requiring a remaining
                    // item skips the lookup on an emptied list.
                    if (positionStart == 0 && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
                        VideoPlaylistViewHolder firstItemVh = (VideoPlaylistRecyclerViewAdapter.VideoPlaylistViewHolder) recyclerView.findViewHolderForPosition(positionStart);
                        if (firstItemVh != null && firstItemVh.getUpView() != null) {
                            firstItemVh.getUpView().setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }
}
