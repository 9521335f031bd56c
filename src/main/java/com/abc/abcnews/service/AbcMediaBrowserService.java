/*
 * Exposes one live radio station to media browsers such as Android Auto by tying a MediaSession to
 * a bound Brivero radio service. onCreate registers a car-status receiver, creates the session,
 * and then starts and binds the Brivero service. Once the binding connects, the event handler is
 * attached and an anonymous login is made if needed. Session transport callbacks become tune,
 * play, pause or next requests on Brivero. Brivero events flow back into mState, mCurrentPosition,
 * mDuration and mTrack, which onPlaybackStatusChanged and updateMetaData publish. onLoadChildren
 * supplies the single playable item and the one-entry queue that getAvailableActions checks.
 */
package com.abc.abcnews.service;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaMetadata;
import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.service.media.MediaBrowserService;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.abc.abcnews.R;
import com.abc.abcnews.brivero.BriveroRadioServiceExternal;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.util.AbcNewsUtil;
import com.adobe.adms.measurement.ADMS_Measurement;
import com.brivero.platform.application.PlatformApp;
import com.brivero.sdk.PlayState;
import com.brivero.sdk.PlayStatus;
import com.brivero.sdk.BriveroEvent;
import com.brivero.sdk.BriveroEventHandler;
import com.brivero.sdk.playable.Station;
import com.brivero.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AbcMediaBrowserService extends MediaBrowserService {

  private static final String TAG = AbcMediaBrowserService.class.getCanonicalName();

  /**
   * Internal request codes for playPauseBriveroRadio, not PlaybackState values.
   */
  private static final int PAUSE = 1;
  private static final int PLAY = 0;

  /**
   * Keys read from Brivero event payloads. The length arrives in seconds and is scaled to
   * milliseconds before it is stored.
   */
  private static final String EVENT_KEY_LENGTH_IN_SECONDS =  "lengthSecs";
  private static final String EVENT_KEY_CURRENT_POSITION_MS = "positionMsecs";

  /**
   * onGetRoot returns the root id, and onLoadChildren fills children only for it. Every metadata
   * object built here carries the track id.
   */
  private static final String MEDIA_ID_ROOT = "__ROOT__";
  private static final String MEDIA_ID_TRACK = "__TRACK__";

  private static final String URI_ALBUM_ART = "android.resource://com.abc.abcnews/drawable/bg_android_auto";

  private static final String URI_DISPLAY_ICON = "android.resource://com.abc.abcnews/drawable/abc_logo_square";

  private ServiceConnection mServiceConnection;
  private BriveroRadioServiceExternal mBriveroRadioService;
  /**
   * Starts empty, so the first onPlayFromMediaId with any other id refreshes the metadata.
   */
  private String mCurrentMediaId = "";

  /**
   * The last track metadata that was built; presentMessage puts it back on the session once a
   * temporary message expires.
   */
  private MediaMetadata mTrack;
  private MediaSession mSession;
  /**
   * The last state passed to onPlaybackStatusChanged; it starts at 0, the value of
   * PlaybackState.STATE_NONE.
   */
  private int mState;
  private boolean mIsConnectedToCar;

  private BroadcastReceiver mAndroidAutoStatusReceiver;

  /**
   * Both values are in milliseconds and go into every published PlaybackState and track metadata.
   */
  private int mDuration = 0;
  private int mCurrentPosition = 0;
  /**
   * Stays null until the root's children are loaded; until then getAvailableActions offers no
   * pause or skip.
   */
  private ArrayList<MediaSession.QueueItem> mPlayingQueue;

  /**
   * Events are ignored entirely while the Brivero service is unbound or has no instance.
   */
  private BriveroEventHandler mBriveroEventHandler = new BriveroEventHandler() {
    @Override
    public boolean onBriveroEvent(BriveroEvent event) {
      int eventId = event.getId();

      if (isBriveroRadioValid()) {
        // Read once before the branches; the resume branch and the passive-message branch consult
        // it.
        PlayState playState = mBriveroRadioService.getInstance().getPlayState();
        if (eventId == 930) {
          Log.d(TAG, "Event track buffering");
        } else if (eventId == 940
          || eventId == 960) {
          // Only the position is reset; the published state is left as it was.
          mCurrentPosition = 0;
          Log.d(TAG, "Event track end or going to next");
          return true;
        } else if (eventId == 980) {
          Log.d(TAG, "Event track pause");
          onPlaybackStatusChanged(PlaybackState.STATE_PAUSED);
          return true;
        } else if (eventId == 1030) {
          Log.d(TAG, "Event track resume");
          Log.d(TAG, "Current play state = " + playState.playState);
          // Resuming does not assume playback started; the published state follows Brivero's own
          // play state.
          if (playState.playState == PlayStatus.PLAYING) {
            onPlaybackStatusChanged(PlaybackState.STATE_PLAYING);
          } else {
            onPlaybackStatusChanged(PlaybackState.STATE_PAUSED);
          }
          updateMetaData();
          return true;
        } else if (eventId == 1000) {
          if (event.contains(EVENT_KEY_CURRENT_POSITION_MS)) {
            mCurrentPosition = (int) event.get(EVENT_KEY_CURRENT_POSITION_MS);
          }
          return true;
        } else if (eventId == 1050) {
          Log.d(TAG, "Event track start");
          mCurrentPosition = 0;
          if (event.contains(EVENT_KEY_LENGTH_IN_SECONDS)) {
            // The seconds are converted to milliseconds, so for example 240 becomes 240000.
            // Metadata is rebuilt only when the length is present.
            mDuration = (int) event.get(EVENT_KEY_LENGTH_IN_SECONDS) * 1000;
            updateMetaData();
            Log.d(TAG, "Duration at Start = " + mDuration);
          }
          return true;
        } else if (eventId == 460) {
          Log.d(TAG, "Event playlist change");
          mCurrentPosition = 0;
          onPlaybackStatusChanged(PlaybackState.STATE_BUFFERING);
          return true;
        } else if (eventId == 990) {
          Log.d(TAG, "Event track prepared");
          updateMetaData();
          // begin playing the track at once
          onPlaybackStatusChanged(PlaybackState.STATE_PLAYING);
          return true;
        } else if (eventId == 870) {
          Log.d(TAG, "Event stopped");
          onPlaybackStatusChanged(PlaybackState.STATE_STOPPED);
          return true;
        } else if (eventId == 410) {
          // passive message: shown briefly when no skips are left
          Log.d(TAG, "Event passive message");
          Log.d(TAG, "Passive message = " + event.safeGetString("message", "null"));
          // The message is shown for 3000 ms only when Brivero reports that no skips are left.
          // Otherwise this branch falls through and returns false without showing anything.
          if (!playState.canSkip) {
            String noSkipsMessage = getResources().getString(R.string.auto_no_skips_availalbe);
            String message = event.safeGetString("message", noSkipsMessage);
            presentMessage(message, 3000L);
            return false;
          }
        } else {
          Log.d(TAG, "Brivero Event = " + eventId);
        }
      }
      return false;
    }
  };

  /**
   * The connection callbacks fetch the service from the static LocalBinder rather than from the
   * binder argument. The reference is set before onBriveroRadioServiceConnected runs, because that
   * method dereferences it without a check.
   */
  public AbcMediaBrowserService() {
    mCurrentPosition = 0;
    mServiceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName componentName, IBinder binder) {
        mBriveroRadioService = BriveroRadioServiceExternal.LocalBinder.getService();
        onPlaybackStatusChanged(PlaybackState.STATE_NONE);
        onBriveroRadioServiceConnected();
      }

      @Override
      public void onServiceDisconnected(ComponentName componentName) {
        // Publish STOPPED and remove the handler before clearing the reference, since removal
        // needs mBriveroRadioService to be non-null.
        onPlaybackStatusChanged(PlaybackState.STATE_STOPPED);
        onBriveroRadioServiceDisconnected();
        mBriveroRadioService = null;
      }
    };
  }

  /**
   * Example: with no queue loaded, only PLAY and PLAY_FROM_MEDIA_ID are offered. With the queue
   * loaded and playing, PAUSE and SKIP_TO_NEXT are added. With the queue loaded but paused, only
   * SKIP_TO_NEXT is added.
   */
  private long getAvailableActions() {
    long actions = PlaybackState.ACTION_PLAY |
      PlaybackState.ACTION_PLAY_FROM_MEDIA_ID;
    if (mPlayingQueue != null && !mPlayingQueue.isEmpty()) {
      if (mState == PlaybackState.STATE_PLAYING) {
        actions = actions | PlaybackState.ACTION_PAUSE;
      }
      actions = actions | PlaybackState.ACTION_SKIP_TO_NEXT;
    }
    return actions;
  }

  /**
   * Publishes CONNECTING and runs both platform init calls before the service is started. The bind
   * completes later through mServiceConnection.
   */
  private void initBriveroRadio() {
    Log.d(TAG, "Initializing brivero radio service");
    onPlaybackStatusChanged(PlaybackState.STATE_CONNECTING);
    PlatformApp.init(this);

    BriveroRadioServiceExternal.platformInit(getApplication(), this);
    // Starting before binding keeps the Brivero service alive after this service unbinds.
    ComponentName name = startService(new Intent(this, BriveroRadioServiceExternal.class));
    Log.d(TAG, "Brivero component name = " + name);
    bindService(new Intent(this, BriveroRadioServiceExternal.class), mServiceConnection, BIND_AUTO_CREATE);
  }

  /**
   * Every access to the Brivero instance in this class goes through this check, except
   * onBriveroRadioServiceConnected, which runs straight after the reference is set.
   */
  private boolean isBriveroRadioValid() {
    return mBriveroRadioService != null && mBriveroRadioService.getInstance() != null;
  }

  /**
   * Requesting the state already held does nothing, so repeated pauses or plays publish once.
   * mState is assigned before getAvailableActions runs, so the actions match the new state. The
   * playback speed is fixed at 1.
   */
  private void onPlaybackStatusChanged(int state) {
    Log.d(TAG, "onPlaybackStatusChanged current state = " + mState);
    Log.d(TAG, "onPlaybackStatusChanged changing state = " + state);
    if (mState != state) {
      mState = state;

      PlaybackState.Builder stateBuilder = new PlaybackState.Builder()
        .setActions(getAvailableActions())
        .setState(state, mCurrentPosition, 1f);

      if (mSession != null) {
        mSession.setPlaybackState(stateBuilder.build());
      }
    }
  }

  private void onBriveroRadioServiceConnected() {
    mBriveroRadioService.getInstance().addEventHandler(mBriveroEventHandler);
    onBriveroStart();
  }

  /**
   * Any exception thrown while removing the handler is swallowed, so teardown continues.
   */
  private void onBriveroRadioServiceDisconnected() {
    try {
      if (isBriveroRadioValid()) {
        mBriveroRadioService.getInstance().removeEventHandler(mBriveroEventHandler);
      }
    } catch (Exception ex) {
      // do nothing
    }
  }

  /**
   * Logs in anonymously only when no login exists yet; a NullPointerException from the instance is
   * printed and ignored.
   */
  private void onBriveroStart() {
    try {
      if (isBriveroRadioValid()) {
        if (!mBriveroRadioService.getInstance().isLoggedIn()) {
          mBriveroRadioService.getInstance().loginAnonymous();
        }
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  /**
   * When Brivero is idle or in error, the fixed station is tuned whatever the request was, so a
   * PAUSE request also starts tuning. In any other state, PLAY maps to play, PAUSE maps to pause,
   * and any other value sends nothing.
   */
  private void playPauseBriveroRadio(int state) {
    if (isBriveroRadioValid()) {
      PlayState playState = mBriveroRadioService.getInstance().getPlayState();
      Log.v(TAG, "playpause: play or pause button CLICK, playstate is: " + playState.playState);

      switch (playState.playState) {
        case IDLE:
        case ERROR:
          Station station = new Station();
          station.setId("stations" + "/" + AppUtils.getAccountId() + "/" + "1974");
          mBriveroRadioService.tune(station, false, true, false);
          break;
        default:
          Log.v(TAG, "playpause: making request.");
          if (state == PLAY) {
            mBriveroRadioService.play();
          } else if (state == PAUSE) {
            mBriveroRadioService.pause();
          }
          break;
      }
    }
  }

  /**
   * Does nothing for an empty message or before the session exists. The Handler posts to the
   * calling thread's looper. When it runs, it restores whatever mTrack holds at that moment, so a
   * track update during the delay is not lost.
   */
  private void presentMessage(final String message, final long sleepTime) {
    if (!TextUtils.isEmpty(message) && mSession != null) {
      MediaMetadata messageMetadata = new MediaMetadata.Builder()
        .putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, URI_ALBUM_ART)
        .putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, message)
        .putLong(MediaMetadata.METADATA_KEY_DURATION, mDuration)
        .putLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER, 1)
        .putLong(MediaMetadata.METADATA_KEY_NUM_TRACKS, 1)
        .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, MEDIA_ID_TRACK)
        .build();

      mSession.setMetadata(messageMetadata);
      // restore the current track after the message has been shown
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          mSession.setMetadata(mTrack);
        }
      }, sleepTime);
    }
  }

  /**
   * Rebuilds mTrack from Brivero's play state. The title is used for both the title and display
   * title, and the artist for both the artist and subtitle. Nothing changes while the service is
   * invalid.
   */
  private void updateMetaData() {
    if (isBriveroRadioValid()) {
      PlayState playState = mBriveroRadioService.getInstance().getPlayState();
      Log.d(TAG, "Album = " + playState.album);
      Log.d(TAG, "Duration = " + mDuration);
      Log.d(TAG, "now playing title = " + playState.nowPlayingTitle);
      Log.d(TAG, "artist next = " + playState.artistNext);
      Log.d(TAG, "artist = " + playState.artist);
      Log.d(TAG, "Title next = " + playState.titleNext);
      Log.d(TAG, "Album prev = " + playState.albumIdPrev);
      mTrack = new MediaMetadata.Builder()
        .putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, URI_ALBUM_ART)
        .putString(MediaMetadata.METADATA_KEY_TITLE, playState.title)
        .putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, playState.title)
        .putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, playState.artist)
        .putString(MediaMetadata.METADATA_KEY_ARTIST, playState.artist)
        .putString(MediaMetadata.METADATA_KEY_ALBUM, playState.album)
        .putLong(MediaMetadata.METADATA_KEY_DURATION, mDuration)
        .putLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER, 1)
        .putLong(MediaMetadata.METADATA_KEY_NUM_TRACKS, 1)
        .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, MEDIA_ID_TRACK)
        .build();
      mSession.setMetadata(mTrack);
    }
  }

  /**
   * The session and its token are set up before initBriveroRadio, so the CONNECTING state it
   * publishes reaches the session.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    IntentFilter filter = new IntentFilter("com.google.android.gms.car.media.STATUS");
    mAndroidAutoStatusReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String status = intent.getStringExtra("media_connection_status");
        // The flag is true only for the exact "media_connected" status; any other or missing value
        // clears it. Tracking fires on every connected broadcast.
        mIsConnectedToCar = "media_connected".equals(status);
        if (mIsConnectedToCar) {
          ADMS_Measurement.sharedInstance().setContext(getApplicationContext());
          OmnitureTracking.fireRadioStartOnAuto();
        }
      }
    };

    registerReceiver(mAndroidAutoStatusReceiver, filter);

    mSession = new MediaSession(this, TAG);
    setSessionToken(mSession.getSessionToken());
    mSession.setCallback(new MediaSessionCallback());
    mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
      MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
    initBriveroRadio();
  }

  /**
   * The handler is removed before the service is told to stop, and both happen while the reference
   * is still held. The unbind comes last.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    mSession.release();
    if (mAndroidAutoStatusReceiver != null) {
      unregisterReceiver(mAndroidAutoStatusReceiver);
    }
    onBriveroRadioServiceDisconnected();
    if (isBriveroRadioValid()) {
      mBriveroRadioService.getInstance().stop(false);
    }
    if (mServiceConnection != null) {
      Log.d(TAG, "Unbinding brivero service");
      unbindService(mServiceConnection);
    }
  }

  /**
   * Every client gets the same root, whatever its package, uid or hints.
   */
  @Nullable
  @Override
  public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
    Log.d(TAG, "OnGetRoot: clientPackageName=" + clientPackageName +
      "; clientUid=" + clientUid + " ; rootHints=" + rootHints);
    return new BrowserRoot(MEDIA_ID_ROOT, null);
  }

  /**
   * Without storage permission, an empty list is returned at once. Parent ids other than the root
   * also get an empty list. For the root, mTrack is replaced by default metadata, the session is
   * activated, and a one-entry queue with id 0 is set.
   */
  @Override
  public void onLoadChildren(String parentId, Result<List<MediaBrowser.MediaItem>> result) {
    List<MediaBrowser.MediaItem> mediaItems = new ArrayList<>();
    // prevent crashes by verifying storage permissions are accepted
    if (AbcNewsUtil.hasNoStoragePermission(getApplicationContext())) {
      result.sendResult(mediaItems);
      return;
    }

    if (parentId.equals(MEDIA_ID_ROOT)) {
      mTrack = new MediaMetadata.Builder()
        .putString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, URI_DISPLAY_ICON)
        .putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, URI_ALBUM_ART)
        .putString(MediaMetadata.METADATA_KEY_TITLE, getResources().getString(R.string.auto_track_title))
        .putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, getResources().getString(R.string.auto_track_title))
        .putLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER, 1)
        .putLong(MediaMetadata.METADATA_KEY_NUM_TRACKS, 1)
        .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, MEDIA_ID_TRACK)
        .build();

      MediaBrowser.MediaItem trackItem = new MediaBrowser.MediaItem(
        mTrack.getDescription(), MediaBrowser.MediaItem.FLAG_PLAYABLE);
      mediaItems.add(trackItem);
      if (!mSession.isActive()) {
        mSession.setActive(true);
      }

      if (mTrack != null) {
        mPlayingQueue = new ArrayList<>();
        mPlayingQueue.add(new MediaSession.QueueItem(mTrack.getDescription(), 0));
        mSession.setQueue(mPlayingQueue);
      }
    }
    result.sendResult(mediaItems);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Any non-null start intent asks Brivero to play. A null intent sends nothing.
    if (intent != null) {
      playPauseBriveroRadio(PLAY);
    }
    return super.onStartCommand(intent, flags, startId);
  }

  private final class MediaSessionCallback extends MediaSession.Callback {

    @Override
    public void onCustomAction(@NonNull String action, Bundle extras) {
      Log.d(TAG, "CustomAction");
    }

    @Override
    public void onPause() {
      // PAUSED is published right away instead of waiting for Brivero's pause event.
      Log.d(TAG, "pause. current state=" + mState);
      // A repeated pause sends no second request to Brivero.
      if (mState != PlaybackState.STATE_PAUSED) {
        playPauseBriveroRadio(PAUSE);
        onPlaybackStatusChanged(PlaybackState.STATE_PAUSED);
      }
    }

    @Override
    public void onPlay() {
      Log.d(TAG, "play");
      // Already playing means nothing is sent. Otherwise the order is: request playback, refresh
      // metadata, then publish PLAYING.
      if (mState == PlaybackState.STATE_PLAYING) {
        return;
      }
      playPauseBriveroRadio(PLAY);
      updateMetaData();
      onPlaybackStatusChanged(PlaybackState.STATE_PLAYING);
    }

    @Override
    public void onPlayFromMediaId(String mediaId, Bundle extras) {
      Log.d(TAG, "playFromMediaId mediaId:" + mediaId + "  extras=" + extras);
      Log.d(TAG, "Current state = " + mState);
      // Metadata is refreshed only when the id changes. Playback is requested only from paused or
      // stopped, so from NONE, CONNECTING or BUFFERING nothing is sent.
      if (!mediaId.equals(mCurrentMediaId)) {
        mCurrentMediaId = mediaId;
        updateMetaData();
      }
      if (mState == PlaybackState.STATE_PAUSED
        || mState == PlaybackState.STATE_STOPPED) {
        // paused or stopped so play
        playPauseBriveroRadio(PLAY);
        onPlaybackStatusChanged(PlaybackState.STATE_PLAYING);
      }
    }

    @Override
    public void onPlayFromSearch(String query, Bundle extras) {
      // The query is not used. PLAYING is published before Brivero is asked to play.
      Log.d(TAG, "playFromSearch  query=" + query + " extras=" + extras);
      // if no track is currently playing then play the one that was
      // originally played
      if (mState == PlaybackState.STATE_PLAYING) {
        return;
      } else {
        updateMetaData();
        onPlaybackStatusChanged(PlaybackState.STATE_PLAYING);
      }
      playPauseBriveroRadio(PLAY);
    }

    @Override
    public void onSeekTo(long position) {
      Log.d(TAG, "onSeekTo:" + position);
    }

    @Override
    public void onSkipToNext() {
      if (isBriveroRadioValid()) {
        Log.d(TAG, "skipToNext");
        // Playback state for the new track arrives later through Brivero events.
        mBriveroRadioService.getInstance().next();
      }
    }

    @Override
    public void onSkipToPrevious() {
      Log.d(TAG, "skipToPrevious");
    }

    @Override
    public void onSkipToQueueItem(long id) {
      Log.d(TAG, "OnSkipToQueueItem:" + id);
    }

    @Override
    public void onStop() {
      Log.d(TAG, "stop. current state=");
    }
  }
}
