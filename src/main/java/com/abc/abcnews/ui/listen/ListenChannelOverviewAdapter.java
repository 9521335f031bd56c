/*
 * Adapts one podcast channel to a RecyclerView: a details row followed by one row per episode.
 * mListItems and mReadMoreStates are parallel lists that setChannel rebuilds together, so index i
 * of one pairs with index i of the other. Each row's type comes from the item's type and, for an
 * episode, from whether its audio URL equals mCurrentlyPlaying. Every created holder is kept in
 * mViewHolders so onDestroy can release it, and onReadLess scrolls back to a collapsed row.
 */
package com.abc.abcnews.ui.listen;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.data.models.PodcastChannel;
import com.abc.abcnews.data.models.PodcastDataInterface;
import com.abc.abcnews.data.models.PodcastEpisode;
import com.abc.abcnews.ui.modules.ReadLessCallback;

import java.util.ArrayList;
import java.util.List;

public class ListenChannelOverviewAdapter extends RecyclerView.Adapter<ListenChannelViewHolder> implements ReadLessCallback {

    /**
     * Row types returned by getItemViewType and switched on in onCreateViewHolder; UNKNOWN selects
     * the default layout.
     */
    private static final int ITEM_VIEW_TYPE_UNKNOWN             = 0;
    private static final int ITEM_VIEW_TYPE_CHANNEL_DETAILS     = 1;
    private static final int ITEM_VIEW_TYPE_EPISODE             = 2;
    private static final int ITEM_VIEW_TYPE_PLAYING_EPISODE     = 3;

    private FragmentManager mFragmentManager;
    /**
     * After a valid setChannel, index 0 holds the channel and indexes 1 to n hold its episodes.
     */
    List<PodcastDataInterface> mListItems;
    private List<ReadMoreState> mReadMoreStates;
    private PodcastChannel mChannel;
    /**
     * Audio file URL of the playing episode; null until set.
     */
    private String mCurrentlyPlaying;
    /**
     * Gains each holder as it is created, so onDestroy reaches all of them.
     */
    private List<ListenChannelViewHolder> mViewHolders;
    private RecyclerView mRecyclerView;

    // Public Methods

    public ListenChannelOverviewAdapter(FragmentManager fragmentManager, RecyclerView recyclerView) {
        mListItems = new ArrayList<>();
        mReadMoreStates = new ArrayList<>();
        mFragmentManager = fragmentManager;
        mViewHolders = new ArrayList<>();
        mRecyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        PodcastDataInterface item = mListItems.get(position);
        switch (item.getType()) {
            case PODCAST_CHANNEL:
                return ITEM_VIEW_TYPE_CHANNEL_DETAILS;
            case PODCAST_EPISODE:
                // Example: when mCurrentlyPlaying equals an episode's audio URL, that episode's
                // row returns 3 and gets the playing layout, while the other episodes return 2.
                if (mCurrentlyPlaying != null && mCurrentlyPlaying.equals(((PodcastEpisode)item).getAudioFileUrl())) {
                    return ITEM_VIEW_TYPE_PLAYING_EPISODE;
                } else {
                    return ITEM_VIEW_TYPE_EPISODE;
                }
            default:
                return ITEM_VIEW_TYPE_UNKNOWN;
        }
    }

    @Override
    public void onBindViewHolder(ListenChannelViewHolder holder, int position) {
        // getAdapterPosition can be -1 while a layout is pending, and onReadLess ignores negative
        // positions.
        holder.onBindViewHolder(mListItems.get(position), mReadMoreStates.get(position), holder.getAdapterPosition(), this);
    }

    @Override
    public ListenChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListenChannelViewHolder viewHolder;
        // Both episode types share one holder class and differ only in layout.
        switch (viewType) {
            case ITEM_VIEW_TYPE_CHANNEL_DETAILS:
                View channelDetailsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_listen_channel_details_layout, parent, false);
                viewHolder = new ListenChannelDetailsViewHolder(channelDetailsView);
                break;
            case ITEM_VIEW_TYPE_EPISODE:
                View channelEpisodeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_listen_channel_episode_layout, parent, false);
                viewHolder = new ListenChannelEpisodeViewHolder(mFragmentManager, mChannel, channelEpisodeView);
                break;
            case ITEM_VIEW_TYPE_PLAYING_EPISODE:
                View channelPlayingEpisodeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_listen_channel_playing_episode_layout, parent, false);
                viewHolder = new ListenChannelEpisodeViewHolder(mFragmentManager, mChannel, channelPlayingEpisodeView);
                break;
            default:
                View unknownView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_listen_channel_default_layout, parent, false);
                viewHolder = new ListenChannelDefaultViewHolder(unknownView);
                break;
        }
        mViewHolders.add(viewHolder);
        return viewHolder;
    }

    /**
     * Releases every holder this adapter has created.
     */
    public void onDestroy() {
        mFragmentManager = null;
        for (ListenChannelViewHolder viewHolder : mViewHolders) {
            viewHolder.onDestroy();
        }
    }

    @Override
    public void onReadLess(int listPosition) {
        // Skipped for a negative position or when no RecyclerView was given.
        if (listPosition >= 0 && mRecyclerView != null) {
            mRecyclerView.scrollToPosition(listPosition);
        }
    }

    public void setChannel(PodcastChannel newChannel) {
        mListItems.clear();
        mReadMoreStates.clear();
        // A null channel or null episode list leaves the list empty but still notifies, so the old
        // rows are cleared.
        if (newChannel == null || newChannel.getEpisodes() == null) {
            notifyDataSetChanged();
            return;
        }

        // Add channel details
        mListItems.add(newChannel);
        // Holders created after this point capture the new channel.
        mChannel = newChannel;

        // First item is the channel details.
        ReadMoreState readMoreState = new ReadMoreState();
        // One state per row, header included, so three episodes give four items and four states.
        mReadMoreStates.add(readMoreState);

        // Add episodes
        for (PodcastEpisode episode : newChannel.getEpisodes()) {
            mListItems.add(episode);
            readMoreState = new ReadMoreState();
            mReadMoreStates.add(readMoreState);
        }
        notifyDataSetChanged();
    }

    /**
     * A full refresh makes every episode row recompute its type, which moves rows between the
     * plain and playing layouts.
     */
    public void setCurrentlyPlaying(String currentlyPlaying) {
        mCurrentlyPlaying = currentlyPlaying;
        notifyDataSetChanged();
    }

}
