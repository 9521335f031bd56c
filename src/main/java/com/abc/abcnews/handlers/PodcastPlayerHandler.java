package com.abc.abcnews.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.abc.abcnews.service.PodcastPlayerService;

/**
 * Turns noisy-audio, command and media-button broadcasts into command intents for
 * PodcastPlayerService.
 */
public class PodcastPlayerHandler extends BroadcastReceiver {

    @NonNull
    public static void getPausePlaybackIntent(Context context) {
        // 2 = pause
        sendIntent(context, 2);
    }

    /**
     * Forwards any command code unchanged, not only pause.
     */
    private static void sendIntent(Context context, int playerCommandPause) {
        final Intent playbackCommand = new Intent(context, PodcastPlayerService.class)
                .putExtra("com.abcnews.podcast.extra.key.command", playerCommandPause);
        context.startService(playbackCommand);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            String action = intent.getAction();

            // Audio is about to move to the speaker, for example when headphones are unplugged, so
            // playback pauses.
            if ("android.media.AUDIO_BECOMING_NOISY".equals(action)) {
                sendIntent(context, 2);

            } else if ("com.abcnews.podcast.action.command".equals(action)) {
                // A missing command extra forwards 0 to the service.
                final int command = intent
                        .getIntExtra("com.abcnews.podcast.extra.key.command", 0);

                sendIntent(context, command);

            } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                KeyEvent event = intent.getParcelableExtra(
                        Intent.EXTRA_KEY_EVENT);

                int keycode = event.getKeyCode();

                // A single press arrives as a key-down and a key-up; only the key-down is acted on.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return;
                }

                // Player commands: 1 = play, 2 = pause, 5 = next, 6 = previous
                switch (keycode) {
                    // The headset hook always pauses and never toggles.
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        sendIntent(context, 2);
                        break;

                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        sendIntent(context, 5);
                        break;

                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        sendIntent(context, 6);
                        break;

                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        sendIntent(context, 1);
                        break;

                    // Other keys, including the play/pause toggle key, are ignored.
                    default:
                        break;
                }
            }
        }
    }
}
