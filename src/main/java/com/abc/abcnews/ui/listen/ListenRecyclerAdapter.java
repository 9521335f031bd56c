/*
 * Backs the two-column podcast list. setPodcasts and setCurrentlyPlaying store their data and
 * force a full rebind. getItemViewType picks an overlay layout for the podcast whose ref matches
 * the playing one, and onBindViewHolder pairs each holder with a fresh click listener for its
 * podcast. Every created holder and every bound listener is recorded so that onDestroy can release
 * them.
 */
package com.abc.abcnews.ui.listen;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Podcast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListenRecyclerAdapter extends RecyclerView.Adapter<ListenViewHolder> {


    /**
     * These are the view types; the playing type inflates the layout with an overlay.
     */
    private static final int TYPE_NOT_PLAYING = 0;
    private static final int TYPE_PLAYING = 1;
    /**
     * Holds the listeners currently attached to holders, which onBindViewHolder keeps at one entry
     * per bound holder.
     */
    List<ListenPodcastClickListener> mClickListeners;
    private final Map<ListenViewHolder, ListenPodcastClickListener> mHolderListeners = new HashMap<>();
    List<ListenViewHolder> mViewHolders;
    FragmentManager mFragmentManager;
    List<Podcast> mPodcasts;
    String mCurrentlyPlaying;

    public ListenRecyclerAdapter(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        mClickListeners = new ArrayList<>();
        mViewHolders = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // The count is zero until setPodcasts is called, so no get call runs on a null list.
        return mPodcasts != null ? mPodcasts.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        Podcast thisPodcast = mPodcasts.get(position);

        // A podcast is shown as playing only when its ref equals the value last given to
        // setCurrentlyPlaying.
        if (thisPodcast.getRef().equals(mCurrentlyPlaying)) {
            return TYPE_PLAYING;
        }
        return TYPE_NOT_PLAYING;
    }

    @Override
    public void onBindViewHolder(ListenViewHolder holder, int position) {
        Podcast podcast = mPodcasts.get(position);
        ListenPodcastClickListener clickListener = new ListenPodcastClickListener(mFragmentManager, podcast);
        // The current listener of each holder is kept so that onDestroy can release it.
        ListenPodcastClickListener previous = mHolderListeners.put(holder, clickListener);
        // When a recycled holder is rebound, say from position 0 to position 8, the listener for
        // the first podcast is dropped here and replaced below, so the list does not grow with
        // each scroll.
        if (previous != null) {
            mClickListeners.remove(previous);
        }
        mClickListeners.add(clickListener);

        holder.onBindViewHolder(podcast, clickListener);
    }

    @Override
    public ListenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        switch (viewType) {
            case TYPE_PLAYING:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.podcast_item_view_with_overlay, parent, false);
                break;
            case TYPE_NOT_PLAYING:
            // Any unknown view type falls back to the plain layout.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.podcast_item_view, parent, false);
                break;
        }

        ListenViewHolder holder = new ListenViewHolder(parent.getContext(), view);
        mViewHolders.add(holder);
        return holder;
    }

    public void onDestroy() {
        // release references held by the holders and click listeners
        for(ListenViewHolder holder : mViewHolders) {
            holder.onDestroy();
        }
        for(ListenPodcastClickListener listener: mClickListeners) {
            listener.onDestroy();
        }
        mFragmentManager = null;
    }

    public void setCurrentlyPlaying(String currentlyPlaying) {
        mCurrentlyPlaying = currentlyPlaying;
        // The full refresh makes getItemViewType run again, so the old and new playing items
        // switch layouts.
        notifyDataSetChanged();
    }

    public void setPodcasts(List<Podcast> mPodcasts) {
        this.mPodcasts = mPodcasts;
        notifyDataSetChanged();
    }
}
