/*
 * Binds an alert row with no linked article: headline, relative timestamp and, when the alert has
 * both a custom attribute and a display name, a hashtag area with a bell icon and a kebab menu.
 * onBindViewHolder decides on each bind whether that area and menu are shown, and setupKebabMenu
 * installs a click handler that builds a new popup on each tap. mIsPopupWindowShowing is set when
 * a popup opens and cleared by its dismiss listener, so a second tap cannot open a second popup.
 * ButterKnife attaches the views in the constructor and releases them in onDestroy.
 */
package com.abc.abcnews.ui.viewHolders;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.ui.myAlerts.AlertsListItemWrapperInterface;
import com.abc.abcnews.ui.myAlerts.ViewHolderListItemDataChangeListener;
import com.abc.abcnews.util.KebabMenuUtils;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.abc.abcnews.views.AbcTextView;

public class AlertNoNewsItemViewHolder extends AlertsViewHolderWrapper {
    @Bind(R.id.base_article_list_item_hashtag_container)    RelativeLayout alertHashtagContainer; // used to hide hashtag section if there is no custom attribute or display name
    @Bind(R.id.base_article_list_item_headline)             AbcTextView alertItemHeadline;
    @Bind(R.id.base_article_list_item_hashtag)              AbcTextView alertCustomAttribute;
    @Bind(R.id.base_article_list_item_timestamp)            AbcTextView alertItemPublicationDate;
    @Bind(R.id.base_article_list_item_kebab_menu_button)    ImageButton kebabMenuButton;
    @Bind(R.id.base_article_list_item_hashtag_bell_icon)    ImageView isFollowingBellIcon;
    /**
     * Holds the latest non-null listener; a later bind with null keeps the old one.
     */
    private ViewHolderListItemDataChangeListener mDataListener;
    private boolean mIsPopupWindowShowing;

    public AlertNoNewsItemViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    /**
     * Each bind that has a hashtag replaces the click listener, which captures that bind's context
     * and strings.
     */
    private void setupKebabMenu(final Context context, final String customAttribute, final String displayName) {
        kebabMenuButton.setVisibility(View.VISIBLE);
        kebabMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While a popup is open, further taps do nothing until its dismiss listener clears
                // the flag.
                if (!mIsPopupWindowShowing) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View kebabMenuLayout = inflater.inflate(R.layout.kebab_menu, null);
                    PopupWindow popupWindowInstance = KebabMenuUtils.getPopupWindowInstance(kebabMenuLayout,
                            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    popupWindowInstance.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        public void onDismiss() {
                            mIsPopupWindowShowing = false;
                        }
                    });
                    // The popup is shown first. updatePopupWindow runs last, after the follow
                    // toggle and the hidden save button have changed its contents.
                    popupWindowInstance.showAsDropDown(kebabMenuButton);
                    mIsPopupWindowShowing = true;
                    if (null != customAttribute && StringUtils.isNonEmpty(displayName)) {
                        KebabMenuUtils.toggleFollowUnfollowButton(context, customAttribute, displayName, popupWindowInstance,
                                kebabMenuButton, isFollowingBellIcon, mDataListener);
                    }
                    // The save button is hidden in every popup this holder opens.
                    KebabMenuUtils.displaySingleButton(kebabMenuLayout, KebabMenuUtils.HIDE_SAVE_BUTTON);
                    KebabMenuUtils.updatePopupWindow(kebabMenuButton, popupWindowInstance);
                }
            }
        });
    }

    /**
     * Recycled holders keep the state of their previous alert, so both branches set visibility and
     * the click listener explicitly.
     */
    @Override
    public void onBindViewHolder(Context context, AlertsListItemWrapperInterface alert,
                                 ViewHolderListItemDataChangeListener dataListener) {
        if (null != dataListener) {
            mDataListener = dataListener;
        }

        final String customAttribute = alert.getCustomAttribute();
        final String displayName = alert.getDisplayName();

        // TextUtils.isEmpty treats null and "" alike, so either value missing hides the hashtag
        // area and removes the kebab listener.
        if (TextUtils.isEmpty(customAttribute) || TextUtils.isEmpty(displayName)) {
            alertHashtagContainer.setVisibility(View.GONE);
            kebabMenuButton.setVisibility(View.GONE);
            kebabMenuButton.setOnClickListener(null);
        } else {
            alertHashtagContainer.setVisibility(View.VISIBLE);
            alertCustomAttribute.setText(displayName);
            NotificationUtils.setBellIconVisibility(context, isFollowingBellIcon, customAttribute);
            setupKebabMenu(context, customAttribute, displayName);
        }

        String title = alert.getTitle();
        alertItemHeadline.setText(title);

        long timestamp = alert.getTimestamp();
        String relativeTimestamp = NewsItemUtil.relativeDate(timestamp, context, false);
        alertItemPublicationDate.setText(relativeTimestamp);
    }


    /**
     * Clears the bound view fields through this class's binder.
     */
    @Override
    public void onDestroy() {
        ButterKnife.unbind(this);
    }
}
