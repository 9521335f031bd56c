// Stand-in for the Appboy Android SDK 1.x (not served): builds the notification shown for a push.
package com.appboy;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import com.appboy.configuration.XmlAppConfigurationProvider;

public interface IAppboyNotificationFactory {
    /**
     * @return the notification to show, or null to show none.
     */
    Notification createNotification(XmlAppConfigurationProvider appConfigurationProvider, Context context,
                                    Bundle notificationExtras, Bundle appboyExtras);
}
