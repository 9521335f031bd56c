/*
 * Shows a list of video items as a RecyclerView, with one layout and one holder type per row. It
 * can also look up the row of a video by its guid.
 */
package com.abc.abcnews.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.ui.video.VideoItem;
import com.abc.abcnews.ui.viewHolders.VideoPlaylistItemViewHolder;
import com.abc.abcnews.util.AbcNewsUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoPlaylistRecyclerViewAdapter extends
        RecyclerView.Adapter<VideoPlaylistItemViewHolder> {

    Context mContext;
    private List<VideoItem> mVideoItems = new ArrayList<>();

    public VideoPlaylistRecyclerViewAdapter(Context context, List<VideoItem> videoItems) {
        mContext = context;
        // When AbcNewsUtil.isNotEmpty rejects the list, the adapter keeps its own empty list and
        // shows no rows. A list it accepts is held by reference, with no copy made.
        if (AbcNewsUtil.isNotEmpty(videoItems)) {
            mVideoItems = videoItems;
        }
    }

    @Override
    public int getItemCount() {
        return mVideoItems.size();
    }

    /**
     * Returns the first row whose item's guid equals the given one, using Long.equals, so the
     * values are compared rather than the boxed objects. A null guid, or no match, gives -1. Null
     * items are skipped.
     */
    public int getPositionBasedOnGuid(Long guid) {
        if (guid != null && mVideoItems != null) {
            for (int position = 0; position < mVideoItems.size(); position++) {
                VideoItem item = mVideoItems.get(position);
                if (item != null && guid.equals(item.getGuid())) {
                    return position;
                }
            }
        }
        return -1;
    }

    /**
     * An out-of-range position throws from List.get.
     */
    public VideoItem getVideoBasedOnPosition(int position) {
        return mVideoItems.get(position);
    }

    @Override
    public void onBindViewHolder(VideoPlaylistItemViewHolder holder, int position) {
        holder.bind(mVideoItems.get(position));
    }

    @Override
    public VideoPlaylistItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is never read.
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.module_playlist_video, parent, false);
        VideoPlaylistItemViewHolder viewHolder =
                new VideoPlaylistItemViewHolder(mContext, view);

        view.setTag(viewHolder);
        return viewHolder;
    }
}
