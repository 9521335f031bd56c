/*
 * Turns every received broadcast into one call to the subclass's onSaveUnsaveUpdate hook, ignoring
 * the intent's action and extras.
 */
package com.abc.abcnews.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class SaveUnsaveReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        onSaveUnsaveUpdate();

    }

    protected abstract void onSaveUnsaveUpdate();
}
