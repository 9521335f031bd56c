/*
 * Fills the save, follow and hashtag bar, and the video or slideshow icon, for one news item in a
 * show or original row. setupSaveAndFollow shows the follow bar only when the item has a custom
 * attribute, and wires the follow and hashtag buttons to it. It then sets up the save button.
 * setupIcon is called separately to pick the media badge. Button images come from stored saved and
 * followed state, and click handlers change that state through utility classes before redrawing
 * the image.
 */
package com.abc.abcnews.ui.originalsAndShows.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.data.table.Video;
import com.abc.abcnews.ui.hashtag.HashtagTopicActivity;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;

public class CommonShowOriginalViewHolder extends RecyclerView.ViewHolder {

    protected Context mContext;

    @Bind(R.id.show_playback_icon_overlay)
    TextView showPlaybackIcon;

    @Bind(R.id.show_slideshow_icon_overlay)
    ImageView showSlideshowIcon;

    @Bind(R.id.save_follow_bar_hashtag_button)
    TextView hashtagButton;

    @Bind(R.id.save_follow_bar_follow_button)
    ImageView followButton;

    @Bind(R.id.save_follow_bar_save_button)
    ImageView saveButton;

    @Bind(R.id.save_follow_bar_follow_container)
    LinearLayout followContainer;

    /**
     * Package-private. View fields are bound here, so the setup methods can use them right after
     * construction.
     */
    CommonShowOriginalViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        ButterKnife.bind(this, itemView);
    }

    /**
     * A null item leaves the bar and the save button untouched.
     */
    void setupSaveAndFollow(NewsItem newsItem) {
        if (newsItem != null) {
            // Setup hashtag bar
            setupFollowHashtagBar(newsItem);

            // Setup save button
            setupSaveButton(newsItem);
        }
    }

    /**
     * Static, so the context and button are passed in. After NewsItemUtil changes the saved state,
     * the image is re-read from stored state rather than flipped locally, so it matches what was
     * saved.
     */
    private static void onSaveClicked(Context context, NewsItem newsItem, ImageView saveButton) {
        // Update the saved state of this article
        NewsItemUtil.onSavedNewsItemClicked(context, newsItem);

        // Update the save button's image
        updateSaveButtonImage(context, newsItem, saveButton);
    }

    /**
     * Opens the hashtag topic screen only when a context exists and the item has a non-empty
     * custom attribute. The display name is passed along with the attribute.
     */
    private void onHashtagClicked(NewsItem newsItem) {
        if (mContext != null && newsItem != null && StringUtils.isNonEmpty(newsItem.getCustomAttribute())) {
            HashtagTopicActivity.openHashTagTopicActivity(
                    mContext,
                    newsItem.getCustomAttribute(),
                    newsItem.getDisplayName());
        }
    }

    private void setupSaveButton(final NewsItem newsItem) {
        if (saveButton != null) {
            // Update the button's image
            updateSaveButtonImage(mContext, newsItem, saveButton);

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSaveClicked(mContext, newsItem, saveButton);
                }
            });

            // The save button is made visible on each setup, whatever its earlier visibility.
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a custom attribute there is nothing to follow or open, so the whole container is
     * hidden.
     */
    private void setupFollowHashtagBar(NewsItem newsItem) {
        if (hasCustomAttribute(newsItem)) {
            followContainer.setVisibility(View.VISIBLE);
            setupFollowButton(newsItem, followButton);
            setupHashtagButton(newsItem, hashtagButton);
        } else {
            followContainer.setVisibility(View.GONE);
        }
    }

    private void updateFollowButtonImage(NewsItem newsItem, ImageView followButton) {
        // Picks the followed or follow icon from locally stored follow state for the item's custom
        // attribute.
        if (NotificationUtils.isFollowingCustomAttributeInLocalStorage(mContext, newsItem.getCustomAttribute())) {
            followButton.setImageResource(R.drawable.video_icon_followed);
        } else {
            followButton.setImageResource(R.drawable.video_icon_follow);
        }
    }

    private static void updateSaveButtonImage(Context context, NewsItem newsItem, ImageView saveButton) {
        // Saved state is looked up by the item's long GUID.
        if (NewsItemUtil.isSaved(context, newsItem.getGuidLong())) {
            saveButton.setImageResource(R.drawable.video_icon_saved);
        } else {
            saveButton.setImageResource(R.drawable.video_icon_save);
        }
    }

    private boolean hasCustomAttribute(NewsItem newsItem) {
        return (newsItem != null && !StringUtils.isEmptyOrNull(newsItem.getCustomAttribute()));
    }

    private void setupFollowButton(final NewsItem newsItem, final ImageView followButton) {
        if (followButton != null) {
            updateFollowButtonImage(newsItem, followButton);

            // After NotificationUtils handles the subscription, the icon is redrawn from local
            // storage, so it shows the stored result.
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationUtils.onNotificationSubscription(mContext, newsItem);
                    updateFollowButtonImage(newsItem, followButton);
                }
            });
        }
    }

    private void setupHashtagButton(final NewsItem newsItem, TextView hashtagButton) {
        // The text and the listener are set only when the item has a non-empty display name.
        if (hashtagButton != null && StringUtils.isNonEmpty(newsItem.getDisplayName())) {
            hashtagButton.setText(newsItem.getDisplayName());
            hashtagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onHashtagClicked(newsItem);
                }
            });
        }
    }

    /**
     * Both icons are hidden first because holders are reused across rows. A Video then shows its
     * formatted duration, and a Slideshow shows the slideshow badge. Other items show neither.
     */
    void setupIcon(NewsItem newsItem) {
        // Reset the Icons
        showPlaybackIcon.setVisibility(View.GONE);
        showSlideshowIcon.setVisibility(View.GONE);

        if (newsItem instanceof Video) {
            showPlaybackIcon.setVisibility(View.VISIBLE);
            // Show the video's formatted duration
            showPlaybackIcon.setText(AbcNewsUtil.getFormattedVideoDuration(newsItem.getDuration()));
        } else if (newsItem instanceof Slideshow) {
            showSlideshowIcon.setVisibility(View.VISIBLE);
            showSlideshowIcon.setImageResource(R.drawable.icon_module_slideshow);
        }
    }
}
