/*
 * Creates a framework MediaSession for the life of this activity on Lollipop and later. Its
 * callback answers voice-search playback requests by starting AbcMediaBrowserService.
 */
package com.abc.abcnews.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Bundle;

import com.abc.abcnews.service.AbcMediaBrowserService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AndroidAutoActivity extends BaseActivity
{
    private MediaSession mediaSession;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mediaSession =
            new MediaSession(this, AndroidAutoActivity.class.getSimpleName());
        // The session ends in onDestroy. Release happens before super and the field is cleared, so
        // a repeated destroy does nothing.
        mediaSession.setCallback(new MediaSessionCallback());

    }

    @Override
    protected void onDestroy()
    {
        if (mediaSession != null)
        {
            mediaSession.release();
            mediaSession = null;
        }
        super.onDestroy();
    }

    private final class MediaSessionCallback extends MediaSession.Callback
    {

        @Override
        public void onPlayFromSearch(final String query, final Bundle extras)
        {
            super.onPlayFromSearch(query, extras);

            // The query and extras are not passed on; the service is started with a bare intent.
            Intent serviceIntent = new Intent(AndroidAutoActivity.this, AbcMediaBrowserService.class);
            startService(serviceIntent);

        }

    }
}
