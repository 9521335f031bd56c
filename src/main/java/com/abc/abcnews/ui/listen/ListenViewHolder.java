/*
 * Holds one podcast tile. The constructor binds the thumbnail and title views through ButterKnife,
 * and onBindViewHolder fills them for a podcast and attaches the click listener the adapter
 * supplies.
 */
package com.abc.abcnews.ui.listen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Podcast;
import com.squareup.picasso.Picasso;

public class ListenViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.podcast_thumbnail)
    public ImageView mPodcastThumbnail;

    @Bind(R.id.podcast_short_title)
    public TextView mPodcastTitle;

    public View mViewContainer;
    private Context mContext;

    public ListenViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mViewContainer = itemView;
        ButterKnife.bind(this, itemView);
    }

    @SuppressWarnings("deprecation")
    public void onBindViewHolder(Podcast podcast, View.OnClickListener clickListener) {

        // The title is parsed as HTML, so its entities and tags are rendered rather than shown
        // literally.
        mPodcastTitle.setText(Html.fromHtml(podcast.getTitle()));

        // The placeholder shows until the thumbnail has loaded, and Picasso replaces any earlier
        // request on the same ImageView when the holder is recycled.
        Picasso.with(mContext)
                .load(podcast.getThumbnailUrl())
                .placeholder(R.drawable.ic_imageplaceholder_lg)
                .into(mPodcastThumbnail);

        mViewContainer.setOnClickListener(clickListener);
    }

    public void onDestroy() {
        mContext = null;
    }

}
