// Stand-in for the Appboy Android SDK 1.x (not served): receives a push in the GCM form
// (com.google.android.c2dm.intent.RECEIVE; data t, a, ..., and "extra", a JSON object of the
// custom key-values), shows the notification the app's factory builds, and broadcasts
// <package>.intent.APPBOY_PUSH_RECEIVED with the push. GCM itself can't be had here, so pushes
// come only from whoever sends that intent.
package com.appboy;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.appboy.configuration.XmlAppConfigurationProvider;
import com.appboy.push.AppboyNotificationUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class AppboyGcmReceiver extends BroadcastReceiver {
    public static final String GCM_RECEIVE_INTENT_ACTION = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the GCM receive action is handled in this stub, unlike the Appboy SDK's receiver,
        // which also takes the GCM registration intent and keeps the registration id it brings.
        if (!GCM_RECEIVE_INTENT_ACTION.equals(intent.getAction()) || intent.getExtras() == null) {
            return;
        }
        Bundle push = new Bundle(intent.getExtras());
        Bundle extra = parseExtra(push.getString("extra"));
        push.putBundle("extra", extra);

        XmlAppConfigurationProvider config = new XmlAppConfigurationProvider(context);
        IAppboyNotificationFactory factory = Appboy.getCustomAppboyNotificationFactory();
        Notification notification = factory != null
                ? factory.createNotification(config, context, push, extra)
                : defaultNotification(config, context, push);
        if (notification != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(AppboyNotificationUtils.getNotificationId(push), notification);
        }

        Intent received = new Intent(context.getPackageName() + AppboyNotificationUtils.APPBOY_NOTIFICATION_RECEIVED_SUFFIX)
                .setPackage(context.getPackageName())
                .putExtras(push);
        context.sendBroadcast(received);
    }

    private static Bundle parseExtra(String json) {
        Bundle extra = new Bundle();
        if (json == null) {
            return extra;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.putString(key, object.optString(key));
            }
        } catch (JSONException e) {
            Log.w(Appboy.TAG, "push extra is not a JSON object: " + json);
        }
        return extra;
    }

    private static Notification defaultNotification(XmlAppConfigurationProvider config, Context context, Bundle push) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setAutoCancel(true);
        AppboyNotificationUtils.setTitleIfPresent(builder, push);
        AppboyNotificationUtils.setContentIfPresent(builder, push);
        AppboyNotificationUtils.setContentIntentIfPresent(context, builder, push);
        int icon = config.getSmallNotificationIconResourceId();
        builder.setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon);
        return builder.build();
    }
}
