/*
 * Shows one hashtag-topic row: title, hashtag, relative publication date, an optional thumbnail
 * with a play or slideshow overlay, and a bell icon for follow state. onBindView runs these setup
 * steps in order and then wires the clicks. Tapping the row opens NewsItemActivity for the item's
 * guid. The kebab button first fetches the full NewsItem asynchronously and then shows a save
 * menu. Each bind also replaces the follow receiver so the bell stays current. Where the date view
 * sits depends on whether a thumbnail is shown.
 */
package com.abc.abcnews.ui.viewHolders;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.network.ReturnNewsItemCallback;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.handlers.FollowUnfollowReceiver;
import com.abc.abcnews.model.HashtagTopicItem;
import com.abc.abcnews.ui.NewsItemActivity;
import com.abc.abcnews.util.KebabMenuUtils;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.abc.abcnews.views.AbcTextView;
import com.squareup.picasso.Picasso;

public class HashtagTopicItemViewHolder extends RecyclerView.ViewHolder {


    /**
     * These private final fields have constant initializers, which makes them constant variables;
     * that is what lets setupImageThumbnail use them as switch case labels.
     */
    private final String VIDEO_NEWS_ITEM_TYPE_KEY = "video";
    private final String SLIDESHOW_NEWS_ITEM_TYPE_KEY = "slideshow";
    private final String STORY_NEWS_ITEM_TYPE_KEY = "story";

    @Bind(R.id.headline_list_title)
    AbcTextView headlineView;
    @Bind(R.id.headline_list_hashtag_text)
    AbcTextView hashtagTextView;
    @Bind(R.id.headline_list_pub_date)
    AbcTextView publicationDateView;
    @Bind(R.id.headline_list_hashtag_icon)
    ImageView isFollowingBellIcon;
    @Bind(R.id.headline_list_parent_container)
    RelativeLayout listItemContainer;
    @Bind(R.id.module_kebab_menu_main_icon)
    ImageButton kebabMenuButton;
    @Bind(R.id.headline_list_image_container)
    RelativeLayout imageContainer;
    @Bind(R.id.headline_list_image)
    ImageView itemImageView;
    @Bind(R.id.headline_list_image_overlay)
    ImageView imageIconOverlay;

    /**
     * Holds the result of the latest kebab fetch and is overwritten on each tap, with null too if
     * the fetch returns none.
     */
    private NewsItem mNewsItem;
    /**
     * True from the moment the kebab popup is shown until its dismiss listener runs.
     */
    private boolean mIsPopupWindowShowing;
    /**
     * The receiver registered by the latest bind; the next bind unregisters it before creating its
     * own.
     */
    private FollowUnfollowReceiver mFollowUnfollowReceiver;

    public HashtagTopicItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    private void setupTitle(HashtagTopicItem hashtagTopicItem) {


        //set topic title from a hashtagTopicItem title field
        String hastagTopicTitle = hashtagTopicItem.getTitle();
        // An empty title clears whatever text the recycled row held before.
        if (!TextUtils.isEmpty(hastagTopicTitle)) {
            headlineView.setText(hastagTopicTitle);
        } else {
            headlineView.setText("");
        }
    }

    private void setupHashtag(String hashtagText) {
        // Only a non-empty hashtagText is set; an empty or null one leaves the text the view
        // already holds.
        if (!TextUtils.isEmpty(hashtagText)) {
            hashtagTextView.setText(hashtagText);
        }
    }

    private void setupPubDate(Context context, HashtagTopicItem hashtagTopicItem) {
        String pubDate = hashtagTopicItem.getPubDate();

        if (!TextUtils.isEmpty(pubDate)) {
            // pubDate is parsed as a long for NewsItemUtil.relativeDate. A non-numeric string
            // makes Long.parseLong throw NumberFormatException, and an empty one leaves the
            // previous text in place.
            publicationDateView.setText(NewsItemUtil.relativeDate(Long.parseLong(pubDate), context, false));
        }
    }

    /**
     * The receiver keeps this bind's context and hashtag, and refreshes the bell icon whenever
     * follow state changes. It takes the place of the one from the previous bind.
     */
    private void registerFollowReceiver(final Context context, final String hashtag) {

        NotificationUtils.unregisterReceiver(context, mFollowUnfollowReceiver);
        mFollowUnfollowReceiver = new FollowUnfollowReceiver() {
            @Override
            protected void onFollowUnfollowUpdate() {

                // Each time the update fires, the bell is recomputed from the context and hashtag
                // captured when this receiver was made.
                NotificationUtils.setBellIconVisibility(context, isFollowingBellIcon, hashtag);
            }
        };
        NotificationUtils.registerFollowUnfollowReceiver(context, mFollowUnfollowReceiver);
    }

    private void setupImageThumbnail(Context context, HashtagTopicItem hashtagTopicItem) {
        String posterUrl = hashtagTopicItem.getImageUrl();
        // With a thumbnail URL, the date is pinned to the bottom of the row. Without one, the
        // image container is hidden and the date moves under the title.
        if (!StringUtils.isEmptyOrNull(posterUrl)) {
            imageContainer.setVisibility(View.VISIBLE);
            loadImageThumbnail(context, posterUrl);

            String newsItemType = hashtagTopicItem.getType();

            // A switch on a null String throws NullPointerException, so null is handled first by
            // hiding the overlay. "video" and "slideshow" set their icon and show it; any other
            // type, "story" included, hides it.
            if (newsItemType != null) {
                switch (newsItemType) {
                    case VIDEO_NEWS_ITEM_TYPE_KEY:
                        imageIconOverlay.setImageResource(R.drawable.icon_play_large);
                        imageIconOverlay.setVisibility(View.VISIBLE);
                        break;
                    case SLIDESHOW_NEWS_ITEM_TYPE_KEY:
                        imageIconOverlay.setImageResource(R.drawable.icon_slideshow_article);
                        imageIconOverlay.setVisibility(View.VISIBLE);
                        break;
                    default:
                        imageIconOverlay.setVisibility(View.GONE);
                        break;
                }
            } else {
                imageIconOverlay.setVisibility(View.GONE);
            }

            // Both branches assume the date view's parent is a RelativeLayout; with any other
            // parent this cast throws ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.publicationDateView.getLayoutParams();
            // Align the publication date view to the bottom of its parent
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.publicationDateView.setLayoutParams(params);

            // Align the publication date text to the bottom of the view
            this.publicationDateView.setGravity(Gravity.BOTTOM);
        } else {
            imageContainer.setVisibility(View.GONE);

            // Align the publication date text to the top
            this.publicationDateView.setGravity(Gravity.TOP);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.publicationDateView.getLayoutParams();
            // Place the publication date view below the title headline
            params.addRule(RelativeLayout.BELOW, R.id.headline_list_title);
            // Remove the rule which aligns the publication date view to the bottom
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            // The rules are edited in place on the existing params, so they carry over to later
            // binds of this row until another bind changes them.
            this.publicationDateView.setLayoutParams(params);
        }
    }

    private void loadImageThumbnail(Context context, String posterUrl) {
        // A non-empty URL is loaded as it is, without fit or crop, behind a placeholder. An empty
        // one cancels any pending Picasso load on the view so it cannot land later, then shows the
        // large placeholder stretched with FIT_XY.
        if (!StringUtils.isEmptyOrNull(posterUrl)) {
            Picasso.with(context)
                    .load(posterUrl)
                    .placeholder(R.drawable.ic_imageplaceholder_lg)
                    .into(itemImageView);
        } else {
            Picasso.with(context).cancelRequest(itemImageView);
            itemImageView.setImageResource(R.drawable.widget_imgplaceholder_lrg);
            itemImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    private void setupItemOnClick(final Context context, final int newsItemGuid) {
        listItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A guid of 0 or below makes the tap do nothing.
                if (newsItemGuid > 0) {

                    Intent intent = new Intent(context, NewsItemActivity.class);
                    // The int guid is widened to long, so the extra is stored as a long value
                    // under this key.
                    intent.putExtra("extraNewsItemGuid", (long) newsItemGuid);
                    context.startActivity(intent);
                }
            }
        });
    }

    private void setupKebabMenu(final Context context, final int newsItemGuid) {
        kebabMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The menu appears only after the fetch returns. If it returns null, nothing is
                // shown and the tap has no visible effect.
                NewsItemUtil.getNewsItemAsync(newsItemGuid, new ReturnNewsItemCallback() {
                    @Override
                    public void onFetchReturn(NewsItem newsItem) {
                        mNewsItem = newsItem;
                        if (mNewsItem != null) {
                            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService
                                    (Context.LAYOUT_INFLATER_SERVICE);
                            View view = layoutInflater.inflate(R.layout.kebab_menu, null);
                            LinearLayout saveButton = (LinearLayout) view.findViewById(R.id.module_kebab_menu_save_button);

                            PopupWindow popupWindow = KebabMenuUtils.getPopupWindowInstance(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    mIsPopupWindowShowing = false;
                                }
                            });
                            popupWindow.showAsDropDown(kebabMenuButton);
                            // Set only after showAsDropDown returns; the dismiss listener above
                            // clears it again.
                            mIsPopupWindowShowing = true;

                            KebabMenuUtils.toggleSaveUnsaveButton(context, mNewsItem, saveButton);
                            KebabMenuUtils.displaySingleButton(view, KebabMenuUtils.HIDE_FOLLOW_BUTTON);
                            KebabMenuUtils.updatePopupWindow(kebabMenuButton, popupWindow);
                        }
                    }
                });
            }
        });
    }

    /**
     * A null item leaves the row as it was last bound. hashtagTopic is the key for the bell icon and
     * follow receiver; hashtagText is only displayed.
     */
    public void onBindView(Context context, HashtagTopicItem hashtagTopicItem, String hashtagTopic, String hashtagText) {
        if (hashtagTopicItem != null) {

            // The guid is read once and captured by both the row click and the kebab handlers of
            // this bind.
            int guid = hashtagTopicItem.getGuid();
            setupTitle(hashtagTopicItem);
            setupHashtag(hashtagText);
            setupPubDate(context, hashtagTopicItem);
            setupImageThumbnail(context, hashtagTopicItem);

            // Sets the bell for the current follow state now. The receiver registered below keeps
            // it in step with later changes for the same hashtagTopic.
            NotificationUtils.setBellIconVisibility(context, isFollowingBellIcon, hashtagTopic);
            setupItemOnClick(context, guid);
            setupKebabMenu(context, guid);
            registerFollowReceiver(context, hashtagTopic);

        }
    }
}
