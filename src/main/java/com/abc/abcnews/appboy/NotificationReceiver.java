/*
 * Handles two app-specific Appboy broadcasts, one for a received push and one for an opened
 * notification, after a user preference check that can stop all processing. On receive it parses
 * an Alert from the intent extras. INBOX and BOTH messages are stored in the Alert table and
 * prefetch their news item, and other messages only prefetch it. It can then notify the wear side
 * of an inbox message and start the wear feed download. On open it launches the deep-link activity
 * for the alert. Stored alerts are trimmed to a configured maximum after each insert.
 */
package com.abc.abcnews.appboy;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.table.Alert;
import com.abc.abcnews.service.NewsItemDownloadService;
import com.abc.abcnews.service.WearFeedDownloadService;
import com.abc.abcnews.util.AbcPreferences;
import com.torlator.tools.Log;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = NotificationReceiver.class.getCanonicalName();

    /**
     * Only these two actions are handled, and any other action reaching onReceive is ignored.
     */
    private static final String APPBOY_PUSH_RECEIVED_INTENT_ACTION = "com.abc.abcnews.intent.APPBOY_PUSH_RECEIVED";
    private static final String APPBOY_NOTIFICATION_OPENED_INTENT_ACTION = "com.abc.abcnews.intent.APPBOY_NOTIFICATION_OPENED";

    public static final String SOURCE_KEY = "source";
    private static final String SOURCE_VALUE_APPBOY = "Appboy";

    /**
     * Keeps only the newest maxCount alerts by _id. For example, with maxCount 50 and 60 rows, the
     * 10 rows with the lowest _id are deleted. If the configuration is missing, maxCount stays -1
     * and nothing is deleted, and the same happens when it is zero.
     */
    public static void deleteOldAlertsFromDatabase(Context context) {
        if (context != null) {
            int maxCount = -1;
            if (WebConfigurationManager.getInstance().getMainConfigData() != null && WebConfigurationManager.getInstance().getMainConfigData().getAlertsMainConfigData() != null) {
                maxCount = WebConfigurationManager.getInstance().getMainConfigData().getAlertsMainConfigData().getMaxAlertCount();
            }
            if (maxCount > 0) {
                AbcNewsDbHelper dbHelper = new AbcNewsDbHelper(context.getApplicationContext());
                String query = "DELETE FROM Alert WHERE _id NOT IN ( SELECT _id FROM Alert ORDER BY _id DESC LIMIT " + maxCount + " )";
                try {
                    dbHelper.getWritableDatabase().execSQL(query);
                } finally {
                    // Closing in finally releases the helper even when the DELETE throws.
                    dbHelper.close();
                }
            }
        }
    }

    /**
     * Starts a background download of the alert's news item with the save and follow flags off.
     * Nothing starts for a null alert or one whose news-item guid is not positive.
     */
    private static void fetchNewsItem(Context context, Alert alert) {
        if (alert != null && alert.getNewsItemGuid() > 0) {
            Log.d("AppboyLogger", "Start Fetch news Item Service for alert guid=" + alert.getNewsItemGuid());
            Intent serviceIntent = new Intent(context, NewsItemDownloadService.class);
            serviceIntent.putExtra("extraSave", false);
            serviceIntent.putExtra("extraFollow", false);
            serviceIntent.putExtra("extraGuidToDownload", alert.guid);
            context.startService(serviceIntent);
        }
    }

    /**
     * Reuses the intent's "extra" bundle, or a new one if it is missing, and adds the campaign id
     * and the source "Appboy" to it. These extras then feed the deep-link intent.
     */
    private Bundle getPushExtrasBundle(Intent intent) {
        Bundle bundle = intent.getBundleExtra("extra");
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("cid", intent.getStringExtra("cid"));
        bundle.putString(SOURCE_KEY, SOURCE_VALUE_APPBOY);
        return bundle;
    }

    /**
     * Dispatches on the intent action. Any action other than the two known ones does nothing.
     */
    private void handleAppboyActionIntents(Context context, Intent intent, String action, Alert alert, Bundle appboyExtrasBundle) {
        if (APPBOY_PUSH_RECEIVED_INTENT_ACTION.equals(action)) {
            handleAppboyReceiveAction(context, intent, alert, appboyExtrasBundle);
        } else if (APPBOY_NOTIFICATION_OPENED_INTENT_ACTION.equals(action)) {
            handleAppboyOpenNotificationAction(context, intent, alert);
        }
    }

    private void handleAppboyOpenNotificationAction(Context context, Intent intent, Alert alert) {
        Log.d("AppboyLogger", "AppBoy NotificationReceiver - onReceive: OPEN INTENT Action");
        launchApp(context, alert, getPushExtrasBundle(intent));
    }

    /**
     * For INBOX or BOTH with a parsed alert, it sets the new-alerts flag, stores the alert
     * together with its news-item fetch, and records its custom attribute for the inbox. Otherwise
     * it only fetches the news item, so each path fetches once. The wear steps after this run in
     * both cases.
     */
    private void handleAppboyReceiveAction(Context context, Intent intent, Alert alert, Bundle appboyExtrasBundle) {
        boolean saveToInbox = false;
        NotificationUtils.AppboyNotificationMessageType notificationMessageType = NotificationUtils.getNotificationMessageType(appboyExtrasBundle);

        Log.d("AppboyLogger", "AppBoy NotificationReceiver - onReceive: RECEIVE Action");
        // Save to inbox if the message type is INBOX or BOTH.
        if (shouldSaveToInboxDatabase(alert, notificationMessageType)) {
            Log.d("AppboyLogger", "AppBoy handleAppboyReceiveAction - Should Save To Inbox!");
            AbcPreferences.setHasNewAlertsFlag(context, true);
            saveToInbox = true;
            retrieveMessages(context, alert);
            AbcPreferences.addCustomAttributesListForInbox(context, alert.customAttribute);
        }
        // News item is not saved in inbox database so just fetch to save to news item database in background.
        if (alert != null && !saveToInbox) {
            fetchNewsItem(context, alert);
        }

        handleInboxMessageWearNotification(context, alert, notificationMessageType);
        handleWearDailyDigest(context, appboyExtrasBundle);
    }

    private void handleInboxMessageWearNotification(Context context, Alert alert, NotificationUtils.AppboyNotificationMessageType notificationMessageType) {
        if (shouldShowInboxWearMessageNotification(context, alert, notificationMessageType)) {
            Log.d("AppboyLogger", "AppBoy handleAppboyReceiveAction - Should show inbox wear message notification!");
            // The whole Alert is sent in a broadcast under "intent_extra_alert_object" for the
            // wear side to show.
            Intent intent = new Intent("com.abc.abcnews.broadcast_wear_rich_push_action");
            intent.putExtra("intent_extra_alert_object", alert);
            context.sendBroadcast(intent);
        }
    }

    private void handleWearDailyDigest(Context context, Bundle appboyExtrasBundle) {
        if (shouldTriggerWearDailyDigestFeedDownload(context, appboyExtrasBundle)) {
            Log.d("AppboyLogger", "AppBoy handleAppboyReceiveAction - Should trigger wear daily digest feed download!");
            initializeWearFeedService(context);
        }
    }

    private void initializeWearFeedService(Context context) {
        Log.d("AppboyLogger", "AppBoy NotificationReceiver - Start Wear Feed Download!");
        // startService returns null when no matching service is found, so the log records whether
        // the download started.
        ComponentName componentName = context.startService(new Intent(context, WearFeedDownloadService.class));
        if (componentName == null) {
            Log.d("AppboyLogger", "AppBoy NotificationReceiver - initializeWearFeedService: failed");
        } else {
            Log.d("AppboyLogger", "AppBoy NotificationReceiver - initializeWearFeedService: Wear feed service success. Component Name =" + componentName.flattenToString());
        }
    }

    private static void retrieveMessages(Context context, Alert alert) {
        if (context != null) {
            fetchNewsItem(context, alert);
            // The insert happens only after the fetch has been started, and only when the context
            // is not null.
            saveAlertToDatabase(context, alert);
        }
    }

    private static void saveAlertToDatabase(Context context, Alert alert) {
        if (alert != null) {
            // The unique id is set before getContentValues so that it is included in the inserted
            // row.
            alert.setUniqueIDForAlert(context);
            ContentValues alertContentValues = alert.getContentValues();
            Log.d("AppboyLogger", "AppBoy - saveAlertToDatabase in Database guid=" + alert.getNewsItemGuid() + " title=" + alert.getTitle() + " alert=" + alert.alert + " Message=" + alert.messageId);
            Uri insertedUri = context.getContentResolver().insert(Alert.CONTENT_URI, alertContentValues);
            Log.d("AppboyLogger", "Saving Alert URI: " + insertedUri);
            // Trims the table right after each insert, so the count limit holds as new alerts
            // arrive.
            deleteOldAlertsFromDatabase(context);

        }
    }

    private boolean shouldSaveToInboxDatabase(Alert alert, NotificationUtils.AppboyNotificationMessageType notificationMessageType) {
        if (alert != null && (notificationMessageType == NotificationUtils.AppboyNotificationMessageType.BOTH || notificationMessageType == NotificationUtils.AppboyNotificationMessageType.INBOX)) {
            return true;
        }
        return false;
    }

    private boolean shouldShowInboxWearMessageNotification(Context context, Alert alert, NotificationUtils.AppboyNotificationMessageType notificationMessageType) {
        // Only INBOX qualifies, not BOTH, and only for an alert with a positive guid and the wear
        // inbox preference turned on.
        if (notificationMessageType == NotificationUtils.AppboyNotificationMessageType.INBOX && alert != null && alert.guid > 0 && AbcPreferences.isWearInboxAlertsNotificationsEnabled(context)) {
            return true;
        }
        return false;
    }

    private boolean shouldTriggerWearDailyDigestFeedDownload(Context context, Bundle appboyExtrasBundle) {
        // The message type is read again from the bundle rather than passed in, so this check
        // depends only on the bundle and the wear daily digest preference.
        NotificationUtils.AppboyNotificationMessageType notificationMessageType = NotificationUtils.getNotificationMessageType(appboyExtrasBundle);
        if (notificationMessageType == NotificationUtils.AppboyNotificationMessageType.WEARABLE_FEED_DOWNLOAD && AbcPreferences.isWearDailyDigestNotificationsEnabled(context)) {
            return true;
        }
        return false;
    }


    /**
     * Opens the activity from the deep-link intent built for the alert and the push extras.
     */
    public void launchApp(Context context, Alert alert, Bundle extras) {
        Intent mainAppIntent;
        mainAppIntent = NotificationUtils.getNotificationDeeplinkLaunchIntent(context, alert, extras);
        context.startActivity(mainAppIntent);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AppboyLogger", "AppBoy NotificationReceiver - onReceive: Notification has hit the receiver class");

        // PUSH_NOTIF_NO_ALERTS stops everything here, before parsing, so no inbox save, news fetch or
        // wear work happens.
        if (AbcPreferences.getPushNotifPreference(context) == AbcPreferences.PUSH_NOTIF_NO_ALERTS) {
            Log.w("AppboyLogger", "AppBoy NotificationReceiver - onReceived: Notification received when push notifications are turned off");
            return;
        }

        Bundle pushBundle = intent.getExtras();
        Bundle appboyExtrasBundle = intent.getBundleExtra("extra");

        // The parser is given an empty bundle when "extra" is absent, but the possibly null
        // original bundle is what the receive path uses to get the message type.
        Alert alert = Alert.parseFromBundleAppboy(pushBundle, appboyExtrasBundle != null ? appboyExtrasBundle : new Bundle());

        String action = intent.getAction();
        handleAppboyActionIntents(context, intent, action, alert, appboyExtrasBundle);

    }


}
