// Stand-in for the Appboy Android SDK 1.x (not served): the SDK settings the app puts in its
// resources (com_appboy_* names), read by name.
package com.appboy.configuration;

import android.content.Context;

public class XmlAppConfigurationProvider {
    private final Context mContext;

    public XmlAppConfigurationProvider(Context context) {
        mContext = context;
    }

    /** 0 when the app sets none. */
    public int getSmallNotificationIconResourceId() {
        return resourceId("com_appboy_push_small_notification_icon", "drawable");
    }

    /** 0 when the app sets none. */
    public int getLargeNotificationIconResourceId() {
        return resourceId("com_appboy_push_large_notification_icon", "drawable");
    }

    /** The ARGB accent colour of notifications, or 0 when the app sets none. */
    public int getDefaultNotificationAccentColor() {
        int id = resourceId("com_appboy_default_notification_accent_color", "integer");
        return id == 0 ? 0 : mContext.getResources().getInteger(id);
    }

    private int resourceId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
}
