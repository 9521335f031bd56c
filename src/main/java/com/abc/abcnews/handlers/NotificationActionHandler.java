/*
 * Handles the notification action broadcast by following or unfollowing, through
 * NotificationUtils, the custom attribute named in the intent's extras. A follow extra wins when
 * both are present, and only follows flagged as coming from a wearable fire the wear tracking
 * event.
 */
package com.abc.abcnews.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.adobe.adms.measurement.ADMS_Measurement;

public class NotificationActionHandler extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Other actions are ignored; with this action the intent must carry extras, because they
        // are dereferenced without a check.
        if (intent != null && intent.getAction().equals("com.abc.abcnews.broadcast_notification_action")) {

            if(intent.getExtras().containsKey("notificationsExtraFollow")) {
                ADMS_Measurement.sharedInstance().setContext(context.getApplicationContext());

                NotificationUtils.subscribeToAppboyCustomAttribute(context, intent.getExtras().getString("notificationsExtraFollow"));

                if(intent.getBooleanExtra("intent_extra_is_wearable_device_flag", false)) {
                    OmnitureTracking.fireFollowOnWearDevice();
                }
            }
            else if(intent.getExtras().containsKey("notificationsExtraUnfollow")) {
                ADMS_Measurement.sharedInstance().setContext(context.getApplicationContext());

                NotificationUtils.unsubscribeToAppboyCustomAttribute(context, intent.getExtras().getString("notificationsExtraUnfollow"));
            }

        }

    }


}
