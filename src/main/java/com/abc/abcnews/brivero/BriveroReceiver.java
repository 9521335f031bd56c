/*
 * Turns three broadcast actions into changes to a single playback notification: display posts it
 * with an empty progress bar and no text, update rebuilds it from the track-time, elapsed-time and
 * title extras, and remove cancels it. Both posting paths build the notification in
 * createNotification, which picks a standard layout with an action button or a custom RemoteViews
 * layout by SDK level, and both mark the result ongoing. Tapping the notification opens
 * ListenActivity. Its close control starts BriveroRadioServiceExternal with the KILL_RADIO intent
 * built by getStopPlaybackIntent.
 */
package com.abc.abcnews.brivero;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.abc.abcnews.R;
import com.abc.abcnews.ui.listen.ListenActivity;

/**
 * Shows, refreshes or removes one ongoing playback notification. All three actions share
 * BRIVERO_NOTIFICATION_ID, so each show or update replaces the previous notification.
 */
public class BriveroReceiver extends BroadcastReceiver {
    /**
     * Passed to every notify and cancel call here, so a repeated show or update replaces the
     * existing notification instead of stacking a new one.
     */
    public static final int BRIVERO_NOTIFICATION_ID = 8878;

    public static final String DISPLAY_BRIVERO_NOTIFICATION_ACTION = "com.abc.abcnews.brivero.DISPLAY_NOTIFICATION";

    public static final String UPDATE_NOTIFICATION_ACTION = "com.abc.abcnews.brivero.UPDATE_NOTIFICATION";

    public static final String REMOVE_BRIVERO_NOTIFICATION_ACTION = "com.abc.abcnews.brivero.REMOVE_NOTIFICATION";

    /**
     * Extra keys read only by updateProgress. A missing time extra falls back to 0, and a missing
     * title reaches the layout as null.
     */
    public static final String TITLE = "briveroTitle";

    public static final String TRACK_TIME = "briveroTrackTime";

    public static final String ELAPSED_TIME = "briveroElapsedTime";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast with no action makes action.equals throw a NullPointerException. An
        // unrecognised action falls through every branch and is ignored.
        final String action = intent.getAction();
        if (action.equals(DISPLAY_BRIVERO_NOTIFICATION_ACTION)) {
            showNotification(context);
        } else if (action.equals(UPDATE_NOTIFICATION_ACTION)) {
            updateProgress(context, intent);
        } else if (action.equals(REMOVE_BRIVERO_NOTIFICATION_ACTION)) {
            removeNotification(context);
        }
    }

    private void showNotification(Context context) {
        // Zero maximum, zero progress and no title. On the standard layout, a max of 0 with
        // indeterminate false shows no progress bar.
        Notification notification = createNotification(context, 0, 0, null);
        // The ongoing flag keeps the user from swiping the notification away, so it stays until it
        // is cancelled, as removeNotification does.
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(BriveroReceiver.BRIVERO_NOTIFICATION_ID, notification);
    }

    private void updateProgress(Context context, Intent intent) {
        // Example: TRACK_TIME 180 and ELAPSED_TIME 60 give a bar with maximum 180 filled to 60,
        // one third of its width.
        int trackTime = intent.getIntExtra(TRACK_TIME, 0);
        int elapsedTime = intent.getIntExtra(ELAPSED_TIME, 0);
        String title = intent.getStringExtra(TITLE);

        Notification notification = createNotification(context, trackTime, elapsedTime, title);
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(BriveroReceiver.BRIVERO_NOTIFICATION_ID, notification);
    }

    private void removeNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(BriveroReceiver.BRIVERO_NOTIFICATION_ID);
    }

    private Notification createNotification(Context context, int trackTime, int elapsedTime, String title) {
        Intent notificationIntent = new Intent(context, ListenActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TASK alongside
        // it starts ListenActivity in a fresh task and drops activities already in that task.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // refreshes its extras, rather than creating a new one for each update.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopPlaybackIntent = BriveroReceiver.getStopPlaybackIntent(context);
        // getService is used because the stop intent names BriveroRadioServiceExternal directly,
        // so tapping close starts that service with KILL_RADIO.
        PendingIntent stopPlaybackPendingIntent = PendingIntent.getService(context, 0, stopPlaybackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_abcnews);

        // Above ICE_CREAM_SANDWICH_MR1 the standard layout with an action button is used. At
        // ICE_CREAM_SANDWICH_MR1 and below, the close button is wired through a custom RemoteViews
        // layout instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(context.getString(R.string.radio_notification_label))
                    .setTicker(context.getString(R.string.radio_notification_label))
                    .setContentText(title)
                    .setSmallIcon(R.drawable.ic_stat_ua_notification_large)
                    .setSound(null)
                    .setContentIntent(intent)
                    .setProgress(trackTime, elapsedTime, false)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setGroup(context.getString(R.string.app_name))
                    .addAction(R.drawable.ic_radio_close, context.getString(R.string.radio_close), stopPlaybackPendingIntent);
            return builder.build();
        } else {
            // Custom layout path: the close button, title, body text and progress bar are set on
            // views by id, so brivero_remote_control_view must contain all four ids.
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.brivero_remote_control_view);
            remoteView.setOnClickPendingIntent(R.id.brivero_close_btn, stopPlaybackPendingIntent);
            remoteView.setTextViewText(R.id.brivero_notification_title, context.getString(R.string.radio_notification_label));
            remoteView.setTextViewText(R.id.brivero_notification_body, title);
            remoteView.setProgressBar(R.id.brivero_notification_progressbar, trackTime, elapsedTime, false);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_stat_ua_notification_large)
                    .setContent(remoteView)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setGroup(context.getString(R.string.app_name))
                    .setContentIntent(intent);

            return builder.build();
        }
    }

    @NonNull
    public static Intent getStopPlaybackIntent(Context context) {
        // Explicit component plus the KILL_RADIO action. It is public so other code can send the
        // same stop request that the notification's close control sends.
        Intent stopPlaybackIntent = new Intent(context, BriveroRadioServiceExternal.class);
        stopPlaybackIntent.setAction(BriveroRadioServiceExternal.KILL_RADIO);
        return stopPlaybackIntent;
    }
}
