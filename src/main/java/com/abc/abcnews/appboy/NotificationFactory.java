/*
 * Turns an incoming Appboy push into the Android notification the app shows, or into none at all.
 * createNotification first uses the message type and the user's push preference to decide between
 * returning null, an empty Notification, or a built one. For a built notification,
 * makeBaseNotificationUI applies the Appboy payload settings together with the app's icon, sound
 * and vibration rules. Share, Follow and Unfollow buttons are then added to the phone notification
 * and to the wearable extender. Both button sets use the same mask, read from an integer resource
 * named after the alert's category.
 */
package com.abc.abcnews.appboy;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Alert;
import com.abc.abcnews.util.AbcPreferences;
import com.appboy.IAppboyNotificationFactory;
import com.appboy.configuration.XmlAppConfigurationProvider;
import com.appboy.push.AppboyNotificationActionUtils;
import com.appboy.push.AppboyNotificationRemoteViewsUtils;
import com.appboy.push.AppboyNotificationUtils;
import com.appboy.push.AppboyWearableNotificationUtils;
import com.appboy.support.AppboyImageUtils;
import com.torlator.tools.Log;

public class NotificationFactory implements IAppboyNotificationFactory {

    private static String TAG = NotificationFactory.class.getName().toString();

    /**
     * Marked volatile so that the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile NotificationFactory sInstance = null;

    /**
     * Bit flags that are combined with OR in the category resources. For example, 3 means Share
     * and Follow, 6 means Follow and Unfollow, and 7 means all three buttons.
     */
    private interface AlertButtonMask {
        public static final int MASK_NONE = 0;
        public static final int MASK_SHARE = 1;
        public static final int MASK_FOLLOW = 2;
        public static final int MASK_UNFOLLOW = 4;
    }

    /**
     * Lazily creates the single shared factory. The second null check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static NotificationFactory getInstance() {
        if (sInstance == null) {
            synchronized (NotificationFactory.class) {
                if (sInstance == null) {
                    sInstance = new NotificationFactory();
                }
            }
        }
        return sInstance;
    }

    @Override
    public Notification createNotification(XmlAppConfigurationProvider appConfigurationProvider, Context context, Bundle pushExtras, Bundle appboyExtras) {

        // The message type read from the Appboy extras picks which of the three outcomes below
        // applies.
        NotificationUtils.AppboyNotificationMessageType appboyNotificationMessageType = NotificationUtils.getNotificationMessageType(appboyExtras);

        Log.d("AppboyLogger", "NotificationFactory createNotification - MessageType=" + appboyNotificationMessageType);

        // Returns null when the user has turned alerts off, when the type is UNDEFINED_SILENT, or
        // when the type is LOCKSCREEN and the user wants inbox only. This check runs first, so the
        // no-alerts preference wins even for INBOX messages.
        if (userPrefNoAlerts(context) || appboyNotificationMessageType == NotificationUtils.AppboyNotificationMessageType.UNDEFINED_SILENT || (appboyNotificationMessageType == NotificationUtils.AppboyNotificationMessageType.LOCKSCREEN && usersPrefInboxOnly(context))) {
            Log.d("AppboyLogger", "NotificationFactory createNotification - User No Alerts Pref Set OR UNDEFINED_SILENT Type, no Notification UI");
            return null;
        }

        // For INBOX, WEARABLE_FEED_DOWNLOAD, or BOTH under the inbox-only preference, returns a
        // bare Notification with no title, icon or actions. The receiver does the inbox and wear
        // work for these types.
        if ((appboyNotificationMessageType == NotificationUtils.AppboyNotificationMessageType.INBOX) || (appboyNotificationMessageType == NotificationUtils.AppboyNotificationMessageType.WEARABLE_FEED_DOWNLOAD) || (appboyNotificationMessageType == NotificationUtils.AppboyNotificationMessageType.BOTH && usersPrefInboxOnly(context))) {
            Log.d("AppboyLogger", "NotificationFactory createNotification - INBOX or WEARABLE or (BOTH & User Inbox Only Pref), Create Notification Object but no UI");
            return new Notification();
        }

        // Parse the Alert from the push payload
        Alert alert = Alert.parseFromBundleAppboy(pushExtras, appboyExtras);

        // Auto-cancel removes the notification once the user taps its content.
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).setAutoCancel(true);

        // The mask is computed once and passed to both the phone and the wearable button setup, so
        // both show the same set of buttons.
        int alertCategoryFlags = getAlertCategoryMask(context, alert.category);
        Log.d("AppboyLogger", "NotificationFactory createNotification - Create UI Notification with category =" + alert.category);

        // Builds the payload-driven base first. addAction appends, so the app's own buttons come
        // after any actions the payload adds inside makeBaseNotificationUI.
        makeBaseNotificationUI(appConfigurationProvider, context, pushExtras, appboyExtras, notificationBuilder);

        setupNotificationActionButtons(context, alert, pushExtras, appboyExtras, notificationBuilder, alertCategoryFlags);

        setupWearableOptions(context, alert, pushExtras, appboyExtras, notificationBuilder, alertCategoryFlags);

        return notificationBuilder.build();
    }

    /**
     * Applies the Appboy payload fields in a fixed order: text and intent, then sound, then the
     * small icon, then the version-specific layout and styling.
     */
    private void makeBaseNotificationUI(XmlAppConfigurationProvider appConfigurationProvider,
                                        Context context, Bundle pushExtras, Bundle appboyExtras,
                                        NotificationCompat.Builder notificationBuilder) {
        // Non-configurable content settings. We need these settings for core Appboy functionality.
        AppboyNotificationUtils.setTitleIfPresent(notificationBuilder, pushExtras);
        AppboyNotificationUtils.setContentIfPresent(notificationBuilder, pushExtras);
        AppboyNotificationUtils.setTickerIfPresent(notificationBuilder, pushExtras);
        AppboyNotificationUtils.setContentIntentIfPresent(context, notificationBuilder, pushExtras);
        AppboyNotificationUtils.setLargeIconIfPresentAndSupported(context, appConfigurationProvider, notificationBuilder);

        setupPushSoundVibrationAndLight(context, notificationBuilder, pushExtras);

        int smallNotificationIconResourceId;
        // Below Lollipop the dark stacked logo is used, and from Lollipop on the ic_abc_noti
        // drawable is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            smallNotificationIconResourceId = R.drawable.ic_abcnews_actionbar_stackedlogo_dark;
        } else {
            smallNotificationIconResourceId = R.drawable.ic_abc_noti;
        }
        notificationBuilder.setSmallIcon(smallNotificationIconResourceId);

        // Larger Media, Image, and Summary settings.
        boolean largeIconReceived = AppboyNotificationUtils.setLargeIconIfPresentAndSupported(context, appConfigurationProvider, notificationBuilder);

        // On API 11 to 15 a custom multi-line RemoteViews layout replaces the content, and the
        // method returns early. Summary, priority, style, payload actions, accent, visibility,
        // public version and Wear settings are then all skipped. The last argument asks the view
        // to draw the small icon when no large icon was set.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)) {
            RemoteViews multiLineExpandedView = AppboyNotificationRemoteViewsUtils.createMultiLineContentNotificationView(context, pushExtras, smallNotificationIconResourceId, !largeIconReceived);
            if (multiLineExpandedView != null) {
                notificationBuilder.setContent(multiLineExpandedView);
            }
            return;
        }

        // Every call from here on is reached only on API levels outside 11 to 15.
        AppboyNotificationUtils.setSummaryTextIfPresentAndSupported(notificationBuilder, pushExtras);
        AppboyNotificationUtils.setPriorityIfPresentAndSupported(notificationBuilder, pushExtras);
        AppboyNotificationUtils.setStyleIfSupported(context, notificationBuilder, pushExtras, appboyExtras);

        // Notification actions.
        AppboyNotificationActionUtils.addNotificationActions(context, notificationBuilder, pushExtras);

        // Accent settings (Lollipop+ only)
        AppboyNotificationUtils.setAccentColorIfPresentAndSupported(appConfigurationProvider, notificationBuilder, pushExtras);

        // Visibility settings (Lollipop+ only)
        AppboyNotificationUtils.setCategoryIfPresentAndSupported(notificationBuilder, pushExtras);
        AppboyNotificationUtils.setVisibilityIfPresentAndSupported(notificationBuilder, pushExtras);
        AppboyNotificationUtils.setPublicVersionIfPresentAndSupported(context, appConfigurationProvider, notificationBuilder, pushExtras);

        // Android Wear settings.
        AppboyWearableNotificationUtils.setWearableNotificationFeaturesIfPresentAndSupported(context, notificationBuilder, pushExtras);
    }

    /**
     * Three separate deep-link intents are built so that each one carries only its own button
     * extra. addNotificationIdToIntent also tags each with the notification id and passes a null
     * intent through unchanged.
     */
    private void setupNotificationActionButtons(Context context, Alert alert, Bundle pushExtras, Bundle appboyExtras, NotificationCompat.Builder notificationBuilder, int alertCategoryFlags) {
        Intent shareIntent = addNotificationIdToIntent(NotificationUtils.getNotificationDeeplinkLaunchIntent(context, alert, appboyExtras), pushExtras);
        Intent followIntent = addNotificationIdToIntent(NotificationUtils.getNotificationDeeplinkLaunchIntent(context, alert, appboyExtras), pushExtras);
        Intent unFollowIntent = addNotificationIdToIntent(NotificationUtils.getNotificationDeeplinkLaunchIntent(context, alert, appboyExtras), pushExtras);
        int notificationId = AppboyNotificationUtils.getNotificationId(pushExtras);

        // A button is added only when its bit is set. For example, a mask of 5 adds Share and
        // Unfollow but not Follow.
        if ((alertCategoryFlags & AlertButtonMask.MASK_SHARE) > 0) {
            // The whole Alert goes into the share intent, while Follow and Unfollow carry only
            // alert.customAttribute.
            shareIntent.putExtra("notificationsExtraShare", alert);
            // Request code offsets 1, 2 and 3 keep the three PendingIntents apart, since intents
            // that differ only in extras are otherwise treated as the same PendingIntent. The codes
            // are based on the notification id (six per notification, with the wearable's 4 to 6),
            // so FLAG_CANCEL_CURRENT only replaces a button of the same notification.
            notificationBuilder.addAction(R.drawable.btn_notification_share, "Share", PendingIntent.getActivity(context, notificationId * 6 + 1, shareIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        }
        if ((alertCategoryFlags & AlertButtonMask.MASK_FOLLOW) > 0) {
            followIntent.putExtra("notificationsExtraFollow", alert.customAttribute);
            notificationBuilder.addAction(R.drawable.btn_notification_follow, "Follow", PendingIntent.getActivity(context, notificationId * 6 + 2, followIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        }
        if ((alertCategoryFlags & AlertButtonMask.MASK_UNFOLLOW) > 0) {
            unFollowIntent.putExtra("notificationsExtraUnfollow", alert.customAttribute);
            notificationBuilder.addAction(R.drawable.btn_notification_unfollow, "Unfollow", PendingIntent.getActivity(context, notificationId * 6 + 3, unFollowIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        }
    }

    /**
     * In quiet time, or when the user has push sound off, the notification gets lights only.
     * Otherwise it gets default vibration and lights, plus a sound taken from the bundle's "sd"
     * entry or else the app's own push sound. A null bundle leaves vibration and lights with no
     * sound set.
     */
    private void setupPushSoundVibrationAndLight(Context context, NotificationCompat.Builder notificationBuilder, Bundle appboyExtras) {
        boolean isPushSoundEnabled = NotificationUtils.isUserPrefPushSoundEnabled(context);
        if (NotificationUtils.isInQuietTime() || !isPushSoundEnabled) {
            setupQuietPushes(notificationBuilder);
            return;
        }

        // setDefaults replaces any earlier defaults flags, so the sound choice below has to come
        // after this call.
        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        if (appboyExtras != null) {
            // If we have a custom sound payload param, use it.
            if (appboyExtras.containsKey("sd")) {
                setupAppboyPayloadProvidedSounds(notificationBuilder, appboyExtras);
                return;
            }

            if (context != null) {
                // Otherwise, we use the default push sound in the app.
                setupAbcDefaultSounds(context, notificationBuilder);
            }
        }
    }

    /**
     * Setting the defaults to DEFAULT_LIGHTS alone also clears any default sound or vibrate flag
     * set before.
     */
    private void setupQuietPushes(NotificationCompat.Builder notificationBuilder) {
        // No sound or vibration, lights only
        notificationBuilder.setVibrate(null);
        notificationBuilder.setSound(null);
        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
    }

    private void setupAbcDefaultSounds(Context context, NotificationCompat.Builder notificationBuilder) {
        // Use the app's raw resource push sound
        notificationBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.push_sound));
    }

    private void setupAppboyPayloadProvidedSounds(NotificationCompat.Builder notificationBuilder, Bundle appboyExtras) {

        // A null value sets nothing more, so the caller's vibration and lights stay with no sound.
        // The value "d" switches to the platform default sound, vibration and lights. Any other
        // value is parsed as the sound's URI.
        String soundDestination = appboyExtras.getString("sd");
        if (soundDestination != null) {
            if (!soundDestination.equals("d")) {
                notificationBuilder.setSound(Uri.parse(soundDestination));
                return;
            } else {
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            }
        }
    }

    /**
     * Adds the wearable-only actions and background through a WearableExtender. Follow and
     * Unfollow fire broadcasts, and Share opens an activity like the phone button does. With
     * notification id 10 the request codes are 64, 65 and 66, which sit just after the phone's 61
     * to 63.
     */
    private void setupWearableOptions(Context context, Alert alert, Bundle pushExtras, Bundle appboyExtras, NotificationCompat.Builder notificationBuilder, int alertCategoryFlags) {

        Intent wearShareIntent = NotificationUtils.getNotificationDeeplinkLaunchIntent(context, alert, appboyExtras);
        int notificationId = AppboyNotificationUtils.getNotificationId(pushExtras);
        // Follow and Unfollow on the wearable are broadcasts sharing one action string, so request
        // code offsets 4 and 5 keep their PendingIntents distinct. Share opens an activity with
        // offset 6. As with the phone buttons, the codes are based on the notification id.
        Intent wearFollowIntent = new Intent("com.abc.abcnews.broadcast_notification_action");
        Intent wearUnfollowIntent = new Intent("com.abc.abcnews.broadcast_notification_action");

        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();

        if ((alertCategoryFlags & AlertButtonMask.MASK_FOLLOW) > 0) {
            wearFollowIntent.putExtra("notificationsExtraFollow", alert.customAttribute);
            // Only the Follow broadcast carries the wearable-device flag set to true.
            wearFollowIntent.putExtra("intent_extra_is_wearable_device_flag", true);
            PendingIntent pendingFollowIntent = PendingIntent.getBroadcast(context, notificationId * 6 + 4, wearFollowIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Action followAction = new NotificationCompat.Action.Builder(R.drawable.icon_followed_white_wear, "Follow", pendingFollowIntent).build();
            extender.addAction(followAction);
        }

        if ((alertCategoryFlags & AlertButtonMask.MASK_UNFOLLOW) > 0) {
            wearUnfollowIntent.putExtra("notificationsExtraUnfollow", alert.customAttribute);
            PendingIntent pendingUnfollowIntent = PendingIntent.getBroadcast(context, notificationId * 6 + 5, wearUnfollowIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Action unfollowAction = new NotificationCompat.Action.Builder(R.drawable.icon_followed_white_wear, "Unfollow", pendingUnfollowIntent).build();
            extender.addAction(unfollowAction);
        }

        if ((alertCategoryFlags & AlertButtonMask.MASK_SHARE) > 0) {
            wearShareIntent.putExtra("notificationsExtraShare", alert);
            PendingIntent pendingShareIntent = PendingIntent.getActivity(context, notificationId * 6 + 6, wearShareIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Action shareAction = new NotificationCompat.Action.Builder(R.drawable.com_appboy_ic_share_white, "Share", pendingShareIntent).build();
            extender.addAction(shareAction);
        }

        // The background image is fetched within this call from the alert's wearImage URI. An
        // empty or null value, or a failed load, leaves the wearable with no background.
        if (!TextUtils.isEmpty(alert.wearImage)) {
            Bitmap bitmap = AppboyImageUtils.getBitmap(Uri.parse(alert.wearImage));
            if (bitmap != null) {
                extender.setBackground(bitmap);
            }
        }

        // The actions and background in the extender are attached to the builder here. Without
        // this call none of the wearable settings would take effect.
        notificationBuilder.extend(extender);
    }


    /**
     * Gets the alert category flags for a given category and context.
     * <p/>
     * The returned integer bitmask corresponds one to one with the canonical values defined in
     * {@link AlertButtonMask}.
     * <p/>
     * If the XML category resource is not found, the constant
     * {@link AlertButtonMask#MASK_NONE} is returned.
     *
     * @param context  Supplies the Resources object.
     * @param category The alert category as provided by the news service. Should match the provided
     *                 resources.
     * @return The corresponding alert category mask. Returns {@link AlertButtonMask#MASK_NONE} if
     * no matching category resource exists.
     */
    private int getAlertCategoryMask(Context context, String category) {

        // For example, category "breaking" looks up the integer resource
        // "alert_category_breaking". A stored value of 6 yields the Follow and Unfollow buttons. A
        // null category becomes the name "alert_category_null".
        int resId = context.getResources().getIdentifier
                ("alert_category_" + category, "integer", context.getPackageName());
        if (resId == 0) {
            // No integer resource exists for this category, so no buttons are shown.
            return AlertButtonMask.MASK_NONE;
        } else {
            // Otherwise, the integer resource holds the button mask for this category.
            return context.getResources().getInteger(resId);
        }
    }

    /**
     * True only when the stored push preference equals PUSH_NOTIF_NO_ALERTS.
     */
    private boolean userPrefNoAlerts(Context context) {
        if (AbcPreferences.getPushNotifPreference(context) == AbcPreferences.PUSH_NOTIF_NO_ALERTS) {
            return true;
        }
        return false;
    }

    /**
     * True only when the stored push preference equals PUSH_NOTIF_INBOX_ONLY. This is checked for
     * the LOCKSCREEN and BOTH message types.
     */
    private boolean usersPrefInboxOnly(Context context) {
        if (AbcPreferences.getPushNotifPreference(context) == AbcPreferences.PUSH_NOTIF_INBOX_ONLY) {
            return true;
        }
        return false;
    }

    /**
     * Stores the push's notification id under "notificationIdExtrasKey" and returns the same
     * intent, or null if it was given null.
     */
    private Intent addNotificationIdToIntent(Intent notificationIntent, Bundle pushBundle) {
        if (notificationIntent != null) {
            int notificationId = AppboyNotificationUtils.getNotificationId(pushBundle);
            notificationIntent.putExtra("notificationIdExtrasKey", notificationId);
        }
        return notificationIntent;
    }
}
