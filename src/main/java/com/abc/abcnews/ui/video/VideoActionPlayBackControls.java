/*
 * Binds one NewsItem and one ShareableI to save, follow, hashtag and share views looked up once in
 * a supplied layout. updatePlaybackControls is the entry point: it sets icons and click listeners,
 * and save and follow clicks also notify an optional VideoPlayBackControlListener. A
 * SaveUnsaveReceiver registered for the bound item refreshes the save icon on save-state updates,
 * and destroyView must be called to unregister it and drop the listener. Calling
 * updatePlaybackControls again replaces the listeners and the receiver for the new item.
 */
package com.abc.abcnews.ui.video;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.ShareableI;
import com.abc.abcnews.handlers.SaveUnsaveReceiver;
import com.abc.abcnews.ui.hashtag.HashtagTopicActivity;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.torlator.tools.Log;

/**
 * Wires up the save, follow, hashtag and share controls of a video playback view
 */
public class VideoActionPlayBackControls {
  /**
   * Optional; notified after save and follow clicks, cleared by destroyView or
   * removeVideoPlayBackControlListener.
   */
  private VideoPlayBackControlListener mVideoPlayBackControlListener;

  private LinearLayout followContainer;
  private ImageView followButton;
  private TextView hashtagButton;
  private ImageView closeButton;
  private ImageView saveButton;
  private ImageView shareButton;

  private SaveUnsaveReceiver mReceiver;

  /**
   * Save, follow, hashtag and share setup each skip their view when it is absent from this layout.
   */
  public VideoActionPlayBackControls(View view) {
    initUIViews(view);
  }

  /**
   * True for a non-empty custom attribute, which gates the whole follow and hashtag section.
   */
  private boolean hasCustomAttribute(NewsItem newsItem) {
    return !StringUtils.isEmptyOrNull(newsItem.getCustomAttribute());
  }

  private void initUIViews(View view) {
    followContainer = (LinearLayout) view.findViewById(R.id.save_follow_bar_follow_container);
    followButton = (ImageView) view.findViewById(R.id.save_follow_bar_follow_button);
    hashtagButton = (TextView) view.findViewById(R.id.save_follow_bar_hashtag_button);
    closeButton = (ImageView) view.findViewById(R.id.save_follow_bar_close_button);
    saveButton = (ImageView) view.findViewById(R.id.save_follow_bar_save_button);
    shareButton = (ImageView) view.findViewById(R.id.save_follow_bar_share_button);
  }

  /**
   * Opens the hashtag topic screen for the item's custom attribute; does nothing on a null context
   * or item or an empty attribute.
   */
  private void onHashtagClicked(Context context, NewsItem newsItem) {
    if (context != null && newsItem != null && StringUtils.isNonEmpty(newsItem.getCustomAttribute())) {
      HashtagTopicActivity.openHashTagTopicActivity(context, newsItem.getCustomAttribute(), newsItem.getDisplayName());
    }
  }

  /**
   * Handles a click on the save button and refreshes its icon
   */
  private static void onSavedNewsItemClicked(Context context, NewsItem newsItem, ImageView saveButton) {
    // The click is handled first and the saved state re-read after, so the icon shows the outcome
    // of the click.
    NewsItemUtil.onSavedNewsItemClicked(context, newsItem);
    updateSaveButtonImage(context, newsItem, saveButton);
  }

  /**
   * Sets the icon from stored follow state; a click updates the subscription, re-reads the state
   * for the icon, then notifies the listener.
   */
  private void setupFollowButton(final Context context, final NewsItem newsItem) {
    if (followButton != null) {
      updateFollowButtonImage(context, newsItem);
      followButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NotificationUtils.onNotificationSubscription(context, newsItem);
          updateFollowButtonImage(context, newsItem);
          if (mVideoPlayBackControlListener != null) mVideoPlayBackControlListener.onVideoPlayBackControlHit();
        }
      });
    }
  }

  /**
   * When the attribute is present but the container is missing, the follow and hashtag buttons are
   * still set up.
   */
  private void setupFollowSection(Context context, NewsItem newsItem) {
    boolean hasCustomAttribute = hasCustomAttribute(newsItem);
    if (hasCustomAttribute) {
      if (followContainer != null) followContainer.setVisibility(View.VISIBLE);
      setupFollowButton(context, newsItem);
      setupHashtagButton(context, newsItem);
    } else if (followContainer != null) {
      followContainer.setVisibility(View.GONE);
    }
  }

  private void setupHashtagButton(final Context context, final NewsItem newsItem) {
    // An empty display name leaves any text and click listener from an earlier bind unchanged.
    if (hashtagButton != null && StringUtils.isNonEmpty(newsItem.getDisplayName())) {
      hashtagButton.setText(newsItem.getDisplayName());
      hashtagButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onHashtagClicked(context, newsItem);
        }
      });
    }
  }

  private void setupSaveButton(final Context context, final NewsItem newsItem) {
    // A null item hides the button, though updatePlaybackControls only calls this with a non-null
    // item.
    if (saveButton != null && newsItem != null) {
      saveButton.setVisibility(View.VISIBLE);
      updateSaveButtonImage(context, newsItem, saveButton);

      saveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onSavedNewsItemClicked(context, newsItem, saveButton);
          if (mVideoPlayBackControlListener != null) mVideoPlayBackControlListener.onVideoPlayBackControlHit();
        }
      });

      // Drops the receiver from any earlier bind before creating one for this item; on the first
      // bind mReceiver is still null.
      NotificationUtils.unregisterReceiver(context, mReceiver);
      // Each save/unsave update re-reads this item's saved state and redraws the icon.
      mReceiver = new SaveUnsaveReceiver() {
        @Override
        protected void onSaveUnsaveUpdate() {
          updateSaveButtonImage(context, newsItem, saveButton);
        }
      };
      NotificationUtils.registerSaveUnsaveReceiver(context, mReceiver);
    } else if (saveButton != null) {
      saveButton.setVisibility(View.GONE);
    }
  }

  /**
   * Shows the button and starts sharing of the given item on click; this method never hides it.
   */
  private void setupShare(final ShareableI shareableItem, final Context context) {
    if (shareButton != null) {
      shareButton.setVisibility(View.VISIBLE);
      shareButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NewsItemUtil.startShare(shareableItem, context);
        }
      });
    }
  }

  private void toggleCloseButtonVisibility(int visibility) {
    closeButton.setVisibility(visibility);
  }

  /**
   * Precondition: followButton is non-null, which setupFollowButton checks before calling. The
   * followed icon is chosen when the custom attribute is found in local follow storage.
   */
  private void updateFollowButtonImage(Context context, NewsItem newsItem) {
    if (NotificationUtils.isFollowingCustomAttributeInLocalStorage(context, newsItem.getCustomAttribute())) {
      followButton.setImageResource(R.drawable.video_icon_followed);
    } else {
      followButton.setImageResource(R.drawable.video_icon_follow);
    }
  }

  /**
   * The item's guid decides between the saved and save icons; a null item leaves the icon as it
   * was.
   */
  private static void updateSaveButtonImage(Context context, NewsItem newsItem, ImageView saveButton) {
    if (newsItem != null) {
      if (!NewsItemUtil.isSaved(context, newsItem.getGuidLong())) {
        saveButton.setImageResource(R.drawable.video_icon_save);
      } else {
        saveButton.setImageResource(R.drawable.video_icon_saved);
      }
    }
  }

  /**
   * Call when the view goes away; mReceiver is nulled so the next bind starts without a receiver.
   */
  public void destroyView(Context context) {
    NotificationUtils.unregisterReceiver(context, mReceiver);
    mReceiver = null;
    removeVideoPlayBackControlListener();
  }

  public void removeVideoPlayBackControlListener() {
    mVideoPlayBackControlListener = null;
  }

  /**
   * A null argument is ignored and keeps the current listener; clearing needs
   * removeVideoPlayBackControlListener.
   */
  public void setVideoPlayBackControlListener(VideoPlayBackControlListener playBackControlListener) {
    if (playBackControlListener != null) {
      mVideoPlayBackControlListener = playBackControlListener;
    }
  }

  /**
   * Save and follow depend on newsItem, share on shareableItem; a null one skips only its own
   * controls and logs a warning.
   */
  public void updatePlaybackControls(Context context, ShareableI shareableItem, NewsItem newsItem) {
    if (newsItem != null) {
      Log.w("VIDEOLOG", "VideoActionPlaybackControls - updatePlaybackControls - Setting Save/Follow");
      setupSaveButton(context, newsItem);
      setupFollowSection(context, newsItem);
    } else {
      Log.w("VIDEOLOG", "VideoActionPlaybackControls - updatePlaybackControls - NULL NEWS ITEM!");
    }

    if (shareableItem != null) {
      Log.w("VIDEOLOG", "VideoActionPlaybackControls - updatePlaybackControls - Setting Share");
      setupShare(shareableItem, context);
    } else {
      Log.w("VIDEOLOG", "VideoActionPlaybackControls - updatePlaybackControls - NULL Shareable Item!");
    }
  }
}
