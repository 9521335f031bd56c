package com.abc.abcnews.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.ui.live.viewholders.LiveVideoItemViewHolder;
import com.abc.abcnews.ui.video.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One live video row per item. Each row's view is tagged with its holder, so the live screen can
 * find the holder of a laid-out row and start playback in it.
 */
public class LiveVideoRecyclerViewAdapter extends RecyclerView.Adapter<LiveVideoItemViewHolder> {

    private Context mContext;
    private List<VideoItem> mVideoItems = new ArrayList<>();

    /**
     * A null list leaves the adapter empty. A list is kept by reference.
     */
    public LiveVideoRecyclerViewAdapter(Context context, ArrayList<VideoItem> videoItems) {
        mContext = context;
        if (videoItems != null) {
            mVideoItems = videoItems;
        }
    }

    @Override
    public int getItemCount() {
        return mVideoItems.size();
    }

    /**
     * Position of the first item whose guid equals the argument, or -1 for a null guid or no match.
     */
    public int getPositionBasedOnGuid(Long guid) {
        if (guid != null) {
            for (int position = 0; position < mVideoItems.size(); position++) {
                VideoItem item = mVideoItems.get(position);
                if (item != null && guid.equals(item.getGuid())) {
                    return position;
                }
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(LiveVideoItemViewHolder holder, int position) {
        holder.onBind(mVideoItems.get(position), position == mVideoItems.size() - 1);
    }

    @Override
    public LiveVideoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.live_video_item, parent, false);
        LiveVideoItemViewHolder holder = new LiveVideoItemViewHolder(mContext, view);

        view.setTag(holder);
        return holder;
    }
}
