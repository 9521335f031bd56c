// Stand-in for the Appboy Android SDK 1.x (not served): a two-line notification body for Android
// versions without expanded notification styles.
package com.appboy.push;

import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

public class AppboyNotificationRemoteViewsUtils {
    /**
     * @return the view with the push's title and text, or null when it has neither.
     */
    public static RemoteViews createMultiLineContentNotificationView(Context context, Bundle extras, int smallIconResId,
                                                                     boolean showSmallIcon) {
        if (extras == null || (extras.getString("t") == null && extras.getString("a") == null)) {
            return null;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), android.R.layout.activity_list_item);
        views.setTextViewText(android.R.id.text1, extras.getString("t") + "\n" + extras.getString("a"));
        if (showSmallIcon) {
            views.setImageViewResource(android.R.id.icon, smallIconResId);
        }
        return views;
    }
}
