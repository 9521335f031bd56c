/*
 * Handles notification actions that a Wear device sends as UTF-8 JSON messages on one fixed path.
 * onMessageReceived decodes the payload, and processMessage reads the action field and picks one
 * branch. The branches toggle following an article's custom attribute, open an article or alert
 * screen on the handset, start the wear feed download service, or record analytics for a push that
 * was opened. getAlert and getNewsItem read single rows from the app's content provider, and
 * markInboxedArticleAsRead clears an article's unread state before it is shown. Data-layer events
 * are ignored.
 */
package com.abc.abcnews.service;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.network.ReturnNewsItemCallback;
import com.abc.abcnews.data.table.Alert;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.shared.NotificationActionProtocol;
import com.abc.abcnews.tracking.BlueKaiTracking;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.ui.NewsItemActivity;
import com.abc.abcnews.ui.myAlerts.AlertsActivity;
import com.abc.abcnews.util.NewsItemUtil;
import com.adobe.adms.measurement.ADMS_Measurement;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class HandheldWearableListenerService extends WearableListenerService implements MessageApi.MessageListener {

    private static final String TAG = HandheldWearableListenerService.class.getCanonicalName();

    /**
     * Returns the first Alert whose message_id matches, or null when the cursor is null or empty;
     * later duplicate rows are ignored. The cursor is closed on both paths.
     */
    private Alert getAlert(String messageId) {
        Alert toReturn = null;
        Cursor cursor = getContentResolver().query(Alert.CONTENT_URI,
                null,
                "message_id = ?",
                new String[]{messageId},
                null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                toReturn = Alert.readFromCursor(cursor, null);
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return toReturn;
    }

    /**
     * The guid is turned into a String because selection arguments are strings. As with getAlert,
     * only the first matching row is read, and null means no match.
     */
    private NewsItem getNewsItem(long guid) {
        NewsItem toReturn = null;
        Cursor cursor = getContentResolver().query(NewsItem.CONTENT_URI,
                null,
                "guid = ?",
                new String[]{String.valueOf(guid)},
                null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            toReturn = NewsItem.readFromCursor(cursor, null);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return toReturn;
    }

    /**
     * The read mark is written only when the article is both in the inbox and still unread.
     */
    private void markInboxedArticleAsRead(long newsItemGuid) {
        if (NewsItemUtil.isArticleUnreadInInbox(this, newsItemGuid)) {
            NewsItemUtil.markArticleAsRead(this, newsItemGuid);
        }
    }

    /**
     * message is the whole JSON message text. An action matching no branch does nothing. JSON and
     * guid parse errors are only logged.
     */
    private void processMessage(String message) {
        try {
            // The measurement context is set before any branch, so the Omniture calls below have
            // one.
            ADMS_Measurement.sharedInstance().setContext(getApplicationContext());
            JSONObject jsonObject = new JSONObject(message);

            // Save and follow; we follow the article's custom attribute if not followed yet, otherwise unfollow it
            String notificationAction = jsonObject.optString(NotificationActionProtocol.JsonKeys.NotificationAction.toString());
            if (notificationAction.equals(NotificationActionProtocol.NotificationActions.SaveAndFollow.toString())) {
                String guidString = jsonObject.optString(NotificationActionProtocol.JsonKeys.Guid.toString());
                // A missing id becomes -1, and that value is echoed back unchanged in the
                // acknowledgement.
                int notificationId = jsonObject.optInt(NotificationActionProtocol.JsonKeys.NotificationId.toString(), -1);

                // A missing or non-numeric guid throws NumberFormatException here, and the handler
                // at the end catches it. No fetch, tracking or acknowledgement then happens.
                long newsItemGuid = Long.parseLong(guidString);

                // The fetch is asynchronous, so the tracking call and the acknowledgement below
                // are sent before the follow state changes. IsSuccess is true even if the fetch
                // later returns null.
                NewsItemUtil.getNewsItemAsync(newsItemGuid, new ReturnNewsItemCallback() {
                    @Override
                    public void onFetchReturn(NewsItem result) {
                        if (result != null) {
                            String customAttribute = result.getCustomAttribute();
                            boolean isSubscribed = NotificationUtils.isFollowingCustomAttributeInLocalStorage(getApplicationContext(), customAttribute);

                            // This toggles the follow state: an attribute not found in local
                            // storage is followed, and one already found is unfollowed.
                            if (!isSubscribed) {
                                NotificationUtils.subscribeToAppboyCustomAttribute(getApplicationContext(), customAttribute);
                            } else {
                                // unfollow
                                NotificationUtils.unsubscribeToAppboyCustomAttribute(getApplicationContext(), customAttribute);
                            }
                        }
                    }
                });

                // Fire Omniture
                OmnitureTracking.fireFollowOnWearDevice();

                // Send back acknowledgement
                Intent intent = new Intent("com.abc.abcnews.broadcast_notification_acknowledgement");
                Bundle extras = new Bundle();
                extras.putString(
                        NotificationActionProtocol.JsonKeys.NotificationAction.toString(),
                        NotificationActionProtocol.NotificationActions.Acknowledgement.toString());

                extras.putInt(NotificationActionProtocol.JsonKeys.NotificationId.toString(), notificationId);
                extras.putBoolean(NotificationActionProtocol.JsonKeys.IsSuccess.toString(), true);
                intent.putExtras(extras);
                sendBroadcast(intent);

                // Share
            } else if (notificationAction.equals(NotificationActionProtocol.NotificationActions.Share.toString())) {
                long newsItemGuid = Long.parseLong(jsonObject.optString(NotificationActionProtocol.JsonKeys.Guid.toString()));
                String sectionTitle = String.valueOf(jsonObject.optString(NotificationActionProtocol.JsonKeys.SectionTitle.toString()));

                // Share works only for an article already stored locally; with no local row,
                // nothing is opened and nothing is marked read.
                NewsItem newsItem = getNewsItem(newsItemGuid);
                if (newsItem != null) {
                    markInboxedArticleAsRead(newsItemGuid);
                    Intent intent = new Intent(getApplicationContext(), NewsItemActivity.class);
                    // The whole NewsItem is passed under the share key, whereas OpenOnDevice
                    // passes only the guid and section title.
                    intent.putExtra("notificationsExtraShare", newsItem);
                    intent.putExtra("extraNewsItemGuid", newsItemGuid);
                    intent.putExtra("extraSectionTitle", sectionTitle);
                    intent.putExtra("intent_extra_override_up_button", true);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // service context rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // SINGLE_TOP reuses a NewsItemActivity that is already on top of its task
                    // instead of stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    getApplicationContext().startActivity(intent);
                }

                // Open on device
            } else if (notificationAction.equals(NotificationActionProtocol.NotificationActions.OpenOnDevice.toString())) {
                // Unlike Share, this branch does not check for a local row before marking the
                // article read and opening it.
                long newsItemGuid = Long.parseLong(jsonObject.optString(NotificationActionProtocol.JsonKeys.Guid.toString()));
                markInboxedArticleAsRead(newsItemGuid);
                String sectionTitle = String.valueOf(jsonObject.optString(NotificationActionProtocol.JsonKeys.SectionTitle.toString()));

                Intent intent = new Intent(getApplicationContext(), NewsItemActivity.class);
                intent.putExtra("extraNewsItemGuid", newsItemGuid);
                intent.putExtra("extraSectionTitle", sectionTitle);
                intent.putExtra("intent_extra_override_up_button", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getApplicationContext().startActivity(intent);
            // Open on device from Rich Push Alert
            } else if (notificationAction.equals(NotificationActionProtocol.NotificationActions.OpenRichPushMessage.toString())) {
                String messageId = jsonObject.optString(NotificationActionProtocol.JsonKeys.MessageId.toString());
                Alert alert = getAlert(messageId);

                if (alert != null) {
                    long newsItemGuid = alert.getNewsItemGuid();
                    Intent intent;
                    // A positive guid means the alert points to an article. Otherwise, for example
                    // when the guid is 0, the alerts list is opened.
                    if (newsItemGuid > 0) {
                        markInboxedArticleAsRead(newsItemGuid);
                        intent = new Intent(getApplicationContext(), NewsItemActivity.class);
                        intent.putExtra("extraNewsItemGuid", newsItemGuid);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    } else {
                        intent = new Intent(getApplicationContext(), AlertsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    intent.putExtra("intent_extra_override_up_button", true);
                    getApplicationContext().startActivity(intent);
                }

            // Share from Rich Push Alert
            } else if (notificationAction.equals(NotificationActionProtocol.NotificationActions.ShareRichPushMessage.toString())) {
                String messageId = jsonObject.optString(NotificationActionProtocol.JsonKeys.MessageId.toString());
                Alert alert = getAlert(messageId);
                if (alert != null) {
                    long newsItemGuid = alert.getNewsItemGuid();
                    Intent intent;
                    if (newsItemGuid > 0) {
                        markInboxedArticleAsRead(newsItemGuid);
                        intent = new Intent(getApplicationContext(), NewsItemActivity.class);
                        intent.putExtra("extraNewsItemGuid", newsItemGuid);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    } else {
                        intent = new Intent(getApplicationContext(), AlertsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    // The Alert object is attached under the share key whichever screen is chosen.
                    intent.putExtra("notificationsExtraShare", alert);
                    intent.putExtra("intent_extra_override_up_button", true);
                    getApplicationContext().startActivity(intent);
                }

            // Download wear feed
            } else if (notificationAction.equals(NotificationActionProtocol.NotificationActions.DownloadWearFeed.toString())) {
                Intent wearFeedIntent = new Intent(getApplicationContext(), WearFeedDownloadService.class);
                // startService returns null when the service cannot be found or started, which is
                // what the else branch logs.
                ComponentName componentName = startService(wearFeedIntent);
                if (componentName != null) {
                    Log.d(TAG, "Wear feed service success. Component Name = " + componentName.flattenToString());
                } else {
                    Log.d(TAG, "Wear feed service failed");
                }

            // Omniture (opened from push notification)
            } else if (notificationAction.equals(NotificationActionProtocol.NotificationActions.TrackPageView.toString())){
                // Track open push notification
                String omnitureTags = jsonObject.optString(NotificationActionProtocol.JsonKeys.Analytics.toString());
                // A missing or empty analytics value is skipped, and the same JSON string goes to
                // both Omniture and BlueKai.
                if (!TextUtils.isEmpty(omnitureTags)) {
                    OmnitureTracking.trackPageViewJson(omnitureTags, false, this);
                    BlueKaiTracking.parseAndSendBlueKaiAnalytics(omnitureTags);
                }
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, because the opt getters return
            // defaults instead of throwing.
            Log.d(TAG, "JSON parse exception. " + e.getMessage());
        } catch (NumberFormatException e) {
            Log.d(TAG, "Number format exception. " + e.getMessage());
        }
    }

    /**
     * Only messages are handled; data events are ignored.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Messages on any other path are ignored.
        if (messageEvent.getPath().equals("com.abc.abcnews/notifications_action_path") && messageEvent != null) {
            try {
                // An empty payload is dropped before decoding.
                if (messageEvent.getData() != null && messageEvent.getData().length > 0) {
                    // The payload bytes are decoded as UTF-8 to get the JSON text that
                    // processMessage parses.
                    String message = new String(messageEvent.getData(), "UTF-8");
                    processMessage(message);
                }
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "Unable to decode message to UTF-8. " + e.getMessage());
            }
        }
    }


}
