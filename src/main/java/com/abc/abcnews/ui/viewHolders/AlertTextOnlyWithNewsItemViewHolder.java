/*
 * Binds an alert row that may link to an article, building on the no-article holder.
 * onBindViewHolder first runs the parent's binding. When an article is attached, it then makes the
 * row open NewsItemActivity and shows the unread marker. Finally it installs its own kebab menu
 * with save and follow actions. Its kebabMenuButton field hides the parent's field of the same
 * name; both point to the same view, so this menu's listener replaces the parent's and makes the
 * button visible again.
 */
package com.abc.abcnews.ui.viewHolders;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.ui.NewsItemActivity;
import com.abc.abcnews.ui.myAlerts.AlertsListItemWrapperInterface;
import com.abc.abcnews.ui.myAlerts.ViewHolderListItemDataChangeListener;
import com.abc.abcnews.util.KebabMenuUtils;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.abc.abcnews.views.AbcTextView;

public class AlertTextOnlyWithNewsItemViewHolder extends AlertNoNewsItemViewHolder {
    @Bind(R.id.base_article_list_item_container)            RelativeLayout listItemContainer;
    @Bind(R.id.saved_articles_unread_indicator_image)       ImageView unreadIndicatorImage;
    @Bind(R.id.base_article_list_item_kebab_menu_button)    ImageButton kebabMenuButton;
    @Bind(R.id.base_article_list_item_timestamp)            AbcTextView timestampView;
    /**
     * Kept apart from the parent's mDataListener; both receive the same latest non-null listener.
     */
    private ViewHolderListItemDataChangeListener mAlertsDataListener;
    /**
     * Kept apart from the parent's flag. Only this holder's own kebab listener reads and sets it.
     */
    private boolean mIsPopupWindowShowing;

    public AlertTextOnlyWithNewsItemViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    /**
     * Called only from onBindViewHolder, and only when the alert has an associated article.
     */
    public void setListItemOnClickListener(Context context, AlertsListItemWrapperInterface alert) {
        long guid = alert.getGuid();
        setOnClickListenerForListItem(context, alert, guid);
    }

    private void setOnClickListenerForListItem(final Context context, final AlertsListItemWrapperInterface alertItem, final long guid) {
        listItemContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each list item click event should launch the NewsItemActivity
                Intent newsItemActivityIntent = new Intent(context, NewsItemActivity.class);
                // Only pass the news item and mark it read when it has a valid guid
                if (guid > 0) {
                    newsItemActivityIntent.putExtra("extraNewsItem", alertItem.getNewsItem());
                    NewsItemUtil.markArticleAsRead(context, guid);
                }
                // The activity starts even when guid is 0 or negative; in that case no article
                // extra is attached.
                context.startActivity(newsItemActivityIntent);
            }
        });
    }

    private void setupKebabMenu(final Context context, final AlertsListItemWrapperInterface alertItem) {
        kebabMenuButton.setVisibility(View.VISIBLE);
        kebabMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!mIsPopupWindowShowing) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View kebabMenuLayout = inflater.inflate(R.layout.kebab_menu, null);
                    // Null if the inflated layout has no view with that id; the save toggle below
                    // checks for that.
                    LinearLayout saveButton = (LinearLayout) kebabMenuLayout.findViewById(R.id.module_kebab_menu_save_button);

                    PopupWindow popupWindowInstance = KebabMenuUtils.getPopupWindowInstance(kebabMenuLayout,
                            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    popupWindowInstance.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        public void onDismiss() {
                            mIsPopupWindowShowing = false;
                        }
                    });
                    popupWindowInstance.showAsDropDown(kebabMenuButton);
                    mIsPopupWindowShowing = true;
                    // Save/unsave is set up only for alerts with an article and when the button
                    // exists. Otherwise the button keeps its default state from the layout.
                    if (null != alertItem && alertItem.hasAssociatedNewsItem() && null != saveButton) {
                        KebabMenuUtils.toggleSaveUnsaveButton(context, alertItem.getNewsItem(), saveButton);
                    }
                    // Follow/unfollow is shown only when both values are non-empty. Otherwise
                    // displaySingleButton is called with HIDE_FOLLOW_BUTTON.
                    if (StringUtils.isNonEmpty(alertItem.getCustomAttribute()) && StringUtils.isNonEmpty(alertItem.getDisplayName())) {
                        KebabMenuUtils.toggleFollowUnfollowButton(context, alertItem.getCustomAttribute(), alertItem.getDisplayName(),
                                popupWindowInstance, kebabMenuButton, isFollowingBellIcon, mAlertsDataListener);
                    } else {
                        KebabMenuUtils.displaySingleButton(kebabMenuLayout, KebabMenuUtils.HIDE_FOLLOW_BUTTON);
                    }
                    KebabMenuUtils.updatePopupWindow(kebabMenuButton, popupWindowInstance);
                }

            }
        });
    }

    @Override
    public void onBindViewHolder(Context context, AlertsListItemWrapperInterface alert,
                                 ViewHolderListItemDataChangeListener dataListener) {
        super.onBindViewHolder(context, alert, dataListener);

        if (null != dataListener) {
            mAlertsDataListener = dataListener;
        }

        // Without an article, this bind sets neither the row click listener nor the unread marker.
        if (alert.hasAssociatedNewsItem()) {

            setListItemOnClickListener(context, alert);

            boolean isReadStatus = alert.isRead();
            if (!isReadStatus) {
                unreadIndicatorImage.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the marker's space, so read and unread rows keep the same
                // layout.
                unreadIndicatorImage.setVisibility(View.INVISIBLE);
            }
        }

        // Runs for every alert, so the menu button is shown even when the parent hid it for a
        // missing hashtag.
        setupKebabMenu(context, alert);
        if (null != timestampView) {
            timestampView.setGravity(Gravity.TOP);
        }
    }

    /**
     * ButterKnife.unbind uses this class's binder, whose unbind also clears the parent's fields.
     */
    @Override
    public void onDestroy() {
        ButterKnife.unbind(this);
    }
}
