// Stand-in for the Appboy Android SDK 1.x (not served): the action buttons a push defines, as
// ab_a<i>_t (label) and ab_a<i>_uri (opened with ACTION_VIEW), i = 0..2.
package com.appboy.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class AppboyNotificationActionUtils {
    public static void addNotificationActions(Context context, NotificationCompat.Builder builder, Bundle extras) {
        if (extras == null) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            String label = extras.getString("ab_a" + i + "_t");
            String uri = extras.getString("ab_a" + i + "_uri");
            if (label == null || uri == null) {
                continue;
            }
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.addAction(0, label, PendingIntent.getActivity(context, 100 + i, view, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }
}
