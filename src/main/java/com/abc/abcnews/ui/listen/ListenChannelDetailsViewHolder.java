/*
 * Shows one podcast channel's header: thumbnail, title, episode count and a description with a
 * read-more toggle. Views come from ButterKnife binding in the constructor. The public bind entry
 * casts the generic model to PodcastChannel and passes it to a private overload that fills the
 * views. The description's expand state, position and callback go to a layout listener.
 */
package com.abc.abcnews.ui.listen;

import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.models.PodcastChannel;
import com.abc.abcnews.data.models.PodcastDataInterface;
import com.abc.abcnews.ui.modules.ReadLessCallback;
import com.squareup.picasso.Picasso;

public class ListenChannelDetailsViewHolder extends ListenChannelViewHolder {

    /**
     * Line limit passed to the read-more listener for the collapsed description.
     */
    public static final int MAX_DESCRIPTION_LINES = 3;

    @Bind(R.id.listen_channel_details_thumbnail) public ImageView mThumbnail;
    @Bind(R.id.listen_channel_details_title) public TextView mTitle;
    @Bind(R.id.listen_channel_details_episode_count) public TextView mEpisodeCount;
    @Bind(R.id.listen_channel_details_description) public TextView mDescription;
    @Bind(R.id.listen_channel_details_read_more) public TextView mReadMore;
    private View mItemView;

    public ListenChannelDetailsViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        mItemView = itemView;
    }

    private void onBindViewHolder(PodcastChannel podcastChannel, ReadMoreState readMoreState, int position, ReadLessCallback readLessCallback) {
        // Picasso shows the placeholder drawable until the thumbnail at the channel URL has
        // loaded.
        Picasso.with(mItemView.getContext()).load(podcastChannel.getThumbnailUrl()).placeholder(R.drawable.ic_imageplaceholder_lg).into(mThumbnail);
        mTitle.setText(Html.fromHtml(podcastChannel.getTitle()));
        // For example, 12 episodes gives "12 " followed by the listen_episodes string.
        mEpisodeCount.setText(podcastChannel.getEpisodeCount() + " " + mItemView.getContext().getString(R.string.listen_episodes));
        mDescription.setText(podcastChannel.getDescription());
        ViewTreeObserver viewTreeObserver = mDescription.getViewTreeObserver();
        // Registered on the view tree, so it runs after layout, once the description's lines can
        // be measured.
        viewTreeObserver.addOnGlobalLayoutListener(new ReadMoreExpandedRunnable(readMoreState, mDescription, mReadMore, MAX_DESCRIPTION_LINES, true, position, readLessCallback));
    }

    @Override
    public void onBindViewHolder(PodcastDataInterface viewModel, ReadMoreState readMoreState, int position, ReadLessCallback readLessCallback) {
        // The model must be a PodcastChannel; any other PodcastDataInterface makes this cast throw
        // ClassCastException.
        onBindViewHolder((PodcastChannel) viewModel, readMoreState, position, readLessCallback);
    }

    @Override
    public void onDestroy() {
        // Releases the views that ButterKnife bound in the constructor.
        ButterKnife.unbind(this);
    }
}
