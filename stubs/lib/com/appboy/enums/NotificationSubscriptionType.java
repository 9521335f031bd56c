// Stand-in for the Appboy Android SDK 1.x (not served): a user's push subscription state.
package com.appboy.enums;

public enum NotificationSubscriptionType {
    OPTED_IN,
    SUBSCRIBED,
    UNSUBSCRIBED
}
