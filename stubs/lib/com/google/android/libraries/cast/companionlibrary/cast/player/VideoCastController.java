/*
 * Stand-in for the Cast Companion Library's VideoCastController (not served): the interface a
 * cast controller screen implements so the cast manager can drive it. Only the members the app
 * calls or implements.
 */
package com.google.android.libraries.cast.companionlibrary.cast.player;

import android.graphics.Bitmap;

public interface VideoCastController {

    void closeActivity();

    void setPlaybackStatus(int state);

    void updateControllersStatus(boolean enabled);

    void adjustControllersForLiveStream(boolean isLive);

    void updateSeekbar(int position, int duration);

    void setImage(Bitmap bitmap);

    void setStreamType(int streamType);

    void setSubTitle(String subTitle);

    void setTitle(String title);

    void showLoading(boolean visible);
}
