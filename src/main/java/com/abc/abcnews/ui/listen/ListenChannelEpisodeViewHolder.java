/*
 * Shows one episode row: its title, its description rendered from HTML, and a read-more toggle.
 * The adapter calls the public onBindViewHolder, which passes only PodcastEpisode items on to the
 * private overload. Each bind replaces the single click listener that is set on both the row and
 * the description. onDestroy unbinds the views and releases the listener from the last bind.
 */
package com.abc.abcnews.ui.listen;

import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.models.PodcastChannel;
import com.abc.abcnews.data.models.PodcastDataInterface;
import com.abc.abcnews.data.models.PodcastEpisode;
import com.abc.abcnews.ui.modules.ReadLessCallback;

import java.util.ArrayList;
import java.util.List;

public class ListenChannelEpisodeViewHolder extends ListenChannelViewHolder {

    /**
     * Collapsed line count handed to the read-more layout listener that is registered on each
     * bind.
     */
    public static final int MAX_DESCRIPTION_LINES = 2;

    @Bind(R.id.listen_channel_episode_title) TextView mTitle;
    @Bind(R.id.listen_channel_episode_description) TextView mDescription;
    @Bind(R.id.listen_channel_episode_read_more) TextView mReadMore;

    private View mItemView;
    private FragmentManager mFragmentManager;
    /**
     * Empty until the first bind, and holds exactly one listener after each bind.
     */
    private List<ListenEpisodeClickListener> mClickListeners;
    private PodcastChannel mChannel;

    // Public Methods

    public ListenChannelEpisodeViewHolder(FragmentManager fragmentManager, PodcastChannel channel, View itemView) {
        super(itemView);
        // Binding here fills mTitle, mDescription and mReadMore before any bind call uses them.
        ButterKnife.bind(this, itemView);
        mClickListeners = new ArrayList<>();
        mItemView       = itemView;
        mFragmentManager = fragmentManager;
        mChannel = channel;
    }

    // Private Methods

    private void onBindViewHolder(PodcastEpisode episode, ReadMoreState readMoreState, int listPosition, ReadLessCallback readLessCallback) {
        // Title
        mTitle.setText(episode.getTitle());

        // Description
        mDescription.setText(Html.fromHtml(episode.getDescription()));
        // Create a new click listener for this hold view.
        ListenEpisodeClickListener clickListener = new ListenEpisodeClickListener(mFragmentManager, mChannel, episode);
        // Release the listeners from the previous bind and keep only the current one,
        // so onDestroy can release it.
        for (ListenEpisodeClickListener oldListener : mClickListeners) {
            oldListener.onDestroy();
        }
        mClickListeners.clear();
        mClickListeners.add(clickListener);
        mItemView.setOnClickListener(clickListener);
        // The description gets the same listener as the row, so a tap on either runs the same
        // handler.
        mDescription.setOnClickListener(clickListener);

        // Fix read more
        mDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ReadMoreExpandedRunnable(readMoreState, mDescription, mReadMore, MAX_DESCRIPTION_LINES, false, listPosition, readLessCallback));

        // Read more button
        mReadMore.setText(readMoreState.getIsExpanded() ? R.string.read_less : R.string.read_more);
    }

    /**
     * Items that are not episodes leave the views as they were.
     */
    @Override
    public void onBindViewHolder(PodcastDataInterface item, ReadMoreState readMoreState, int listPosition, ReadLessCallback readLessCallback) {
        if (item instanceof PodcastEpisode) {
            onBindViewHolder((PodcastEpisode) item, readMoreState, listPosition, readLessCallback);
        }
    }

    @Override
    public void onDestroy() {
        // This nulls the three view fields, so the holder cannot be bound again after onDestroy.
        ButterKnife.unbind(this);
        mFragmentManager = null;
        for (ListenEpisodeClickListener clickListener : mClickListeners) {
            clickListener.onDestroy();
        }
    }

}
