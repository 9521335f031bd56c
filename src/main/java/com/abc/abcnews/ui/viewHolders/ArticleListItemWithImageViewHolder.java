/*
 * Shows an article row with a thumbnail, adding to the text-only row. onBindViewHolder runs the
 * parent binding first, then loads the image, shows at most one overlay icon based on the item
 * type, and pins the timestamp to the bottom of the text block. Items that NewsItem.isVideo
 * accepts get a click handler that marks them read and opens the related-items video playlist. All
 * other items keep the parent's click handling.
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
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.ui.videoPlaylist.VideoPlaylistActivity;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.views.AbcTextView;
import com.squareup.picasso.Picasso;

/**
 * View Holder for any article item that contains an image. Video items open the video playlist
 * when clicked; all other items use the click handling of ArticleListItemTextOnlyViewHolder.
 */
public class ArticleListItemWithImageViewHolder extends ArticleListItemTextOnlyViewHolder {

    @Bind(R.id.base_article_list_item_thumbail_image)
    ImageView savedNewsItemImage;
    @Bind(R.id.base_article_list_item_thumbnail_video_overlay)
    ImageView imageVideoOverlay;
    @Bind(R.id.base_article_list_item_thumbnail_slideshow_overlay)
    ImageView imageSlideshowOverlay;
    @Bind(R.id.base_article_list_item_timestamp)
    AbcTextView timestampView;
    @Bind(R.id.base_article_text_layout)
    RelativeLayout textContainer;

    /**
     * Both keys are compared with equals, so matching is exact and case-sensitive: a type of
     * "Video" shows no overlay.
     */
    private final String VIDEO_NEWS_ITEM_TYPE_KEY = "video";
    private final String SLIDESHOW_NEWS_ITEM_TYPE_KEY = "slideshow";

    public ArticleListItemWithImageViewHolder(View itemView, Section parentSection) {
        super(itemView, parentSection);
        // Fills the @Bind fields through the binder above, which also fills the inherited fields
        // before its own five.
        ButterKnife.bind(this, itemView);
    }

    private void setupListItemOnClick(final Context context, final NewsItem newsItem) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is marked read before the playlist starts, keyed by the same guid that
                // is passed to the activity.
                NewsItemUtil.markArticleAsRead(context, newsItem.getNewsItemGuid());
                VideoPlaylistActivity.startActivity(context,
                        VideoPlaylistActivity.PlaylistType.PLAYLIST_TYPE_RELATED_ITEMS,
                        newsItem.getNewsItemGuid(),
                        null, savedNewsItemImage, 0, null,
                        false,
                        "",
                        false,
                        newsItem);
            }
        };
        // listItemContainer is inherited; setOnClickListener replaces any listener the row held
        // before, so only this one fires.
        this.listItemContainer.setOnClickListener(onClickListener);
    }

    @Override
    public void onBindViewHolder(Context context, NewsItem newsItem, int position) {
        super.onBindViewHolder(context, newsItem, position);

        // fit() waits until savedNewsItemImage is measured and resizes the image to it. centerCrop
        // then fills the view and crops the overflow, and the placeholder shows until the load
        // ends.
        String imagePosterUrl = newsItem.getStoredArticleImageUrl();
        // Load that thumbnail!
        Picasso.with(context)
                .load(imagePosterUrl)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.ic_imageplaceholder_lg)
                .into(savedNewsItemImage);

        String newsItemType = newsItem.getType();
        // Both overlays are set on every call so a recycled row never keeps an old icon. "video"
        // shows only the video overlay and "slideshow" shows only the slideshow overlay. Any other
        // type, or an empty or null one, hides both.
        if (!TextUtils.isEmpty(newsItemType) && (newsItemType.equals(VIDEO_NEWS_ITEM_TYPE_KEY) ||
                newsItemType.equals(SLIDESHOW_NEWS_ITEM_TYPE_KEY))) {
            if (newsItemType.equals(VIDEO_NEWS_ITEM_TYPE_KEY)) {
                imageVideoOverlay.setVisibility(View.VISIBLE);
                imageSlideshowOverlay.setVisibility(View.GONE);
            } else if (newsItemType.equals(SLIDESHOW_NEWS_ITEM_TYPE_KEY)) {
                imageVideoOverlay.setVisibility(View.GONE);
                imageSlideshowOverlay.setVisibility(View.VISIBLE);
            }
        } else {
            imageVideoOverlay.setVisibility(View.GONE);
            imageSlideshowOverlay.setVisibility(View.GONE);
        }

        // Set the text container's gravity to TOP
        this.textContainer.setGravity(Gravity.TOP);
        // The cast requires timestampView's parent to be a RelativeLayout; with any other parent
        // it throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.timestampView.getLayoutParams();
        // Align the timestampView to the bottom of its parent
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // setLayoutParams hands the edited rules back to the view, so it is laid out again with
        // them.
        this.timestampView.setLayoutParams(params);

        if (this.timestampView != null) {
            // Align the timestamp text to the bottom of the view
            this.timestampView.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void setListItemOnClickListener(Context context, NewsItem newsItem) {
        // The choice is made again on each call, and NewsItem.isVideo alone decides it, not the
        // type string used for the overlays.
        if (NewsItem.isVideo(newsItem)) {
            setupListItemOnClick(context, newsItem);
        } else {
            super.setListItemOnClickListener(context, newsItem);
        }
    }
}
