/*
 * Plays podcast audio from a started, unbound service whose player, metadata, messengers and flags
 * are static, so they outlive any one service instance. Each start intent may attach one UI
 * Messenger, update the channel and episode names, load an audio URL and run one command. The
 * player messenger receives key/value updates in arg1/arg2 for state, position and duration. The
 * podcast-list and episode-list messengers receive a Bundle naming what is playing, or sentinel
 * values after stop. Audio focus changes drive play, pause and ducking, and each play or pause
 * rebuilds a notification whose tap and delete actions broadcast commands to PodcastPlayerHandler.
 */
package com.abc.abcnews.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.abc.abcnews.R;
import com.abc.abcnews.eventbus.RxEventBus;
import com.abc.abcnews.eventbus.events.VideoOverlayServiceStopEvent;
import com.abc.abcnews.handlers.PodcastPlayerHandler;

import java.io.IOException;

public class PodcastPlayerService extends Service
        implements MediaPlayer.OnPreparedListener, AudioManager.OnAudioFocusChangeListener {

    public static final String ACTION_PODCAST_COMMAND = "com.abcnews.podcast.action.command";
    public static final String INTENT_TYPE_COMMAND = "com.abcnews.podcast.intent.type.command";
    public static final String INTENT_TYPE_DELETE = "com.abcnews.podcast.intent.type.delete";

    public static final String EXTRA_KEY_PODCAST_COMMAND = "com.abcnews.podcast.extra.key.command";
    public static final String EXTRA_KEY_PODCAST_POSITION = "com.abcnews.podcast.extra.key.position";

    /**
     * Used as the getIntExtra fallback; it matches no case in the switch, so it does nothing.
     */
    public static final int COMMAND_DEFAULT = 0;
    public static final int COMMAND_PLAY = 1;
    public static final int COMMAND_PAUSE = 2;
    public static final int COMMAND_STOP = 3;
    public static final int COMMAND_DESTROY_PLAYER_MESSENGER = 4;
    public static final int COMMAND_SEEK_FORWARD = 5;
    public static final int COMMAND_SEEK_REWIND = 6;
    public static final int COMMAND_SEEK_TO = 7;
    public static final int COMMAND_DESTROY_PODCAST_LIST_MESSENGER = 8;
    public static final int COMMAND_DESTROY_EPISODE_LIST_MESSENGER = 9;

    public static final int PODCAST_SERVICE_NOTIFICATION_ID = 5318008;

    public static final int PLAYER_STATE_STOPPED = 0;
    public static final int PLAYER_STATE_PLAYING = 1;
    public static final int PLAYER_STATE_PAUSED = 2;

    /**
     * These keys travel in Message.arg1 and the matching value in arg2, as built by
     * sendPlayerMessage.
     */
    public static final int MESSAGE_KEY_PLAYER_STATE = 0;
    public static final int MESSAGE_KEY_PLAYER_POSITION = 1;
    public static final int MESSAGE_KEY_PLAYER_DURATION = 2;

    public static final String BUNDLE_KEY_CHANNEL_REF = "com.abcnews.podcast.bundle.key.ref";
    public static final String BUNDLE_KEY_EPISODE_URL = "com.abcnews.podcast.bundle.key.episode_url";

    /**
     * Sent by stop() to the list messengers in place of a real ref or URL, meaning nothing is
     * playing.
     */
    public static final String NO_PODCAST_PLAYING_REF = "com.abcnews.podcast.no_podcast_playing.ref";
    public static final String NO_PODCAST_PLAYING_EPISODE_URL = "com.abcnews.podcast.no_podcast_playing.episode_url";

    /**
     * The single shared player. It is null before the first load, after stop(), and after
     * setDataSource fails.
     */
    static private MediaPlayer sPlayer;

    static private String sRef;

    static private String sChannelName;

    static private String sEpisodeName;

    /**
     * The last loaded URL. startMediaPlayer compares against it to choose between resuming and
     * reloading, and stop() does not clear it.
     */
    static private String sAudioFileUrl;

    static private Messenger sPlayerMessenger;

    static private Messenger sPodcastListMessenger;

    static private Messenger sEpisodeListMessenger;
    
    /**
     * Starts true, becomes false in play() once focus is granted, and returns to true in stop().
     * It gates the episode-list reply because the URL survives a stop.
     */
    static private boolean sIsStopped = true;

    /**
     * True from prepareAsync until onPrepared, so a same-URL request does not call start on a
     * player still preparing.
     */
    static private boolean sIsPreparing;

    private static final float VOLUME_MAX = 1f;
    /**
     * Ducked volume is one tenth of full volume, applied when a focus loss allows ducking.
     */
    private static final float VOLUME_DUCK = 0.1f;

    /**
     * Skip distance in milliseconds (30 seconds) for each forward or rewind.
     */
    private static final int SKIP_TIME = 30000;

    private AudioManager mAudioManager;
    private ComponentName mRemoteControlResponder;

    @Override
    public void onCreate() {
        super.onCreate();
        mAudioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        // Registered as the media-button receiver on each start and unregistered in onDestroy.
        mRemoteControlResponder = new ComponentName(getPackageName(),
                PodcastPlayerHandler.class.getName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            // Registered on every non-null start intent, so hardware media buttons reach
            // PodcastPlayerHandler while the service runs.
            mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);

            // The else-if chain means each intent attaches at most one messenger.
            if (intent.hasExtra("messenger")) {
                sPlayerMessenger = (Messenger) intent.getExtras().get("messenger");

                // A newly attached player UI is told right away that audio is already playing.
                if ((sPlayer != null) && (sPlayer.isPlaying())) {
                    sendPlayerMessage(MESSAGE_KEY_PLAYER_STATE, PLAYER_STATE_PLAYING);
                }
            } else if (intent.hasExtra("com.abcnews.listen_podcast_list_fragment")) {
                sPodcastListMessenger = (Messenger) intent.getExtras().get("com.abcnews.listen_podcast_list_fragment");

                if (sRef != null) {
                    // there is a podcast playing, send it
                    sendPodcastPlayingMessage(sPodcastListMessenger, BUNDLE_KEY_CHANNEL_REF, sRef);
                }
            } else if (intent.hasExtra("com.abcnews.listen_channel_overview_fragment")) {
                sEpisodeListMessenger = (Messenger) intent.getExtras().get("com.abcnews.listen_channel_overview_fragment");

                // sAudioFileUrl survives stop(), so sIsStopped decides whether the URL is still
                // playing.
                if (sAudioFileUrl != null && !sIsStopped) {
                    // there is an episode playing, send it
                    sendPodcastPlayingMessage(sEpisodeListMessenger, BUNDLE_KEY_EPISODE_URL, sAudioFileUrl);
                }
            }

            // Names are stored before the audio is loaded, so a notification built while resuming
            // shows the new episode and channel.
            if (intent.hasExtra("channel_ref")) {
                sRef = intent.getStringExtra("channel_ref");
            }

            if (intent.hasExtra("channel_name")) {
                sChannelName = intent.getStringExtra("channel_name");
            }

            if (intent.hasExtra("episode_name")) {
                sEpisodeName = intent.getStringExtra("episode_name");
            }

            // The requested URL becomes current unless setDataSource fails, in which case a toast is
            // shown.
            if (intent.hasExtra("audio_file")) {
                sAudioFileUrl = startMediaPlayer(intent.getStringExtra("audio_file"));
            }

            // Commands run after any new URL has been loaded, so they act on that URL's player.
            if (intent.hasExtra(EXTRA_KEY_PODCAST_COMMAND)) {

                switch (intent.getIntExtra(EXTRA_KEY_PODCAST_COMMAND, COMMAND_DEFAULT)) {

                    case COMMAND_PLAY:
                        play();
                        break;

                    case COMMAND_PAUSE:
                        pause(true);
                        break;

                    case COMMAND_STOP:
                        stop();
                        break;

                    case COMMAND_DESTROY_PLAYER_MESSENGER:
                        destroyPlayerMessenger();
                        break;

                    case COMMAND_SEEK_FORWARD:
                        forward();
                        break;

                    case COMMAND_SEEK_REWIND:
                        rewind();
                        break;

                    case COMMAND_SEEK_TO:
                        seekTo(intent.getIntExtra(EXTRA_KEY_PODCAST_POSITION, 0));
                        break;

                    case COMMAND_DESTROY_PODCAST_LIST_MESSENGER:
                        destroyPodcastListMessenger();
                        break;

                    case COMMAND_DESTROY_EPISODE_LIST_MESSENGER:
                        destroyEpisodeListMessenger();
                        break;
                }
            }
        }

        // Not restarted after the process is killed, and the static playback state is lost with
        // the process.
        return START_NOT_STICKY;
    }

    /**
     * Completes prepareAsync. play() re-enters startMediaPlayer with the same stored URL; with
     * sIsPreparing now false it resumes, which starts playback, sends state and position, and
     * builds the notification.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        sIsPreparing = false;
        play();
        sendPlayerMessage(MESSAGE_KEY_PLAYER_DURATION, sPlayer.getDuration());
    }

    /**
     * Clients never bind; they talk to the service through Messengers passed in start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Clearing the static messengers means UIs must re-attach through new start intents after
        // the service is recreated.
        destroyPlayerMessenger();
        destroyPodcastListMessenger();
        destroyEpisodeListMessenger();
        mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
        super.onDestroy();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Permanent loss pauses and gives up focus. Transient loss pauses but keeps the focus
        // request, so a later GAIN restores full volume, undoing any duck, and resumes playback.
        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_NONE:
                break;

            case AudioManager.AUDIOFOCUS_GAIN:
                setVolume(VOLUME_MAX, VOLUME_MAX);
                play();
                break;

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                break;

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                pause(true);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pause(false);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                setVolume(VOLUME_DUCK, VOLUME_DUCK);
                break;
        }
    }

    /**
     * Lazily re-fetches the AudioManager so play, pause, stop and resume can use it even if it is
     * unset.
     */
    private AudioManager getAudioManager() {

        if (mAudioManager == null) {
            mAudioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        }

        return mAudioManager;
    }

    /**
     * Returns mediaUrl, or null if it cannot be loaded, which the caller stores as the current URL. No player: creates one and
     * loads the URL. Same URL: resumes without preparing again. Other URL: stops and resets before
     * loading. A null URL loads nothing.
     */
    private String startMediaPlayer(String mediaUrl) {
        if (sPlayer == null) {
            sPlayer = new MediaPlayer();
            sPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            sPlayer.setOnPreparedListener(this);
        } else if ((sAudioFileUrl != null) && (sAudioFileUrl.equals(mediaUrl))) {
            if (!sIsPreparing) {
                resumeMediaPlayer();
            }
            return mediaUrl;
        } else {
            // Stop followed by reset returns the player to the idle state, in which setDataSource
            // is allowed again.
            sPlayer.stop();
            sPlayer.reset();
        }

        if (mediaUrl != null) {
            try {
                sPlayer.setDataSource(this, Uri.parse(mediaUrl));
                sPlayer.prepareAsync();
                sIsPreparing = true;
            } catch (IOException e) {
                Toast.makeText(this, "Error starting Media Player.", Toast.LENGTH_SHORT).show();
                // The player is released and nulled, so the next load creates a fresh one.
                sPlayer.release();
                sPlayer = null;
                return null;
            }
        }

        return mediaUrl;
    }

    /**
     * Runs only if focus is granted. When it is denied, nothing starts and no UI or notification
     * update is sent.
     */
    private void resumeMediaPlayer() {
        if (getAudioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            sPlayer.start();
            sendPlayerMessage(MESSAGE_KEY_PLAYER_STATE, PLAYER_STATE_PLAYING);
            sendPlayerMessage(MESSAGE_KEY_PLAYER_DURATION, sPlayer.getDuration());
            sendPlayerMessage(MESSAGE_KEY_PLAYER_POSITION, sPlayer.getCurrentPosition());
            buildNotification();
        }
    }

    /**
     * The message is dropped when no player UI is attached. A RemoteException, raised when the
     * receiving side is gone, is ignored.
     */
    private void sendPlayerMessage(int key, int value) {

        Message msg = Message.obtain();
        msg.arg1 = key;
        msg.arg2 = value;

        if (sPlayerMessenger != null) {
            try {
                sPlayerMessenger.send(msg);
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * The Bundle has a single key, which lets a receiver tell a channel ref from an episode URL.
     */
    private void sendPodcastPlayingMessage(Messenger messenger, String key, String value) {

        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putString(key, value);
        msg.setData(data);

        if (messenger != null) {
            try {
                messenger.send(msg);
            } catch (RemoteException ignored) {
            }
        }
    }

    private void destroyPlayerMessenger() {
        sPlayerMessenger = null;
    }

    private void destroyPodcastListMessenger() {
        sPodcastListMessenger = null;
    }

    private void destroyEpisodeListMessenger() {
        sEpisodeListMessenger = null;
    }

    private void setVolume(float left, float right) {

        if (sPlayer != null) {
            sPlayer.setVolume(left, right);
        }
    }

    /**
     * With focus granted, startMediaPlayer either resumes the loaded URL or starts preparing it,
     * and onPrepared calls back here to begin playback. sIsStopped clears even while the player is
     * only preparing.
     */
    private void play() {

        if (getAudioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            startMediaPlayer(sAudioFileUrl);
            sendPlayerMessage(MESSAGE_KEY_PLAYER_STATE, PLAYER_STATE_PLAYING);
            sendPlayerMessage(MESSAGE_KEY_PLAYER_POSITION, sPlayer.getCurrentPosition());
            buildNotification();
            sIsStopped = false;

            // stop the video overlay once the podcast has started
            RxEventBus.getInstance().postEvent(new VideoOverlayServiceStopEvent());
        }
    }

    /**
     * abandonAudioFocus is false for transient losses, so the system can hand focus back with
     * GAIN.
     */
    private void pause(boolean abandonAudioFocus) {

        if (sPlayer != null) {
            sPlayer.pause();
            sendPlayerMessage(MESSAGE_KEY_PLAYER_STATE, PLAYER_STATE_PAUSED);
            sendPlayerMessage(MESSAGE_KEY_PLAYER_POSITION, sPlayer.getCurrentPosition());
            buildNotification();

            if (abandonAudioFocus) {
                getAudioManager().abandonAudioFocus(this);
            }
        }
    }

    /**
     * Releases the player, clears the channel ref, tells every attached UI nothing is playing,
     * removes the notification, drops focus and ends the service. The episode and channel names
     * and sAudioFileUrl are kept, so a later play() reloads the same URL into a new player.
     */
    private void stop() {

        if (sPlayer != null) {
            sPlayer.stop();
            sPlayer.release();
        }

        sPlayer = null;

        sRef = null;

        // tell everyone that there is no longer a channel playing
        sendPodcastPlayingMessage(sPodcastListMessenger, BUNDLE_KEY_CHANNEL_REF, NO_PODCAST_PLAYING_REF);

        // tell everyone that there is no longer an episode playing
        sendPodcastPlayingMessage(sEpisodeListMessenger, BUNDLE_KEY_EPISODE_URL, NO_PODCAST_PLAYING_EPISODE_URL);

        // notify the player we are stopped
        sendPlayerMessage(MESSAGE_KEY_PLAYER_STATE, PLAYER_STATE_STOPPED);

        stopForeground(true);
        getAudioManager().abandonAudioFocus(this);

        sIsStopped = true;

        stopSelf();
    }

    private void rewind() {

        if (sPlayer != null) {
            // Example: at 95000 ms a rewind seeks to 65000 ms.
            sPlayer.seekTo(sPlayer.getCurrentPosition() - SKIP_TIME);
            sendPlayerMessage(MESSAGE_KEY_PLAYER_POSITION, sPlayer.getCurrentPosition());
        }
    }

    private void forward() {

        if (sPlayer != null) {
            // Example: at 95000 ms a forward seeks to 125000 ms.
            sPlayer.seekTo(sPlayer.getCurrentPosition() + SKIP_TIME);
            sendPlayerMessage(MESSAGE_KEY_PLAYER_POSITION, sPlayer.getCurrentPosition());
        }
    }

    private void seekTo(int position) {

        if (sPlayer != null) {
            sPlayer.seekTo(position);
            // MediaPlayer seeks asynchronously, so the position read here may not yet be the
            // target.
            sendPlayerMessage(MESSAGE_KEY_PLAYER_POSITION, sPlayer.getCurrentPosition());
        }
    }

    /**
     * The tap action toggles playback: while playing it sends COMMAND_PAUSE, otherwise
     * COMMAND_PLAY. Both actions are broadcasts to PodcastPlayerHandler with
     * ACTION_PODCAST_COMMAND, and dismissing the notification sends COMMAND_STOP.
     */
    private void buildNotification() {

        if (sPlayer != null) {
            boolean isPlaying = sPlayer.isPlaying();
            final int command;
            final int icon;

            if (isPlaying) {
                command = PodcastPlayerService.COMMAND_PAUSE;
                icon = R.drawable.icon_podcast_play;
            } else {
                command = PodcastPlayerService.COMMAND_PLAY;
                icon = R.drawable.ic_stat_ua_notification_large;
            }

            PendingIntent pending = PendingIntent.getBroadcast(this, 0,
                    new Intent(this, PodcastPlayerHandler.class)
                            .setAction(PodcastPlayerService.ACTION_PODCAST_COMMAND)
                            .putExtra(PodcastPlayerService.EXTRA_KEY_PODCAST_COMMAND, command)
                            .setType(PodcastPlayerService.INTENT_TYPE_COMMAND),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Both PendingIntents use request code 0. Their differing MIME types make the intents
            // unequal, so FLAG_UPDATE_CURRENT does not merge the delete action into the tap
            // action.
            PendingIntent pendingDelete = PendingIntent.getBroadcast(this, 0,
                    new Intent(this, PodcastPlayerHandler.class)
                            .setAction(PodcastPlayerService.ACTION_PODCAST_COMMAND)
                            .putExtra(PodcastPlayerService.EXTRA_KEY_PODCAST_COMMAND, PodcastPlayerService.COMMAND_STOP)
                            .setType(PodcastPlayerService.INTENT_TYPE_DELETE),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new NotificationCompat.Builder(
                    this)
                    .setContentTitle(sEpisodeName)
                    .setTicker(sEpisodeName)
                    .setContentText(sChannelName)
                    .setSmallIcon(icon)
                    .setSound(null)
                    .setContentIntent(pending)
                    .setGroup(getString(R.string.app_name))
                    .setDeleteIntent(pendingDelete)
                    .build();

            // Each rebuild re-posts under the same id, replacing the previous notification.
            startForeground(PODCAST_SERVICE_NOTIFICATION_ID, notification);

            if (!isPlaying) {
                // When paused, the service leaves the foreground but the notification stays, so
                // the user can dismiss it and trigger the stop action.
                stopForeground(false);
            }
        }
    }
}
