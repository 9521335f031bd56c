// Stand-in for the Appboy Android SDK 1.x (not served): the watch options of a push: ab_wh "true"
// hides the app icon on the watch.
package com.appboy.push;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class AppboyWearableNotificationUtils {
    public static void setWearableNotificationFeaturesIfPresentAndSupported(Context context,
                                                                            NotificationCompat.Builder builder, Bundle extras) {
        if (extras != null && "true".equals(extras.getString("ab_wh"))) {
            builder.extend(new NotificationCompat.WearableExtender().setHintHideIcon(true));
        }
    }
}
