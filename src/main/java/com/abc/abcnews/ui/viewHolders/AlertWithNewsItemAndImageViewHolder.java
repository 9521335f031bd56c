/*
 * Shows an alert row that has a thumbnail. On bind it runs the parent binding, loads the alert's
 * thumbnail with Picasso into the image view, and picks a video overlay, a slideshow overlay or
 * neither from the alert's type string. When a type is present it also pins the timestamp to the
 * bottom of its parent. setListItemOnClickListener sends taps on alerts whose news item is a video
 * to the video playlist screen, passing the thumbnail view along, and leaves other alerts to the
 * parent's handler. onDestroy unbinds the ButterKnife views.
 */
package com.abc.abcnews.ui.viewHolders;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.ui.myAlerts.AlertsListItemWrapperInterface;
import com.abc.abcnews.ui.myAlerts.ViewHolderListItemDataChangeListener;
import com.abc.abcnews.ui.videoPlaylist.VideoPlaylistActivity;
import com.abc.abcnews.views.AbcTextView;
import com.squareup.picasso.Picasso;

public class AlertWithNewsItemAndImageViewHolder extends AlertTextOnlyWithNewsItemViewHolder {

    /**
     * These keys are compared with equals in onBindViewHolder, so the match is exact and
     * case-sensitive: "Video" falls to the branch that hides both overlays.
     */
    private final String VIDEO_NEWS_ITEM_TYPE_KEY = "video";
    private final String SLIDESHOW_NEWS_ITEM_TYPE_KEY = "slideshow";

    @Bind(R.id.base_article_list_item_thumbail_image)
    ImageView alertItemImage;

    @Bind(R.id.base_article_list_item_thumbnail_video_overlay)
    ImageView imageVideoOverlay;

    @Bind(R.id.base_article_list_item_thumbnail_slideshow_overlay)
    ImageView imageSlideshowOverlay;

    @Bind(R.id.base_article_list_item_timestamp)
    AbcTextView timestampView;

    /**
     * ButterKnife.bind uses the generated binder for this runtime class, which chains to the
     * parent binder, so both the inherited and the subclass view fields are filled.
     */
    public AlertWithNewsItemAndImageViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    /**
     * The listener captures the context and news item at setup time. The playlist opens as related
     * items of the item's guid, with the thumbnail view passed along and the other arguments fixed
     * to null, zero, false or empty.
     */
    private void setupListItemOnClick(final Context context, final NewsItem newsItem) {
        listItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VideoPlaylistActivity.startActivity(context, VideoPlaylistActivity.PlaylistType.PLAYLIST_TYPE_RELATED_ITEMS,
                        newsItem.getNewsItemGuid(), null, alertItemImage, 0,
                        null, false, "", false, newsItem);
            }
        });
    }

    @Override
    public void onBindViewHolder(Context context, AlertsListItemWrapperInterface alert,
                                 ViewHolderListItemDataChangeListener viewHolderListItemDataChangeListener) {
        super.onBindViewHolder(context, alert, viewHolderListItemDataChangeListener);

        String thumbnailUrl = alert.getThumbnailUrl();

        // Picasso loads asynchronously and shows the placeholder until the image arrives; fit with
        // centerCrop scales the image to the view's measured size and crops the overflow.
        Picasso.with(context)
                .load(thumbnailUrl)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.ic_imageplaceholder_lg)
                .into(alertItemImage);

        String newsItemType = alert.getType();
        // A null or empty type hides both overlays. A type other than "video" or "slideshow"
        // also hides both overlays.
        if (newsItemType != null && !TextUtils.isEmpty(newsItemType)) {
            if (newsItemType.equals(VIDEO_NEWS_ITEM_TYPE_KEY)) {
                imageVideoOverlay.setVisibility(View.VISIBLE);
                imageSlideshowOverlay.setVisibility(View.GONE);
            } else if (newsItemType.equals(SLIDESHOW_NEWS_ITEM_TYPE_KEY)) {
                imageVideoOverlay.setVisibility(View.GONE);
                imageSlideshowOverlay.setVisibility(View.VISIBLE);
            } else {
                imageVideoOverlay.setVisibility(View.GONE);
                imageSlideshowOverlay.setVisibility(View.GONE);
            }

            // The timestamp gets ALIGN_PARENT_BOTTOM and bottom gravity only when a type is
            // present, and the cast requires its layout params to be RelativeLayout params.
            // Nothing here removes the rule, so it stays on a recycled view for later binds.
            if(timestampView != null){
                RelativeLayout.LayoutParams timestampViewLayoutParams  =(RelativeLayout.LayoutParams) timestampView.getLayoutParams();
                timestampViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                timestampView.setLayoutParams(timestampViewLayoutParams);
                timestampView.setGravity(Gravity.BOTTOM);
            }
        } else {
            imageVideoOverlay.setVisibility(View.GONE);
            imageSlideshowOverlay.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        // The generated unbind for this class also calls the parent's unbind, so both sets of
        // fields are cleared.
        ButterKnife.unbind(this);
    }

    @Override
    public void setListItemOnClickListener(Context context, AlertsListItemWrapperInterface alert) {
        // The news item is read only after hasAssociatedNewsItem confirms there is one, and only
        // video items take the playlist route. For example, an alert whose item is an article
        // falls through to the parent's handler.
        if (alert.hasAssociatedNewsItem() && NewsItem.isVideo(alert.getNewsItem())) {
            NewsItem newsItem = alert.getNewsItem();
            setupListItemOnClick(context, newsItem);
        } else {
            super.setListItemOnClickListener(context, alert);
        }
    }
}
