/*
 * Any broadcast this receiver gets reaches the subclass as one onFollowUnfollowUpdate call; the
 * intent's action and extras are not read.
 */
package com.abc.abcnews.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class FollowUnfollowReceiver extends BroadcastReceiver {


    protected abstract void onFollowUnfollowUpdate();

    @Override
    public void onReceive(Context context, Intent intent) {
        onFollowUnfollowUpdate();

    }


}
