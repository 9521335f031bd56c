/*
 * Adds an overflow menu to a module view holder: a popup with a Save entry and, for items with a
 * custom attribute, a Follow entry. A subclass calls setupKebab to store the news item and attach
 * the click listener to the menu button found in the constructor. Each click inflates a fresh
 * menu, shows it below the button and wires its entries. Save and follow state is read from
 * NewsItemUtil and NotificationUtils on every refresh, so icons and labels show the stored state
 * after a toggle. A flag, set when the popup is shown and cleared by its dismiss listener, stops a
 * second popup from opening while one is visible.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.util.KebabMenuUtils;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.abc.abcnews.views.AbcTextView;

import java.util.List;

public class BaseKebabViewHolder<T> extends BaseModuleViewHolder<T> {

    /**
     * Set to true right after the popup is shown and reset only by that popup's dismiss listener;
     * while it is true, clicks on the menu button do nothing.
     */
    private boolean mIsPopupWindowShowing;
    private ImageButton mKebabMenuButton;
    /**
     * Read each time the popup is built, not when the listener is attached, so the latest
     * setupKebab call decides what the menu shows.
     */
    private NewsItem mNewsItem;

    public BaseKebabViewHolder(Context context, View view, List<Module> modulesList, Section section) {
        super(context, view, modulesList, section);

        // With a null view the button stays null, and setupKebabOnClick then attaches no listener.
        if (view != null) {
            mKebabMenuButton = (ImageButton) view.findViewById(R.id.module_kebab_menu_main_icon);
        }
    }

    /**
     * The menu is wired only through setupKebab, so a subclass must call it from its own binding.
     */
    @Override
    public void onBind(Module module) {
        // DO NOTHING
    }

    /**
     * The entry and its divider always change together, and only when both views are found, so the
     * divider never shows without the entry.
     */
    private void setFollowButtonVisibility(int visibility, LinearLayout kebabFollowButton, View kebabDivider) {
        if (kebabFollowButton != null && kebabDivider != null) {
            kebabFollowButton.setVisibility(visibility);
            kebabDivider.setVisibility(visibility);
        }
    }

    private void setupFollowButton(final NewsItem newsItem, final LinearLayout followButton, final PopupWindow popupWindow) {
        if (newsItem != null && followButton != null) {
            final ImageView followButtonImage = (ImageView) followButton.findViewById(R.id.module_kebab_menu_follow_button_icon);
            final AbcTextView followButtonText = (AbcTextView) followButton.findViewById(R.id.module_kebab_menu_follow_button_text);

            // If either child view is missing, the first refresh is skipped but the listener is
            // still set; its later refresh calls return early on a null view.
            if (followButtonImage != null && followButtonText != null) {
                updateFollowButtonImage(newsItem, followButtonImage);
                updateFollowButtonText(newsItem, followButtonText);
            }

            // Follow button click listener
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The subscription is toggled first, so the icon and label refreshed below
                    // show the new state; the popup is then handed back to KebabMenuUtils with the
                    // menu button as anchor.
                    NotificationUtils.onNotificationSubscription(mContext, newsItem);
                    updateFollowButtonImage(newsItem, followButtonImage);
                    updateFollowButtonText(newsItem, followButtonText);
                    KebabMenuUtils.updatePopupWindow(mKebabMenuButton, popupWindow);
                }
            });
        }
    }

    private void setupKebabOnClick() {
        if (mKebabMenuButton != null) {
            mKebabMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mIsPopupWindowShowing) {
                        // Inflate the kebab menu view
                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // A new view is inflated with no parent on every click, so the listeners
                        // and visibility set below belong only to this popup.
                        View kebabMenuView = inflater.inflate(R.layout.kebab_menu, null);

                        // Get the buttons of the kebab menu
                        LinearLayout kebabSaveButton = (LinearLayout) kebabMenuView.findViewById(R.id.module_kebab_menu_save_button);
                        LinearLayout kebabFollowButton = (LinearLayout) kebabMenuView.findViewById(R.id.module_kebab_menu_follow_button);
                        View kebabDivider = kebabMenuView.findViewById(R.id.module_kebab_menu_divider);

                        // Create popup window
                        final PopupWindow popupWindow = KebabMenuUtils.getPopupWindowInstance(kebabMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        // Add dismiss listener to popup window
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                mIsPopupWindowShowing = false;
                            }
                        });

                        // Show it
                        popupWindow.showAsDropDown(mKebabMenuButton);
                        // Set after showAsDropDown, so the flag is true while the popup is on
                        // screen; the dismiss listener clears it when the popup closes.
                        mIsPopupWindowShowing = true;

                        KebabMenuUtils.updatePopupWindow(mKebabMenuButton, popupWindow);

                        // Setup Save Button
                        setupSaveButton(mNewsItem, kebabSaveButton);

                        // If there are no custom attributes, remove the follow section
                        if (!hasCustomAttribute(mNewsItem)) {
                            // Without a custom attribute there is nothing to follow, so both the
                            // entry and the divider are removed from the layout.
                            setFollowButtonVisibility(View.GONE, kebabFollowButton, kebabDivider);
                        }

                        // Otherwise make sure it's visible
                        else {
                            // Setup Follow Button with custom attribute to track
                            setupFollowButton(mNewsItem, kebabFollowButton, popupWindow);
                            // The entry is wired before it is made visible, so it never shows with
                            // stale text or no listener.
                            setFollowButtonVisibility(View.VISIBLE, kebabFollowButton, kebabDivider);
                        }
                    }
                }
            });
        }
    }

    /**
     * Only sets up the button when both the item and the button exist; otherwise the entry stays
     * as inflated, with no listener.
     */
    private void setupSaveButton(final NewsItem newsItem, final LinearLayout saveButton) {
        if (newsItem != null && saveButton != null) {
            updateSaveButtonImageAndText(newsItem, saveButton);

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mContext is nulled by onDestroy, so after that a click does nothing, not
                    // even a refresh.
                    if (mContext != null) {
                        NewsItemUtil.onSavedNewsItemClicked(mContext, newsItem);
                        updateSaveButtonImageAndText(newsItem, saveButton);
                    }
                }
            });
        }
    }

    /**
     * Must run before the first click; calling it again on rebind replaces the stored item and
     * reattaches the listener.
     */
    protected void setupKebab(NewsItem newsItem) {
        mNewsItem = newsItem;

        // Setup Kebab Menu
        setupKebabOnClick();
    }

    /**
     * The icon shows followed or not followed according to the stored follow state of the item's
     * custom attribute.
     */
    private void updateFollowButtonImage(NewsItem newsItem, ImageView followButtonImage) {
        if (newsItem == null || followButtonImage == null) {
            return;
        }

        // If not following the custom attribute
        if (!NotificationUtils.isFollowingCustomAttributeInLocalStorage(mContext, newsItem.getCustomAttribute())) {
            // Regular Follow Button Icon
            followButtonImage.setImageResource(R.drawable.video_icon_follow);
        }

        // If following the custom attribute
        else {
            // Followed Button Icon
            followButtonImage.setImageResource(R.drawable.video_icon_followed);
        }
    }

    private void updateFollowButtonText(NewsItem newsItem, AbcTextView followButtonText) {
        if (newsItem == null || followButtonText == null) {
            return;
        }

        // Get the Custom Attribute and Display Name
        String customAttribute = newsItem.getCustomAttribute();
        // Both the attribute and the display name are needed, because the label embeds the name
        // and the follow lookup uses the attribute.
        String displayName = newsItem.getDisplayName();

        // Validate both Custom Attribute and Display Name
        if (!StringUtils.isNonEmpty(customAttribute) || !StringUtils.isNonEmpty(displayName)) {
            // If either value is empty, the label keeps whatever text it already had.
            return;
        }

        // Unfollow text styled with html
        String unfollowText = "<font color=\"" + ContextCompat.getColor(mContext, R.color.dark_yellow) + "\">Unfollow </font> <font color=\""
                + ContextCompat.getColor(mContext, R.color.gray_medium_dark) + "\">" + displayName + "</font>";

        // Follow text styled with html
        String followText = "Follow <font color=\"" + ContextCompat.getColor(mContext, R.color.gray_medium_dark) + "\">" + displayName + "</font>";

        // Set appropriate text depending on whether this item is following the given custom attribute
        followButtonText.setText(Html.fromHtml(NotificationUtils.isFollowingCustomAttributeInLocalStorage(mContext, customAttribute) ? unfollowText : followText));
    }

    private void updateSaveButtonImageAndText(NewsItem newsItem, LinearLayout saveButton) {
        if (newsItem == null || saveButton == null) {
            return;
        }

        // Both views are looked up inside the save entry itself, not in the whole menu.
        AbcTextView saveButtonText = (AbcTextView) saveButton.findViewById(R.id.module_kebab_menu_save_button_text);
        ImageView saveButtonImage = (ImageView) saveButton.findViewById(R.id.module_kebab_menu_save_button_icon);

        // With a missing view nothing changes, so icon and text never show different states.
        if (saveButtonText == null || saveButtonImage == null) {
            return;
        }

        // If the article is not saved
        if (!NewsItemUtil.isSaved(mContext, newsItem.getGuidLong())) {
            // Save Icon
            saveButtonImage.setImageResource(R.drawable.video_icon_save);

            // Save Message
            saveButtonText.setText(mContext.getText(R.string.save_kebab_menu_message));
        }

        // If the article is saved
        else {
            // Saved Icon
            saveButtonImage.setImageResource(R.drawable.video_icon_saved);

            // Unsave Message
            saveButtonText.setText(mContext.getText(R.string.unsave_kebab_menu_message));
        }
    }
}
