package com.abc.abcnews.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.abc.abcnews.R;
import com.abc.abcnews.ui.BaseFragment;
import com.abc.abcnews.ui.views.AnimateReorderListView;
import com.abc.abcnews.util.AbcNewsUtil;
import com.torlator.images.ir.BRProgressImageRunnable;
import com.torlator.ui.BRImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The queue of a video story page, shown in an {@link AnimateReorderListView}: one row per video
 * with its thumbnail and title. A row's up arrow asks the owner to play that video next; the list
 * view can also swap rows. The adapter keeps its own copy of the videos it is given.
 */
public class VideoPlaylistAdapter extends ArrayAdapter<VideoItem> implements AnimateReorderListView.Swappable {

    public interface ReorderAnimationI {
        void updateVideoOrder(VideoItem videoItem);
    }

    private final List<VideoItem> mItems;
    private final int mResource;
    private final ReorderAnimationI mOwner;
    private final VideoPlayerType mPlayerType;

    /**
     * @param resource the row layout, 0 for the standard video row
     */
    public VideoPlaylistAdapter(Context context, int resource, ReorderAnimationI owner,
            List<? extends VideoItem> items, VideoPlayerType playerType) {
        this(context, resource, owner, new ArrayList<VideoItem>(items), playerType);
    }

    private VideoPlaylistAdapter(Context context, int resource, ReorderAnimationI owner,
            ArrayList<VideoItem> items, VideoPlayerType playerType) {
        super(context, resource == 0 ? R.layout.item_video : resource, items);
        mItems = items;
        mResource = resource == 0 ? R.layout.item_video : resource;
        mOwner = owner;
        mPlayerType = playerType;
    }

    /** The videos in queue order (the adapter's own list). */
    public List<VideoItem> getItems() {
        return mItems;
    }

    public boolean contains(VideoItem videoItem) {
        return videoItem != null && mItems.contains(videoItem);
    }

    public void addItem(VideoItem videoItem) {
        add(videoItem);
    }

    public void moveItemToBottom(VideoItem videoItem) {
        if (mItems.remove(videoItem)) {
            mItems.add(videoItem);
            notifyDataSetChanged();
        }
    }

    @Override
    public void moveItemToTop(int position) {
        if (position > 0 && position < mItems.size()) {
            mItems.add(0, mItems.remove(position));
            notifyDataSetChanged();
        }
    }

    @Override
    public void moveItemToPositionOne(int position) {
        if (position > 1 && position < mItems.size()) {
            mItems.add(1, mItems.remove(position));
            notifyDataSetChanged();
        }
    }

    @Override
    public void swapItems(int positionOne, int positionTwo) {
        Collections.swap(mItems, positionOne, positionTwo);
        notifyDataSetChanged();
    }

    /** A row keeps its id while the rows move, so the list view can animate it. */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(getItem(position));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        }
        final VideoItem videoItem = getItem(position);

        TextView title = (TextView) row.findViewById(R.id.video_wm_title);
        title.setText(videoItem.getTitle());
        if (AbcNewsUtil.isDarkThemeEnabled(getContext())) {
            row.setBackgroundColor(getContext().getResources().getColor(R.color.dark_theme_background));
            title.setTextColor(Color.WHITE);
        } else {
            row.setBackgroundColor(Color.WHITE);
            title.setTextColor(Color.BLACK);
        }

        BRImageView thumb = (BRImageView) row.findViewById(R.id.video_wm_thumb);
        thumb.setImageResource(R.drawable.widget_imgplaceholder_lrg);
        if (videoItem.getThumbnail() != null && mOwner instanceof BaseFragment) {
            ((BaseFragment) mOwner).getImage(videoItem.getThumbnail(), thumb,
                    new BRProgressImageRunnable(thumb, new ProgressBar(getContext())));
        }

        // The first row already plays next, and live video has no order to change.
        View up = row.findViewById(R.id.video_wm_up);
        if (position == 0 || mPlayerType == VideoPlayerType.LIVE_VIDEO) {
            up.setVisibility(View.INVISIBLE);
            up.setOnClickListener(null);
        } else {
            up.setVisibility(View.VISIBLE);
            up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOwner != null) {
                        mOwner.updateVideoOrder(videoItem);
                    }
                }
            });
        }
        return row;
    }
}
