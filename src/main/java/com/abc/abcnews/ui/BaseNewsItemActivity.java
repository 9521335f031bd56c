/*
 * Cast-capable activity base that handles the save, share and follow menu actions for a NewsItem.
 * Each click handler first calls a helper that changes stored state, then refreshes the menu icon
 * by reading that state back. The icon therefore reflects storage, not the click itself. A null
 * item or null menu item makes each method do nothing.
 */
package com.abc.abcnews.ui;

import android.view.MenuItem;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.util.NewsItemUtil;

public class BaseNewsItemActivity extends BaseCastActivity {

    protected void onSaveClicked(NewsItem newsItem, MenuItem menuItem) {
        if (menuItem != null && newsItem != null) {
            // The stored saved state changes first, so the icon update below reads the new state.
            NewsItemUtil.onSavedNewsItemClicked(this, newsItem);
            updateSaveButtonImage(newsItem, menuItem);
        }
    }

    protected void onShareClicked(NewsItem newsItem) {
        if (newsItem != null) {
            NewsItemUtil.startShare(newsItem, this);
        }
    }

    protected void onFollowClicked(NewsItem newsItem, MenuItem menuItem) {
        if (menuItem != null && newsItem != null) {
            NotificationUtils.onNotificationSubscription(this, newsItem);
            updateFollowButtonImage(newsItem, menuItem);
        }
    }

    protected void updateSaveButtonImage(NewsItem newsItem, MenuItem menuItem) {
        if (menuItem != null && newsItem != null) {
            // Saved state is looked up by the item's numeric guid; an unsaved item gets the save
            // icon, a saved one the saved icon.
            if (!NewsItemUtil.isSaved(this, newsItem.getGuidLong())) {
                menuItem.setIcon(R.drawable.video_icon_save);
            } else {
                menuItem.setIcon(R.drawable.video_icon_saved);
            }
        }
    }

    protected void updateFollowButtonImage(NewsItem newsItem, MenuItem menuItem) {
        if (menuItem != null && newsItem != null) {
            // Follow state is keyed by the item's custom attribute in local storage, not by its
            // guid.
            if (!NotificationUtils.isFollowingCustomAttributeInLocalStorage(this, newsItem.getCustomAttribute())) {
                menuItem.setIcon(R.drawable.video_icon_follow);
            } else {
                menuItem.setIcon(R.drawable.video_icon_followed);
            }
        }
    }
}
