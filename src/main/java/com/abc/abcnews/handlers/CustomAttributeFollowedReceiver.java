/*
 * Broadcast receiver that hands every broadcast to the subclass's onFollowUnfollowUpdate hook,
 * never reading the intent or context.
 */
package com.abc.abcnews.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class CustomAttributeFollowedReceiver extends BroadcastReceiver {


    protected abstract void onFollowUnfollowUpdate();

    @Override
    public void onReceive(Context context, Intent intent) {
        onFollowUnfollowUpdate();

    }


}
