/*
 * Stand-in for the radio SDK's Urban Airship push receiver; the push SDK is not served. No push
 * service is reached: a push id is neither registered nor removed, and no push arrives.
 */
package com.brivero.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UrbanAirshipBroadcastReceiver extends BroadcastReceiver {

    /**
     * Would register the push id with the push service (or remove it when delete is true).
     */
    public static void register(String pushId, boolean delete) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
