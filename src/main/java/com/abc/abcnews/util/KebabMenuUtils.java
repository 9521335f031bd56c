package com.abc.abcnews.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.ui.myAlerts.ViewHolderListItemDataChangeListener;
import com.abc.abcnews.views.AbcTextView;

/**
 * Utility class for the kebab menu popup, containing frequently used functions.
 */
public class KebabMenuUtils {

    /**
     * Any value other than these two leaves both buttons unresolved, so displaySingleButton then
     * changes nothing.
     */
    public static final int HIDE_SAVE_BUTTON = 0;
    public static final int HIDE_FOLLOW_BUTTON = 1;

    /**
     * Hides the follow or save button according to the type specified, together with the divider
     * @param popupView
     * @param type The specified button to be hidden. Can be either HIDE_FOLLOW_BUTTON or HIDE_SAVE_BUTTON
     */
    public static void displaySingleButton(View popupView, int type) {
        if (popupView != null) {
            LinearLayout saveButton = null;
            LinearLayout followButton = null;
            // The divider is hidden only together with the button. If either view is missing from
            // the layout, both stay as they are.
            View divider = popupView.findViewById(R.id.module_kebab_menu_divider);

            switch (type) {
                case HIDE_SAVE_BUTTON:
                    saveButton = (LinearLayout) popupView.findViewById(R.id.module_kebab_menu_save_button);
                    break;
                case HIDE_FOLLOW_BUTTON:
                    followButton = (LinearLayout) popupView.findViewById(R.id.module_kebab_menu_follow_button);
                    break;
            }

            // For an unknown type both locals are still null, so this picks null and the method
            // returns without hiding anything.
            LinearLayout hiddenButton = (type == HIDE_FOLLOW_BUTTON) ? followButton : saveButton;

            if (hiddenButton != null && divider != null) {
                hiddenButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
        }
    }

    public static PopupWindow getPopupWindowInstance(View popupView, int width, int height) {
       return getPopupWindowInstance(popupView, width, height, false);
    }

    public static PopupWindow getPopupWindowInstance(View popupView, int width, int height, boolean focusable) {
        PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);

        // Allow user to click outside popup window to dismiss popup
        popupWindow.setOutsideTouchable(true);
        // make sure all buttons in the popup window is clickable
        popupWindow.setFocusable(true);
        // A non-null background lets touches outside the popup and the back key dismiss it on
        // older platform releases.
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        return popupWindow;
    }

    /**
     * Given a context, setup the follow button's text composing of Follow, followed by topic
     * @param context activity context
     * @param topic topic represented by the follow button
     * @param followButtonText TextView within the follow button layout
     */
    private static void setupFollowButtonText(Context context, String topic, AbcTextView followButtonText) {
        followButtonText.setText(Html.fromHtml("Follow " + "<font color=\"" + ContextCompat.getColor(context, R.color.gray_medium_dark) + "\">" +
                topic + "</font>"));
    }

    /**
     * Given a context, setup the unfollow button's text composing of Unfollow, followed by topic
     * @param context activity context
     * @param topic topic represented by the follow button
     * @param followButtonText TextView within the follow button layout
     */
    private static void setupUnfollowButtonText(Context context, String topic, AbcTextView followButtonText) {
        followButtonText.setText(Html.fromHtml("<font color=\"" + ContextCompat.getColor(context, R.color.dark_yellow) +
                "\">Unfollow </font> " + "<font color=\"" + ContextCompat.getColor(context, R.color.gray_medium_dark) +
                "\">" + topic + "</font>"));
    }

    /**
     * For the kebab menu associated with a news item, toggle the follow/unfollow button based on whether
     * or not the user is following the news item topic
     * @param context Activity context
     * @param customAttribute appboy custom attribute
     * @param topic topic associated with the appboy custom attribute
     * @param kebabMenu The popup window containing the kebab menu corresponding to the news item
     */
    public static void toggleFollowUnfollowButton(Context context, String customAttribute, String topic,
                                                  PopupWindow kebabMenu, ImageButton kebabMenuButton,
                                                  ImageView bellIcon, ViewHolderListItemDataChangeListener dataChangeListener) {

        // With no content view the menu is left untouched and no click listener is bound.
        View contentView = kebabMenu.getContentView();

        if (contentView != null) {
            LinearLayout followButton = (LinearLayout) contentView.findViewById(R.id.module_kebab_menu_follow_button);

            if (followButton != null) {
                // This forces the button visible on every refresh, so it undoes an earlier
                // displaySingleButton(HIDE_FOLLOW_BUTTON).
                followButton.setVisibility(View.VISIBLE);
                AbcTextView followButtonText = (AbcTextView) followButton.findViewById(R.id.module_kebab_menu_follow_button_text);
                ImageView followButtonIcon = (ImageView) followButton.findViewById(R.id.module_kebab_menu_follow_button_icon);

                if (followButtonText != null && followButtonIcon != null) {
                    // The label follows the follow state kept in local storage.
                    if (NotificationUtils.isFollowingCustomAttributeInLocalStorage(context, customAttribute)) {
                        setupUnfollowButtonText(context, topic, followButtonText);
                        followButtonIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.video_icon_followed));
                    } else {
                        setupFollowButtonText(context, topic, followButtonText);
                        followButtonIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.video_icon_follow));
                    }

                    // The listener is rebound on every refresh. Its click calls back into this
                    // method, so the two methods keep re-registering each other after each click.
                    toggleFollowUnfollowOnClick(context, customAttribute, topic, kebabMenu, kebabMenuButton, bellIcon, dataChangeListener);
                }
            }
        }
    }

    /**
     * Toggle the onClick event for the follow/unfollow button
     * @param context Activity context
     * @param customAttribute appboy custom attribute
     * @param topic topic associated with the appboy custom attribute
     * @param kebabMenu The popup window containing the kebab menu corresponding to the news item
     */
    private static void toggleFollowUnfollowOnClick(final Context context, final String customAttribute,
                                                    final String topic, final PopupWindow kebabMenu, final ImageButton kebabMenuButton,
                                                    final ImageView bellIcon, final ViewHolderListItemDataChangeListener dataChangeListener) {
        View contentView = kebabMenu.getContentView();

        if (contentView != null) {
            LinearLayout followButton = (LinearLayout) contentView.findViewById(R.id.module_kebab_menu_follow_button);

            if (followButton != null) {
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state is read at click time rather than captured when the listener
                        // was bound, so repeated clicks alternate between subscribe and
                        // unsubscribe.
                        if (NotificationUtils.isFollowingCustomAttributeInLocalStorage(context, customAttribute)) {
                            NotificationUtils.unsubscribeToAppboyCustomAttribute(context, customAttribute);
                            NotificationUtils.setBellIconVisibility(context, bellIcon, customAttribute);
                        } else {
                            NotificationUtils.subscribeToAppboyCustomAttribute(context, customAttribute);
                            NotificationUtils.setBellIconVisibility(context, bellIcon, customAttribute);
                        }

                        if (dataChangeListener != null) {
                            dataChangeListener.onViewHolderDataChange();
                        }

                        // This redraws the label and icon for the new state. It must run before
                        // the popup is repositioned, because "Unfollow" changes the content width.
                        toggleFollowUnfollowButton(context, customAttribute, topic, kebabMenu, kebabMenuButton, bellIcon, dataChangeListener);

                        // The popup is moved only after the next layout pass, once the new size is
                        // known.
                        updatePopupWindow(kebabMenuButton, kebabMenu);
                    }
                });
            }
        }
    }

    /**
     * Configure and toggle the save/unsave button if the button layout exists
     * @param context Activity context
     * @param newsItem The news item stored in the recyclerview's viewholder and whether or not the news item is saved
     * @param saveButton Layout containing the save/unsave button's icon and text view
     */
    private static void toggleOnClickForSaveUnsaveButton(final Context context, final NewsItem newsItem, final LinearLayout saveButton) {
        if (saveButton != null) {
            saveButton.setVisibility(View.VISIBLE);
            AbcTextView saveButtonText = (AbcTextView) saveButton.findViewById(R.id.module_kebab_menu_save_button_text);
            ImageView saveButtonIcon = (ImageView) saveButton.findViewById(R.id.module_kebab_menu_save_button_icon);

            if (saveButtonIcon != null && saveButtonText != null) {
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The saved state is read at click time, so each click flips it.
                        if (newsItem.getNewsItem().isSaved(context)) {
                            NewsItemUtil.unsaveNewsItem(context, newsItem.getNewsItem());
                        } else {
                            NewsItemUtil.saveNewsItem(context, newsItem.getNewsItem());
                        }
                        // This redraws the button and binds a fresh listener, replacing this one.
                        toggleSaveUnsaveButton(context, newsItem, saveButton);
                    }
                });
            }
        }
    }

    /**
     * Perform the corresponding UI changes to the save/unsave button and its icons
     * @param context Activity context
     * @param newsItem The news item stored in the recyclerview's viewholder and whether or not the news item is saved
     * @param saveButton Layout containing the save/unsave button's icon and text view
     */
    public static void toggleSaveUnsaveButton(Context context, NewsItem newsItem, LinearLayout saveButton) {
        if (saveButton != null) {
            // The button is made visible even when its icon or text view is missing. In that case
            // no click listener is bound.
            saveButton.setVisibility(View.VISIBLE);
            AbcTextView saveButtonText = (AbcTextView) saveButton.findViewById(R.id.module_kebab_menu_save_button_text);
            ImageView saveButtonIcon = (ImageView) saveButton.findViewById(R.id.module_kebab_menu_save_button_icon);

            if (saveButtonIcon != null && saveButtonText != null) {
                if (newsItem.isSaved(context)) {
                    saveButtonIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.video_icon_saved));
                    saveButtonText.setText(context.getResources().getString(R.string.unsave_kebab_menu_message));
                } else {
                    saveButtonIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.video_icon_save));
                    saveButtonText.setText(context.getResources().getString(R.string.save_kebab_menu_message));
                }
            }

            // The listener is bound after the icon and text are updated. Each call replaces the
            // previous listener.
            toggleOnClickForSaveUnsaveButton(context, newsItem, saveButton);

            // The broadcast goes out on every call, including the first setup and not only after a
            // change.
            NotificationUtils.sendSaveUnsaveBroadcast(context);
        }
    }

    /**
     * Dynamically update the location of the popup window based on its content size. Called every time the content size is modified
     */
    public static void updatePopupWindow(final ImageButton view, final PopupWindow popupWindow) {
        final View kebabMenu = popupWindow.getContentView();

        if (kebabMenu != null) {
            final ViewTreeObserver treeObserver = kebabMenu.getViewTreeObserver();
            // If the observer is no longer alive, the popup keeps its current position.
            if (treeObserver.isAlive()) {
                treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is one-shot. Update can trigger another layout pass, and
                        // keeping the listener would reposition the popup again on every pass.
                        kebabMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The offsets are relative to the anchor's bottom-left corner, using
                        // integer division. With an anchor of 100x60 and a menu of 300x200, x =
                        // -(300 - 33) = -267 and y = -(60 + 200) / 2 = -130.
                        popupWindow.update(view, -(kebabMenu.getWidth()
                                - (view.getWidth() / 3)), -(view.getHeight() + kebabMenu.getHeight()) / 2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                });
            }
        }
    }
}
