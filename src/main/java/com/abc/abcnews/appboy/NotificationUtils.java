package com.abc.abcnews.appboy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.R;
import com.abc.abcnews.data.MainConfig;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.table.Alert;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.handlers.FollowUnfollowReceiver;
import com.abc.abcnews.handlers.SaveUnsaveReceiver;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.ui.NewsItemActivity;
import com.abc.abcnews.ui.SectionsPagerActivity;
import com.abc.abcnews.ui.WebViewActivity;
import com.abc.abcnews.ui.live.LiveVideoActivity;
import com.abc.abcnews.ui.originalsAndShows.OriginalsShowsPagerActivity;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.AbcPreferences;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.appboy.Appboy;
import com.appboy.enums.NotificationSubscriptionType;
import com.torlator.tools.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Static helpers for Appboy tag subscriptions, notification deep-link intents and the follow and
 * save broadcasts. The tag set in AbcPreferences mirrors the Appboy "tags" array.
 */
public class NotificationUtils {

  public static final String TEST_CUSTOM_ATTRIBUTE_FOR_DEBUGGING = "testAppboyAttribute";
  public static final String APPBOY_CUSTOM_ABC_ENDPOINT = "akar.iad.appboy.com";
  public static String SHOWS_FOLLOW_UNFOLLOW_BROADCAST_KEY = "SHOWS_FOLLOW_UNFOLLOW_BROADCAST";

  // Notification data keys
  public static final String NOTIFICATION_ID_EXTRAS_KEY = "notificationIdExtrasKey";
  /**
   * Key of the Appboy custom attribute array that holds the subscribed tags.
   */
  public static final String SUBSCRIBED_TAGS_ARRAY_KEY = "tags";

  /**
   * Key for the message type of a notification.
   * <p/>
   * It is a key to represent what type of notification this is, and decide whether or not to display.
   */
  public static final String MESSAGE_TYPE_KEY = "messageType";

  public static final String SAVE_UNSAVE_BROADCAST_KEY = "SAVE_UNSAVE_BROADCAST";

  /**
   * Priority of the intent filters used for the follow/unfollow and save/unsave broadcasts.
   */
  public static final int INTENT_FILTER_PRIORITY_VALUE = 1;

  /**
   * @return True if in Quiet Time, otherwise false.
   */
  public static boolean isInQuietTime() {
    // Always false, so quiet time never applies.
    return false;
  }

  public enum AppboyNotificationMessageType {
    BOTH, //visible in notification bar and inbox
    LOCKSCREEN, // only visible in notification bar
    INBOX, // only visble in app's inbox
    WEARABLE_FEED_DOWNLOAD, // visible in no where.  used in wearable implementation
    UNDEFINED_SILENT; // visible in no where. Defined when nothing else matches or when never actually sent from backend.

    @Override
    public String toString() {
      // These lowercase strings are the values that getNotificationMessageType matches
      // case-insensitively, so changing one changes which incoming messageType maps to it. Every
      // constant has a case, so the default is never reached.
      switch (this) {
        case BOTH:
          return "both";
        case LOCKSCREEN:
          return "lockscreen";
        case INBOX:
          return "inbox";
        case WEARABLE_FEED_DOWNLOAD:
          return "wearable";
        case UNDEFINED_SILENT:
          return "silent";
        default:
          // default is silent mode
          return "silent";
      }
    }
  }

  private static void markInboxMessageAsRead(Context context, Alert alert, Bundle receivedExtras) {
    AppboyNotificationMessageType messageType = getNotificationMessageType(receivedExtras);
    // Visible-only types (LOCKSCREEN), WEARABLE_FEED_DOWNLOAD and UNDEFINED_SILENT leave the read
    // state unchanged.
    if (isItemInInbox(messageType)) {
      NewsItemUtil.markArticleAsRead(context, alert.getNewsItemGuid());
    }
  }

  private static boolean isItemInInbox(AppboyNotificationMessageType messageType) {
    return (messageType == AppboyNotificationMessageType.BOTH || messageType == AppboyNotificationMessageType.INBOX);
  }

  /**
   * alert must not be null; receivedExtras may be null. Every branch builds a new intent, and the
   * launched screen starts a fresh task.
   */
  public static Intent getNotificationDeeplinkLaunchIntent(Context context, Alert alert, Bundle receivedExtras) {
    Intent launchIntent;

    // Video - iff it is a video, launch the video playlist (with ref to where to start) else it is not a video
    if (shouldLaunchVideoPlaylist(alert)) {
      launchIntent = createVideoPlaylistIntent(context, alert.getGuidLong());
      // Only video and article launches mark the item as read, and only when the message type is
      // BOTH or INBOX.
      markInboxMessageAsRead(context, alert, receivedExtras);
    } else if (shouldLaunchArticleScreen(alert)) {

      // Article - SINGLE Article Item Screen if it has a guid
      launchIntent = createNewsArticleIntent(context, alert);
      markInboxMessageAsRead(context, alert, receivedExtras);
    } else if (shouldLaunchLiveStreamScreen(alert)) {

      // LIVE STREAM - Live Video Screen if it has a guid
      launchIntent = createLiveVideoScreenIntent(context, alert);
    } else if (shouldLaunchWebViewScreen(alert)) {

      // Web Page - Web View Screen for the URL
      launchIntent = createWebViewIntent(context, alert);
    } else if (shouldLaunchSectionScreen(alert)) {

      // Section - Sections Screen opened at the matching section
      MainConfig mainConfig = WebConfigurationManager.getInstance().getMainConfig(context);
      String linkSection = alert.linkSection;
      // getSectionList must return an ArrayList, or this cast throws ClassCastException.
      ArrayList<Section> sectionList = (ArrayList<Section>) mainConfig.getSectionList();
      Intent sectionIntent = null;
      // match against either the title or the ref; the last match wins
      if (sectionList != null && StringUtils.isNonEmpty(linkSection)) {
        for (Section section : sectionList) {
          if (section != null) {
            if (linkSection.equalsIgnoreCase(section.getTitle()) || linkSection.equalsIgnoreCase(section.getRef())) {
              sectionIntent = new Intent(context, SectionsPagerActivity.class);
              sectionIntent.putExtra("extra_ref", section.getRef());
              // A timestamp action makes each intent differ under Intent.filterEquals, so intents
              // built at different milliseconds are never treated as the same intent.
              sectionIntent.setAction(String.valueOf(new Date().getTime()));
            }
          }
        }
      }
      // With no match, or an empty section list, the plain sections screen opens with no
      // "extra_ref".
      launchIntent = sectionIntent;
      if (launchIntent == null) {
        launchIntent = new Intent(context, SectionsPagerActivity.class);
        launchIntent.setAction(String.valueOf(new Date().getTime()));
      }
    } else if (shouldLaunchShowScreen(alert)) {

      // Shows - Show Fragment Screen if it has a title or ref
      MainConfig mainConfig = WebConfigurationManager.getInstance().getMainConfig(context);
      String linkShow = alert.linkShow;
      ArrayList<Section> showList = mainConfig.getUserPreferredOriginalAndShowList(context);
      Intent showIntent = null;
      // match against either the title or the ref; the last match wins
      if (showList != null && StringUtils.isNonEmpty(linkShow)) {
        for (Section section : showList) {
          if (section != null) {
            if (linkShow.equalsIgnoreCase(section.getTitle()) || linkShow.equalsIgnoreCase(section.getRef())) {
              showIntent = new Intent(context, OriginalsShowsPagerActivity.class);
              showIntent.putExtra("extra_ref", section.getRef());
              showIntent.setAction(String.valueOf(new Date().getTime()));
            }
          }
        }
      }
      // With no matching show, this falls back to the sections screen, not the shows pager.
      launchIntent = showIntent;
      if (launchIntent == null) {
        launchIntent = new Intent(context, SectionsPagerActivity.class);
        launchIntent.setAction(String.valueOf(new Date().getTime()));
      }
    } else {

      // Default to the main sections screen
      launchIntent = new Intent(context, SectionsPagerActivity.class);
      launchIntent.setAction(String.valueOf(new Date().getTime()));
    }

    if (launchIntent != null) {
      // Make sure when the user hits back they return to the main activity and NOT back to the
      // app the notification was launched from
      launchIntent
              .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      launchIntent.putExtra("intent_extra_override_up_button", true);
      if (receivedExtras != null) {
        // These extras are copied after the ones set above, so a received key with the same name
        // (for example "intent_extra_override_up_button" or "extraNewsItemGuid") overwrites the
        // value put here.
        launchIntent.putExtras(receivedExtras);
      }
    }

    return launchIntent;
  }

  /**
   * Returns UNDEFINED_SILENT for a null bundle, a missing key, a null value or an unknown string.
   * "silent" has no branch of its own and also lands there. Matching ignores case, so "Inbox"
   * gives INBOX.
   */
  public static AppboyNotificationMessageType getNotificationMessageType(Bundle receivedExtras) {
    boolean hasExtras = receivedExtras != null;
    if (hasExtras && receivedExtras.containsKey(MESSAGE_TYPE_KEY)) {
      String notificationType = receivedExtras.getString(MESSAGE_TYPE_KEY);
      if (AppboyNotificationMessageType.BOTH.toString().equalsIgnoreCase(notificationType)) {
        return AppboyNotificationMessageType.BOTH;
      } else if (AppboyNotificationMessageType.LOCKSCREEN.toString().equalsIgnoreCase(notificationType)) {
        return AppboyNotificationMessageType.LOCKSCREEN;
      } else if (AppboyNotificationMessageType.INBOX.toString().equalsIgnoreCase(notificationType)) {
        return AppboyNotificationMessageType.INBOX;
      } else if (AppboyNotificationMessageType.WEARABLE_FEED_DOWNLOAD.toString().equalsIgnoreCase(notificationType)) {
        return AppboyNotificationMessageType.WEARABLE_FEED_DOWNLOAD;
      }
    }
    return AppboyNotificationMessageType.UNDEFINED_SILENT;
  }

  private static boolean shouldLaunchVideoPlaylist(Alert alert) {
    return alert.isVideo();
  }

  private static boolean shouldLaunchArticleScreen(Alert alert) {
    // Live-video deeplinks are excluded so they reach shouldLaunchLiveStreamScreen. A guid of zero
    // or less means no article.
    return !alert.isALiveVideoPushDeeplink() && alert.guid > 0L;
  }

  private static boolean shouldLaunchLiveStreamScreen(Alert alert) {
    return alert.isALiveVideoPushDeeplink() && alert.guid > 0L;
  }

  private static boolean shouldLaunchWebViewScreen(Alert alert) {
    return !TextUtils.isEmpty(alert.linkUrl);
  }

  private static boolean shouldLaunchSectionScreen(Alert alert) {
    return !TextUtils.isEmpty(alert.linkSection);
  }

  private static boolean shouldLaunchShowScreen(Alert alert) {
    return !TextUtils.isEmpty(alert.linkShow);
  }

  /**
   * Returns the {@code LiveVideoActivity}.
   *
   * @return Returns the {@code LiveVideoActivity}.
   */
  private static Intent createLiveVideoScreenIntent(Context context, Alert alert) {
    Intent liveVideoIntent = new Intent(context, LiveVideoActivity.class);
    liveVideoIntent.putExtra("extraBreakingItemGuid", alert.getNewsItemGuid());
    liveVideoIntent.setAction(String.valueOf(new Date().getTime()));
    return liveVideoIntent;
  }

  /**
   * Returns an intent for the NewsItemActivity showing the alert's article.
   *
   * @return Returns an intent for the NewsItemActivity.
   */
  @NonNull
  private static Intent createNewsArticleIntent(Context context, Alert alert) {
    Intent newsItemIntent = new Intent(context, NewsItemActivity.class);
    newsItemIntent.putExtra("extraNewsItemGuid", alert.getNewsItemGuid());
    newsItemIntent.setAction(String.valueOf(new Date().getTime()));
    return newsItemIntent;
  }

  private static Intent createVideoPlaylistIntent(Context context, long videoItemGuid) {
    // This intent gets no timestamp action, unlike the other screens.
    Intent videoPlaylistIntent = new Intent(context, SectionsPagerActivity.class);
    videoPlaylistIntent.putExtra("notificationVideo", "");
    videoPlaylistIntent.putExtra("notificationGuid", videoItemGuid);
    return videoPlaylistIntent;
  }

  @NonNull
  private static Intent createWebViewIntent(Context context, Alert alert) {
    Intent webViewIntent = new Intent(context, WebViewActivity.class);
    webViewIntent.putExtra("UrlFromLinkClick", alert.linkUrl);
    webViewIntent.setAction(String.valueOf(new Date().getTime()));
    return webViewIntent;
  }

  /**
   * Return true if Push Sound Notifications should be enabled based on the last preference the user chose
   *
   * @param context Not null. The context is used to read the shared preferences.
   */
  public static boolean isUserPrefPushSoundEnabled(Context context) {
    return AbcPreferences.getPushSoundPreferenceEnabled(context);
  }

  /**
   * Manually Subscribe to a Custom Attribute aka "tag."
   */
  public static void subscribeToAppboyCustomAttribute(Context context, String customAttribute) {
    if (context != null) {
      if (isAppboySupported() && (customAttribute != null && !TextUtils.isEmpty(customAttribute))) {
        // The local tag set and the following flag are updated only when Appboy is supported and
        // the tag is non-empty. Nothing in this class clears the flag again.
        subscribeToAppboy(context, customAttribute);
        // Keep track of the user's subscribed attributes for other use
        AbcPreferences.addCustomAttributesListForInbox(context, customAttribute);
        // check to see if we should update the flag for user preference related to their subscribed status
        if (!AbcPreferences.getIsFollowingACustomAttributeFlag(context)) {
          AbcPreferences.setIsFollowingACustomAttributeFlag(context, true);
        }
        Log.d("AppboyLogger", "Subscribe to Appboy=" + customAttribute);
      }
    }
  }

  /**
   * Unsubscribe from an Appboy custom attribute (aka "tag"), if Appboy is supported by this build
   */
  public static void unsubscribeToAppboyCustomAttribute(Context context, String customAttribute) {
    if ((context != null) && isAppboySupported() && !TextUtils.isEmpty(customAttribute)) {
      // Tracking fires before the remote removal and the local set update. An empty tag or an
      // unsupported build skips all three.
      OmnitureTracking.fireUnsubscribeSlug(customAttribute);
      // Model Appboy's way of custom attributes for users
      Appboy.getInstance(context).getCurrentUser().removeFromCustomAttributeArray(SUBSCRIBED_TAGS_ARRAY_KEY, customAttribute);

      // Keep track of the user's subscribed attributes for other use
      AbcPreferences.removeCustomAttributesListForInbox(context, customAttribute);

      Log.d("AppboyLogger", "Unsubscribe from Appboy=" + customAttribute);
    }

  }

  public static void subscribeToAppboy(Context context, String customAttribute) {
    if (context != null) {
      if (isAppboySupported() && (customAttribute != null && !TextUtils.isEmpty(customAttribute))) {
        // This only updates Appboy and tracking. Callers that need the local tag set kept in step
        // use subscribeToAppboyCustomAttribute.
        OmnitureTracking.fireSubscribeToNewTaggedAlert(customAttribute);
        // Model Appboy's way of custom attributes for users
        Appboy.getInstance(context).getCurrentUser().addToCustomAttributeArray(SUBSCRIBED_TAGS_ARRAY_KEY, customAttribute);
        Appboy.getInstance(context).logCustomEvent(context.getString(R.string.followed_slug));
      }
    }
  }

  /**
   * @return true if the flavor is not Amazon. Appboy is not supported on amazon.
   */
  public static boolean isAppboySupported() {
    // Uses the static application context, so the answer does not depend on any caller context.
    return !AbcNewsUtil.isAmazonMarket(AbcNewsApplication.getStaticApplicationContext());
  }

  /**
   * Returns if the user is following a custom attribute prefs
   *
   * @param context         not null
   * @param customAttribute not null
   */
  public static boolean isFollowingCustomAttributeInLocalStorage(Context context, String customAttribute) {
    // A null context gives false instead of throwing.
    return context != null && AbcPreferences.getCustomAttributesListForInbox(context).contains(customAttribute);
  }

  /**
   * @return the list of all subscribed attributes from local storage
   */
  public static Set<String> getCustomAttributeListStringInLocalStorage(Context context) {
    return AbcPreferences.getCustomAttributesListForInbox(context);
  }

  /**
   * Returns the list of all subscribed attributes from local storage if debug logging is enabled.
   */
  public static String getCustomAttributeListStringInLocalStorageForDebug(Context context) {
    // Returns an empty string when debug logging is off.
    return Log.getsDebugLoggingState() ? AbcPreferences.getCustomAttributesListForInbox(context).toString() : "";
  }

  /**
   * Manually unsubscribe from a series of custom attribute strings
   *
   * @param customAttributeItemsToUnsubscribe not null
   */
  public static void unsubscribeToAppboyCustomAttributes(Context context, List<String> customAttributeItemsToUnsubscribe) {
    // Consumes the caller's list: each tag is removed from the front until it is empty. The list
    // must be mutable, and a null or empty list does nothing.
    while (customAttributeItemsToUnsubscribe != null && customAttributeItemsToUnsubscribe.size() > 0) {
      // Remove the first attribute from the list and then unsubscribe from it
      unsubscribeToAppboyCustomAttribute(context, customAttributeItemsToUnsubscribe.remove(0));
    }
  }

  /**
   * Toggles based on the locally stored tag set, not on Appboy's copy. The broadcast is sent after
   * either branch, even when Appboy is unsupported and nothing changed.
   */
  public static void onNotificationSubscription(Context context, String customAttribute) {
    if (context != null && StringUtils.isNonEmpty(customAttribute)) {
      if (isFollowingCustomAttributeInLocalStorage(context, customAttribute)) {
        unsubscribeToAppboyCustomAttribute(context, customAttribute);
      } else {
        subscribeToAppboyCustomAttribute(context, customAttribute);
      }
      sendFollowUnfollowBroadcast(context);
    }
  }

  public static void onNotificationSubscription(Context context, NewsItem newsItem) {
    if (context != null && newsItem != null) {
      onNotificationSubscription(context, newsItem.getCustomAttribute());
    }
  }

  public static void registerAndroidWearAppboyCustomAttribute(Context context) {
    if (context != null && isAppboySupported()) {
      // we should show that they have android wear if it isnt there yet
      OmnitureTracking.fireSubscribeToNewTaggedAlert("has-androidwear");
      // Stored as a boolean user attribute, yet also added to the local tag set, so setAppboyUser
      // must single it out and isFollowingCustomAttributeInLocalStorage reports it as followed.
      Appboy.getInstance(context).getCurrentUser().setCustomUserAttribute("has-androidwear", true);
      Log.d("AppboyLogger", "Set has-androidwear as TRUE for appboy");

      // Keep track of the user's subscribed attributes for other use
      AbcPreferences.addCustomAttributesListForInbox(context, "has-androidwear");
    }
  }

  /**
   * The "user set" flag is stored only after a non-empty registration id comes back, so an empty
   * id makes the next call retry. The flag is written before changeUser runs.
   */
  public static void setAppboyUser(Context context) {
    if (!AbcPreferences.getHasAppboyUserBeenSetFlag(context) && isAppboySupported()) {
      String GCM_ID = Appboy.getInstance(context).getAppboyPushMessageRegistrationId();
      // Careful sometimes nothing comes back from the call above which means we should NOT set this flag
      // otherwise the user never gets push notifs from Appboy if the GCM_ID is incorrect
      if (!TextUtils.isEmpty(GCM_ID)) {
        // Note: Putting this inside since we do not want to set this flag otherwise -- in case Appboy SDK doesn't properly initialize the first time
        AbcPreferences.setHasAppboyUserBeenSetFlag(context, true);

        // --- Change user with GCM_ID
        Appboy.getInstance(context).changeUser(GCM_ID);
        Log.d("AppboyLogger", "Setting Appboy User with GcmID=" + GCM_ID);

        // --- Set up previously existing custom attributes
        Set<String> savedAttributes = AbcPreferences.getCustomAttributesListForInbox(context);
        if (savedAttributes != null) {
          for (String tag : savedAttributes) {
            if (!TextUtils.isEmpty(tag)) {
              Log.d("AppboyLogger", "Resubscribing to attribute=" + tag);

              // "has-androidwear" is kept in the same local set but sent as a boolean attribute,
              // not as an entry in the tags array.
              if (tag.equalsIgnoreCase("has-androidwear")) {
                // show that they have android wear if it isnt there yet
                Appboy.getInstance(context).getCurrentUser().setCustomUserAttribute("has-androidwear", true);
              } else {
                // Model Appboy's way of registering custom attributes for users
                Appboy.getInstance(context).getCurrentUser().addToCustomAttributeArray(SUBSCRIBED_TAGS_ARRAY_KEY, tag);
              }
            }
          }
        }
      }
    } else if (context != null && isAppboySupported()) {
      String GCMID = Appboy.getInstance(context).getAppboyPushMessageRegistrationId();
      Log.d("AppboyLogger", "Appboy User already set.  GCM ID is=" + GCMID);
    }
  }

  public static void updateAppBoySubscriptionTypeBasedOnSharedPrefs(Context context) {
    if (context != null && isAppboySupported()) {
      // a push notification preference of PUSH_NOTIF_INBOX_ONLY or PUSH_NOTIF_ALL means the user is subscribed, anything else means unsubscribed
      if (AbcPreferences.getPushNotifPreference(context) == AbcPreferences.PUSH_NOTIF_INBOX_ONLY || AbcPreferences.getPushNotifPreference(context) == AbcPreferences.PUSH_NOTIF_ALL) {
        Appboy.getInstance(context).getCurrentUser().setPushNotificationSubscriptionType(NotificationSubscriptionType.SUBSCRIBED);
      } else {
        Appboy.getInstance(context).getCurrentUser().setPushNotificationSubscriptionType(NotificationSubscriptionType.UNSUBSCRIBED);
      }
    }
  }

  /**
   * Start listening for follow/unfollow broadcasts
   *
   * @param receiver not null
   */
  public static void registerFollowUnfollowReceiver(Context context, FollowUnfollowReceiver receiver) {
    registerReceiver(context, receiver, SHOWS_FOLLOW_UNFOLLOW_BROADCAST_KEY);
  }

  /**
   * Start listening for save/unsave broadcasts
   *
   * @param receiver not null
   */
  public static void registerSaveUnsaveReceiver(Context context, SaveUnsaveReceiver receiver) {
    registerReceiver(context, receiver, SAVE_UNSAVE_BROADCAST_KEY);
  }

  /**
   * Stops all listeners for passed in {@code receiver}
   *
   * @param context        not null
   * @param receiverToStop not null
   */
  public static void unregisterReceiver(Context context, BroadcastReceiver receiverToStop) {
    if (context != null && receiverToStop != null) {
      // Android throws IllegalArgumentException if this receiver is not currently registered, so
      // call it once per registerReceiver call.
      context.unregisterReceiver(receiverToStop);
    }
  }

  /**
   * Starts listening for a specific {@link String broadcastKey} that {@code receiver} is registered with.
   *
   * @param context      not null
   * @param receiver     not null
   * @param broadcastKey not null
   */
  private static void registerReceiver(Context context, BroadcastReceiver receiver, String broadcastKey) {
    if (context != null && receiver != null) {
      IntentFilter intentFilter = new IntentFilter(broadcastKey);
      intentFilter.setPriority(INTENT_FILTER_PRIORITY_VALUE);
      // Each registration must be matched by unregisterReceiver before the context goes away, or
      // the receiver leaks.
      context.registerReceiver(receiver, intentFilter);
    }
  }

  /**
   * Sends a broadcast with the {@link #SHOWS_FOLLOW_UNFOLLOW_BROADCAST_KEY} action to
   * the registered receivers.
   */
  public static void sendFollowUnfollowBroadcast(Context context) {
    if (context != null) {
      // The intent carries only an action, so every receiver registered for that action gets it.
      Intent broadcast = new Intent(SHOWS_FOLLOW_UNFOLLOW_BROADCAST_KEY);
      context.sendBroadcast(broadcast);
    }
  }

  /**
   * Sends a broadcast with the {@link #SAVE_UNSAVE_BROADCAST_KEY} action to
   * the registered receivers.
   */
  public static void sendSaveUnsaveBroadcast(Context context) {
    if (context != null) {
      Intent broadcast = new Intent(SAVE_UNSAVE_BROADCAST_KEY);
      context.sendBroadcast(broadcast);
    }
  }

  /**
   * Visibility of followedIcon is set to {@link ImageView#GONE} if the {@code customAttribute}
   * is not followed and set to {@link ImageView#VISIBLE} otherwise
   *
   * @param context         not null
   * @param followedIcon    not null
   * @param customAttribute for a specific {@link NewsItem}
   */
  public static void setBellIconVisibility(Context context, ImageView followedIcon, String customAttribute) {
    if (context != null && followedIcon != null) {
      // A null context is filtered out above, so this only reflects the local tag set.
      if (!NotificationUtils.isFollowingCustomAttributeInLocalStorage(context, customAttribute)) {
        // gone
        followedIcon.setVisibility(ImageView.GONE);
      } else {
        // visible
        followedIcon.setVisibility(ImageView.VISIBLE);
      }
    }
  }
}
