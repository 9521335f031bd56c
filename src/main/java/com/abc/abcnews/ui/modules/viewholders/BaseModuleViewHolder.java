package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.table.Image;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Video;
import com.abc.abcnews.handlers.FollowUnfollowReceiver;
import com.abc.abcnews.handlers.SaveUnsaveReceiver;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.ui.NewsItemPagerActivity;
import com.abc.abcnews.ui.WebViewActivity;
import com.abc.abcnews.ui.hashtag.HashtagTopicActivity;
import com.abc.abcnews.ui.videoPlaylist.VideoPlaylistActivity;
import com.abc.abcnews.ui.viewHolders.BaseInlineVideoViewHolder;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for module view holders. It holds the context, section and module list, and builds the
 * click listeners that open an item in the pager, the web view or the video playlist.
 */
public abstract class BaseModuleViewHolder<T> extends BaseInlineVideoViewHolder {

    protected Context mContext;
    protected Section mSection;

    /**
     * This list is reused. It is rebuilt on every default click and passed as an ArrayList extra,
     * so it must stay an ArrayList.
     */
    protected List<Long> mGuidList = new ArrayList<>();

    /**
     * List of Modules
     */
    protected List<Module> mModulesList;

    /**
     * Only used for getting module displayname for VideoPlaylistActivity
     */
    private Module mCurrentModule;

    /**
     * The receivers registered by the last bind, so the next bind can unregister them.
     */
    private FollowUnfollowReceiver mFollowUnfollowReceiver;
    private SaveUnsaveReceiver mSaveUnsaveReceiver;

    /**
     * Subclasses bind one module's content here.
     */
    public abstract void onBind(Module module);

    public BaseModuleViewHolder(Context context, View view, List<Module> modulesList, Section section) {
        super(view);

        mContext = context;
        mModulesList = modulesList;
        mSection = section;
    }

    protected static boolean isVideo(NewsItem newsItem) {
        // newsItem must be non-null. Video instances and live videos both count as video.
        if (newsItem instanceof Video || newsItem.isLiveVideo()) {
            return true;
        }
        return false;
    }

    protected static boolean isVideoSection(Section section) {
        // section and its ref must be non-null. Only these two refs count as video sections.
        if (section.getRef().equals("videofeatureURL") || section.getRef().equals("videosectionsURL")) {
            return true;
        }
        return false;
    }

    private static void onHashtagClicked(Context context, NewsItem newsItem) {
        if (context != null && newsItem != null && StringUtils.isNonEmpty(newsItem.getCustomAttribute())) {
            HashtagTopicActivity.openHashTagTopicActivity(context, newsItem.getCustomAttribute(), newsItem.getDisplayName());
        }
    }

    private static void onSaveClicked(Context context, NewsItem newsItem, ImageView saveButton) {
        NewsItemUtil.onSavedNewsItemClicked(context, newsItem);
        updateSaveButtonImage(context, newsItem, saveButton);
    }

    private static void updateFollowButtonImage(Context context, NewsItem newsItem, ImageView followButton) {
        // If not following the custom attribute
        if (!NotificationUtils.isFollowingCustomAttributeInLocalStorage(context, newsItem.getCustomAttribute())) {
            // Regular Follow Button Icon
            followButton.setImageResource(R.drawable.video_icon_follow);
        }

        // If following the custom attribute
        else {
            // Followed Button Icon
            followButton.setImageResource(R.drawable.video_icon_followed);
        }
    }

    private static void updateSaveButtonImage(Context context, NewsItem newsItem, ImageView saveButton) {
        // If the article is not saved
        if (!NewsItemUtil.isSaved(context, newsItem.getGuidLong())) {
            // Save Icon
            saveButton.setImageResource(R.drawable.video_icon_save);
        }

        // If the article is saved
        else {
            // Saved Icon
            saveButton.setImageResource(R.drawable.video_icon_saved);
        }
    }

    protected View.OnClickListener getClickListener(final Section section, final NewsItem newsItem, final View transitionView) {
        // newsItem must be non-null here, because isVideo dereferences it.
        if (isVideo(newsItem)) {
            return getVideoSectionClickListener(section, newsItem, transitionView);
        } else {
            return getDefaultItemOnClickListener(section, newsItem);
        }
    }

    protected View.OnClickListener getDefaultItemOnClickListener(final Section section, final NewsItem newsItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext == null) {
                    return;
                }
                // "embedded" is matched regardless of case, and a null type falls through to the
                // pager. The pager gets the guids of every item in every module, so paging follows
                // module order.
                if ("embedded".equalsIgnoreCase(newsItem.type)) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("UrlFromLinkClick", newsItem.newsItemLink);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, NewsItemPagerActivity.class);
                    if (section != null) {
                        intent.putExtra("extraSection", section);
                    }
                    if (newsItem != null) {
                        intent.putExtra("extraNewsItemGuid", newsItem.getNewsItemGuid());
                    }
                    // The guid list is rebuilt when the item is clicked, not when it is bound, so
                    // it reflects any list set later through updateModuleList.
                    generateGuidList(mModulesList);
                    intent.putExtra("extraGuidList", (ArrayList<Long>) mGuidList);
                    if (mContext != null) {
                        mContext.startActivity(intent);
                    }
                }
            }
        };
    }

    /**
     * Once the context is cleared, listeners that check mContext do nothing.
     */
    public void onDestroy() {
        mContext = null;
    }

    /**
     * Flattens all item guids in module order, keeping duplicates. For example, modules with 2 and
     * 3 items give 5 guids. A null list leaves the previous contents unchanged.
     */
    public void generateGuidList(List<Module> modulesList) {
        // Check for valid data
        if (modulesList != null && mGuidList != null) {
            // Clear the list
            mGuidList.clear();

            // Get the guid list from the module and add it
            for (Module module : modulesList) {
                for (NewsItem newsItem : module.getNewsItems()) {
                    mGuidList.add(newsItem.getGuidLong());
                }
            }
        }
    }

    /**
     * Returns PLAYLIST_TYPE_VIDEO_ITEMS for a video section and PLAYLIST_TYPE_RELATED_ITEMS for any other section.
     */
    public int getPlaylistType(Section section) {
        // If the section is a Video Section
        if (isVideoSection(section)) {
            return VideoPlaylistActivity.PlaylistType.PLAYLIST_TYPE_VIDEO_ITEMS;
        }

        // Else - An Article Section is the default
        return VideoPlaylistActivity.PlaylistType.PLAYLIST_TYPE_RELATED_ITEMS;
    }

    protected View.OnClickListener getVideoSectionClickListener(final Section section, final NewsItem newsItem, final View transitionView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCurrentModule must have been set through setCurrentModule before this listener
                // fires, because its display name is read here.
                VideoPlaylistActivity.startActivity(mContext, getPlaylistType(section), newsItem.getNewsItemGuid(), section, transitionView, -1, null, false, mCurrentModule.getDisplayName(), false, newsItem);
            }
        };
    }

    protected boolean hasCustomAttribute(NewsItem newsItem) {
        // Only a non-null, non-empty custom attribute counts.
        if (!StringUtils.isEmptyOrNull(newsItem.getCustomAttribute())) {
            return true;
        }
        return false;
    }

    /**
     * Set the current Module so activities can get its components
     *
     * @param module the current module
     */
    protected void setCurrentModule(Module module) {
        mCurrentModule = module;
    }

    /**
     * Will perform the logic for Save, Follow, and Hashtag buttons in this case
     *
     * @param context  of the current view
     * @param holder   for the item
     * @param newsItem for the item
     */
    protected void setupFollowSaveBar(final Context context, RecyclerView.ViewHolder holder, final NewsItem newsItem) {
        setupFollowSaveBar(context, holder.itemView, newsItem);
    }

    /**
     * Will perform the logic for Save, Follow, and Hashtag buttons in this case
     *
     * @param context  of the current view
     * @param view     for the item
     * @param newsItem for the item
     */
    protected void setupFollowSaveBar(final Context context, View view, final NewsItem newsItem) {
        // A missing context, view or item leaves the bar untouched.
        if (context == null || view == null || newsItem == null) {
            return;
        }

        LinearLayout followContainer = (LinearLayout) view.findViewById(R.id.save_follow_bar_follow_container);
        final ImageView saveButton = (ImageView) view.findViewById(R.id.save_follow_bar_save_button);
        final ImageView followButton = (ImageView) view.findViewById(R.id.save_follow_bar_follow_button);
        final TextView hashtagButton = (TextView) view.findViewById(R.id.save_follow_bar_hashtag_button);

        //  Setup the save Button
        setupSaveButton(context, newsItem, saveButton);

        // Setup the follow section
        setupFollowSection(context, newsItem, followContainer, followButton, hashtagButton);
    }

    /**
     * Setup an image view with a thumbnail and use Picasso to load it in the image
     *
     * @param imageView to be used
     * @param newsItem  to load the image from
     */
    protected void setupImageThumbnail(ImageView imageView, NewsItem newsItem) {
        if (newsItem == null || imageView == null) {
            return;
        }

        // Get the thumbnail Image Url
        String imageUrl = newsItem.getImageUrl(Image.ImageType.THUMBNAIL);

        // If there's no thumbnail image, set a default image
        if (StringUtils.isEmptyOrNull(imageUrl)) {
            Picasso.with(imageView.getContext()).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.widget_imgplaceholder_lrg);
            // FIT_XY applies only to the default image. The Picasso path below does not reset the
            // scale type, so a reused view keeps whatever was set last.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // Otherwise the image Url retrieved is not empty
        else {
            // Load the thumbnail image using Picasso
            Picasso.with(mContext).load(imageUrl).placeholder(R.drawable.ic_imageplaceholder_lg).into(imageView);
        }
    }

    private void setupFollowButton(final Context context, final NewsItem newsItem, final ImageView followButton) {
        if (followButton != null) {
            updateFollowButtonImage(context, newsItem, followButton);

            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationUtils.onNotificationSubscription(context, newsItem);
                    updateFollowButtonImage(context, newsItem, followButton);
                }
            });

            // Setup a follow/unfollow receiver in place of the one from the previous bind
            NotificationUtils.unregisterReceiver(mContext, mFollowUnfollowReceiver);
            mFollowUnfollowReceiver = new FollowUnfollowReceiver() {
                @Override
                protected void onFollowUnfollowUpdate() {
                    updateFollowButtonImage(context, newsItem, followButton);
                }
            };
            NotificationUtils.registerFollowUnfollowReceiver(mContext, mFollowUnfollowReceiver);
        }
    }

    private void setupFollowSection(Context context, NewsItem newsItem, LinearLayout followContainer, ImageView followButton, TextView hashtagButton) {
        if (!hasCustomAttribute(newsItem)) {
            // INVISIBLE keeps the container's space, so the bar layout does not shift between
            // items with and without an attribute. Listeners from an earlier bind stay on the
            // hidden views.
            followContainer.setVisibility(View.INVISIBLE);
        } else {
            followContainer.setVisibility(View.VISIBLE);
            // Setup Follow Button
            setupFollowButton(context, newsItem, followButton);

            // Setup hashtag text button
            setupHashtagButton(context, newsItem, hashtagButton);
        }
    }

    private void setupHashtagButton(final Context context, final NewsItem newsItem, TextView hashtagButton) {
        // The hashtag button is skipped when the display name is empty, leaving its old text and
        // listener.
        if (hashtagButton != null && StringUtils.isNonEmpty(newsItem.getDisplayName())) {
            hashtagButton.setText(newsItem.getDisplayName());

            // Set hashtag on click listener
            hashtagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHashtagClicked(context, newsItem);
                }
            });
        }
    }

    private void setupSaveButton(final Context context, final NewsItem newsItem, final ImageView saveButton) {
        if (saveButton != null) {
            updateSaveButtonImage(context, newsItem, saveButton);

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSaveClicked(context, newsItem, saveButton);
                }
            });

            // Setup a save/unsave receiver in place of the one from the previous bind
            NotificationUtils.unregisterReceiver(context, mSaveUnsaveReceiver);
            mSaveUnsaveReceiver = new SaveUnsaveReceiver() {
                @Override
                protected void onSaveUnsaveUpdate() {
                    updateSaveButtonImage(context, newsItem, saveButton);
                }
            };
            NotificationUtils.registerSaveUnsaveReceiver(context, mSaveUnsaveReceiver);
        }
    }

    public void updateModuleList(List<Module> moduleList) {
        // Replaces the list, and the next default click builds its guid list from it.
        mModulesList = moduleList;
    }

}
