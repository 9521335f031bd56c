/*
 * Translates system audio events and the app's own command broadcasts into PodcastPlayerService
 * commands, each delivered as a start-service intent with an int command extra. Audio becoming
 * noisy, as when headphones are unplugged, pauses playback; the command action forwards its
 * command unchanged; media button key-downs map to pause, seek forward, seek rewind or play.
 * sendPauseCommand gives other code the same pause path without a broadcast.
 */
package com.abc.abcnews.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.abc.abcnews.service.PodcastPlayerService;

public class PodcastPlayerHandler extends BroadcastReceiver {

    @NonNull
    public static void sendPauseCommand(Context context) {
        sendIntent(context, PodcastPlayerService.COMMAND_PAUSE);
    }

    /**
     * Every command from this class is built here, so all of them share one extra key and one
     * target service.
     */
    private static void sendIntent(Context context, int command) {
        final Intent playbackCommand = new Intent(context, PodcastPlayerService.class)
                .putExtra("com.abcnews.podcast.extra.key.command", command);
        context.startService(playbackCommand);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no action are ignored outright.
        if (intent.getAction() != null) {
            String action = intent.getAction();

            if ("android.media.AUDIO_BECOMING_NOISY".equals(action)) {
                sendIntent(context, PodcastPlayerService.COMMAND_PAUSE);

            } else if ("com.abcnews.podcast.action.command".equals(action)) {
                // A missing command extra forwards COMMAND_DEFAULT to the service.
                final int command = intent
                        .getIntExtra("com.abcnews.podcast.extra.key.command", PodcastPlayerService.COMMAND_DEFAULT);

                sendIntent(context, command);

            } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                KeyEvent event = intent.getParcelableExtra(
                        Intent.EXTRA_KEY_EVENT);

                int keycode = event.getKeyCode();

                // A single press arrives as a key-down and a key-up; only the key-down is acted on.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return;
                }

                // Player commands: COMMAND_PLAY, COMMAND_PAUSE, COMMAND_SEEK_FORWARD for next,
                // COMMAND_SEEK_REWIND for previous
                switch (keycode) {
                    // The headset hook pauses rather than toggling; only KEYCODE_MEDIA_PLAY
                    // resumes, and any other key, such as play-pause or stop, falls to default and
                    // does nothing.
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        sendIntent(context, PodcastPlayerService.COMMAND_PAUSE);
                        break;

                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        sendIntent(context, PodcastPlayerService.COMMAND_SEEK_FORWARD);
                        break;

                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        sendIntent(context, PodcastPlayerService.COMMAND_SEEK_REWIND);
                        break;

                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        sendIntent(context, PodcastPlayerService.COMMAND_PLAY);
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
