/*
 * Shows the first news item of a module as a single headline row: an optional thumbnail with a
 * play overlay for videos, the title, a relative publish time, an optional hashtag label with a
 * bell when its attribute is followed, a kebab and a click handler. onBind stores the module and
 * calls populateHeadlineListView, which switches the layout between its image and text-only forms
 * and then runs the setup helpers. setupHashtag registers one follow/unfollow receiver per holder,
 * and that receiver re-runs the bell check for the hashtag bound most recently.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Video;
import com.abc.abcnews.handlers.FollowUnfollowReceiver;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;

import java.util.List;

public class HeadlineListViewHolder extends BaseKebabViewHolder<RecyclerView.ViewHolder> {

    @Bind(R.id.headline_list_parent_container)
    RelativeLayout container;

    @Bind(R.id.headline_list_image_container)
    RelativeLayout imageContainer;

    @Bind(R.id.headline_list_text_container)
    RelativeLayout textContainer;

    @Bind(R.id.headline_list_image)
    ImageView thumbnailView;

    @Bind(R.id.headline_list_image_overlay)
    ImageView thumbnailIconView;

    @Bind(R.id.headline_list_title)
    TextView titleView;

    @Bind(R.id.headline_list_pub_date)
    TextView publishView;

    @Bind(R.id.headline_list_hashtag_container)
    RelativeLayout hashtagContainer;

    @Bind(R.id.headline_list_hashtag_text)
    TextView hashtagView;

    @Bind(R.id.headline_list_hashtag_icon)
    ImageView hashtagBellIcon;

    /**
     * The last module bound; it is also handed to setCurrentModule.
     */
    protected Module mHeadlineModule;

    /**
     * Created on the first bind that has a hashtag, then reused for every later bind of this
     * holder.
     */
    private FollowUnfollowReceiver mFollowUnfollowReceiver;

    /**
     * The hashtag currently shown; it is null when the row has none, so that receiver updates do
     * nothing.
     */
    private String mHashtagAttribute;

    public HeadlineListViewHolder(Context context, View itemView, List<Module> modules, Section section) {
        super(context, itemView, modules, section);
        mSection = section;

        ButterKnife.bind(this, itemView);
    }

    /**
     * Populate view with data from the given news item.
     */
    private void populateHeadlineListView(NewsItem newsItem) {
        if (newsItem != null) {
            String title = newsItem.getTitle();
            long timestampPublished = newsItem.getPubTimestamp();

            // Text-only form: hide the image, centre the text, place the date below the title and
            // clear ALIGN_PARENT_BOTTOM. Because holders are recycled, this branch must undo the
            // rule that the image branch adds.
            if (StringUtils.isEmptyOrNull(newsItem.getImageUrl())) {
                imageContainer.setVisibility(View.GONE);
                textContainer.setGravity(Gravity.CENTER_VERTICAL);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) publishView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.headline_list_title);
                // Passing 0 as the anchor removes the rule from these layout params.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                publishView.setLayoutParams(layoutParams);
                publishView.setGravity(Gravity.TOP);
            } else {
                imageContainer.setVisibility(View.VISIBLE);
                textContainer.setGravity(Gravity.TOP);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) publishView.getLayoutParams();
                // The single-argument addRule sets the rule to true, pinning the date to the
                // container's bottom next to the image.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                publishView.setLayoutParams(layoutParams);
                publishView.setGravity(Gravity.BOTTOM);

                setupImageThumbnail(thumbnailView, newsItem);

                setupThumbnailOverlayIcon(newsItem);
            }

            // The hashtag strip needs both a custom attribute and a display name; if either is
            // empty, the strip is hidden.
            setupHashtag(newsItem.getCustomAttribute(), newsItem.getDisplayName());
            setupItemText(title, timestampPublished);
            setupKebab(newsItem);
            setupClickListner(newsItem);
            // The container becomes visible only after an item has been populated, so a null item
            // leaves it as it was.
            container.setVisibility(View.VISIBLE);
        }
    }

    private void setupHashtag(final String customAttribute, String displayName) {
        if (StringUtils.isNonEmpty(customAttribute) && StringUtils.isNonEmpty(displayName)) {
            hashtagView.setText(displayName);
            setupHashtagBellIcon(customAttribute);
            hashtagContainer.setVisibility(View.VISIBLE);

            // Updated on each bind, so the single receiver always checks the hashtag this row
            // currently shows.
            mHashtagAttribute = customAttribute;
            // The receiver re-checks the follow state on each update, so the bell follows changes
            // made elsewhere. One receiver is registered per row and follows its current hashtag.
            if (mFollowUnfollowReceiver == null) {
                mFollowUnfollowReceiver = new FollowUnfollowReceiver() {
                    @Override
                    protected void onFollowUnfollowUpdate() {
                        if (mHashtagAttribute != null) {
                            setupHashtagBellIcon(mHashtagAttribute);
                        }
                    }
                };
                NotificationUtils.registerFollowUnfollowReceiver(mContext, mFollowUnfollowReceiver);
            }
        } else {
            mHashtagAttribute = null;
            hashtagContainer.setVisibility(View.GONE);
        }
    }

    private void setupHashtagBellIcon(String customAttribute) {
        // The bell shows only when local storage records the attribute as followed.
        if (NotificationUtils.isFollowingCustomAttributeInLocalStorage(mContext, customAttribute)) {
            hashtagBellIcon.setVisibility(View.VISIBLE);
        } else {
            hashtagBellIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Setup primary and secondary text views.
     */
    private void setupItemText(String title, long timestampPublished) {
        titleView.setText(title);
        publishView.setText(NewsItemUtil.relativeDate(timestampPublished, mContext, false));
    }

    /**
     * Setup the play icon on top of the thumbnail image, if applicable (video items).
     *
     * @param newsItem the collectionItem to check for video status and apply play icon if needed.
     */
    private void setupThumbnailOverlayIcon(final NewsItem newsItem) {
        // The play icon needs both a context and a Video item; any other case hides the overlay,
        // which also resets recycled rows.
        if (mContext != null && newsItem instanceof Video) {
            thumbnailIconView.setImageResource(R.drawable.icon_play_large);
            thumbnailIconView.setVisibility(View.VISIBLE);
        } else {
            thumbnailIconView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBind(Module module) {
        // A module whose item list is empty is still stored as the current module, but the row's
        // views are not updated.
        if (module != null && module.getNewsItems() != null) {
            mHeadlineModule = module;
            setCurrentModule(mHeadlineModule);

            List<NewsItem> collectionItems = mHeadlineModule.getNewsItems();
            if (collectionItems.size() > 0) {
                populateHeadlineListView(collectionItems.get(0));
            }
        }
    }

    /**
     * The thumbnail is passed together with the section and item to the inherited listener
     * factory.
     */
    protected void setupClickListner(NewsItem newsItem) {
        container.setOnClickListener(getClickListener(mSection, newsItem, thumbnailView));
    }
}
