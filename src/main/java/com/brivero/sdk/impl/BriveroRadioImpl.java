/*
 * Calls from the app change the shared play state under its lock and hand network work to one
 * radio thread. MediaPlayer work is posted to the main thread. A tune, skip or track end goes
 * through fetch: it marks the state BUFFERING, asks the web services for the track on the radio
 * thread, copies the answer into the play state, then prepares the stream on the main thread. When
 * the stream is prepared the track starts and progress ticks begin. When it completes, fetch runs
 * again with the position the last tick stored. Events reach the handlers on the radio thread,
 * except the passive message, which goes through the main thread.
 */
package com.brivero.sdk.impl;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.brivero.global.Global;
import com.brivero.mobile.util.Log;
import com.brivero.mobile.util.LogFactory;
import com.brivero.sdk.BriveroEvent;
import com.brivero.sdk.BriveroEventHandler;
import com.brivero.sdk.BriveroRadio;
import com.brivero.sdk.PlayMode;
import com.brivero.sdk.PlayState;
import com.brivero.sdk.PlayStatus;
import com.brivero.sdk.playable.Station;
import com.brivero.sdk.playable.Track;
import com.brivero.utils.DynamicProxy;
import com.brivero.ws.WebServices;
import com.brivero.ws.WebServicesImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The radio's player. It signs in and fetches each station's tracks through the radio web services,
 * plays their streams with Android's MediaPlayer, keeps the play state and tells the event handlers
 * what happens, on the radio's own thread. It implements the requests the app makes; {@link #create()}
 * hands it out as a {@link BriveroRadio}, where every other request is answered by
 * {@link DynamicProxy#EMPTY_INVOCATION_HANDLER}.
 */
public class BriveroRadioImpl {
    protected static Log log = LogFactory.getLog(BriveroRadioImpl.class);

    /**
     * The events this player sends.
     */
    public static final int EVENT_LOGIN = 150;
    public static final int EVENT_PASSIVE_MESSAGE = 410;
    /**
     * Sent with ok false, carrying MediaPlayer's what code, or 0 when the stream could not be set
     * up.
     */
    public static final int EVENT_PLAY_ERROR = 430;
    public static final int EVENT_STOPPED = 870;
    public static final int EVENT_BUFFERING = 930;
    /**
     * Sent when the stream completes, just before the next track is fetched.
     */
    public static final int EVENT_TRACK_END = 940;
    public static final int EVENT_SKIP = 960;
    public static final int EVENT_PAUSED = 980;
    /**
     * Carries positionMsecs and durationMsecs, about once per PROGRESS_INTERVAL_MSECS while
     * playing.
     */
    public static final int EVENT_PROGRESS = 1000;
    public static final int EVENT_RESUMED = 1030;
    /**
     * Sent with ok true and lengthSecs, format and type once the stream is prepared, or with ok
     * false when fetching the track fails.
     */
    public static final int EVENT_TRACK_START = 1050;

    /**
     * Delay between progress ticks, and before the first tick after a start or resume.
     */
    private static final int PROGRESS_INTERVAL_MSECS = 1000;

    /**
     * Read and written by app callers, the radio thread and the main thread, so every access locks
     * this object; getPlayState hands out this same object.
     */
    private final PlayState mPlayState = new PlayState();
    /**
     * A copy-on-write set lets handlers be added or removed while another thread is sending. A
     * handler added twice is kept once.
     */
    private final Set<BriveroEventHandler> mEventHandlers = new CopyOnWriteArraySet<BriveroEventHandler>();
    /**
     * One thread runs requests and event deliveries in the order they were queued. It is a daemon,
     * so it does not keep the process alive.
     */
    private final ExecutorService mRadioThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BriveroRadio");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * The player lives on the main thread.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());
    /**
     * Touched only on the main thread. Created by the first play and null until then, which is why
     * mRelease checks for null.
     */
    private MediaPlayer mPlayer;

    /**
     * Touched only on radio-thread tasks. Created lazily by webServices and dropped by logout.
     */
    private WebServices mWebServices;
    private volatile boolean mLoggedIn;
    private volatile Station mStation;
    private volatile Track mTrack;
    /**
     * Last position stored by a progress tick. fetch reads it as the elapsed time of the track
     * that ended or was skipped.
     */
    private volatile int mPositionMsecs;

    /**
     * The radio as the app sees it.
     */
    public static BriveroRadio create() {
        final BriveroRadioImpl radio = new BriveroRadioImpl();
        // Each proxy call looks up a public method of this class with the same name and exact
        // parameter types, and runs it on the one shared instance.
        return (BriveroRadio) Proxy.newProxyInstance(BriveroRadio.class.getClassLoader(), new Class<?>[] {BriveroRadio.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        Method own;
                        try {
                            own = BriveroRadioImpl.class.getMethod(method.getName(), method.getParameterTypes());
                        } catch (NoSuchMethodException e) {
                            // Requests this class does not implement go to the empty handler.
                            return DynamicProxy.EMPTY_INVOCATION_HANDLER.invoke(proxy, method, args);
                        }
                        try {
                            return own.invoke(radio, args);
                        } catch (InvocationTargetException e) {
                            // Rethrows the method's own exception, so the caller never sees the
                            // reflection wrapper.
                            throw e.getTargetException();
                        }
                    }
                });
    }

    public PlayState getPlayState() {
        return mPlayState;
    }

    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    /**
     * Signs in with a new anonymous account; the web services keep its id where
     * AppUtils.getAccountId reads it.
     */
    public void loginAnonymous() {
        // The sign-in runs on the radio thread. mLoggedIn becomes true only after it succeeds; a
        // failure sends a login event with ok false instead.
        mRadioThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    webServices().loginAnonymous();
                    mLoggedIn = true;
                    send(new BriveroEvent(EVENT_LOGIN, true));
                } catch (Exception e) {
                    send(failure(EVENT_LOGIN, e));
                }
            }
        });
    }

    /**
     * Stops and forgets the login; the next login starts a new web-service session, on the current settings.
     */
    public void logout() {
        // Cleared first, so isLoggedIn reads false at once.
        mLoggedIn = false;
        stop(false);
        mRadioThread.execute(new Runnable() {
            @Override
            public void run() {
                // Cleared on the radio thread, so tasks queued earlier still finish with the old
                // session and the next login builds a new one.
                mWebServices = null;
            }
        });
    }

    /**
     * The three flags are not read. Every tune fetches with no end reason, which makes the web
     * services tune the station afresh.
     */
    public void tune(Station station, boolean immediate, boolean startPresets, boolean startRatings) {
        mStation = station;
        fetch(null);
    }

    /**
     * Skips to the station's next track. With no skips left the track plays on, and the handlers get
     * the passive message event on the main thread.
     */
    public void next() {
        if (mStation == null) {
            return;
        }
        boolean canSkip;
        synchronized (mPlayState) {
            // fetch clears both values while a track is buffering, so a skip during buffering
            // falls into the passive message.
            canSkip = mPlayState.canSkip && mPlayState.skips > 0;
        }
        if (!canSkip) {
            // The main handler's post serves as the executor here, so this event reaches the
            // handlers on the main thread.
            send(new BriveroEvent(EVENT_PASSIVE_MESSAGE, true), mMain::post);
            return;
        }
        // Queued before fetch's buffering event, so handlers see the skip first.
        send(new BriveroEvent(EVENT_SKIP, true));
        fetch("skip");
    }

    /**
     * Toggles between playing and paused; when neither, tunes the station again.
     */
    public void playpause() {
        PlayStatus status;
        synchronized (mPlayState) {
            // Only a snapshot is taken here. pause and resume check the state again under their
            // own lock.
            status = mPlayState.playState;
        }
        if (status == PlayStatus.PLAYING) {
            pause(false);
        } else if (status == PlayStatus.PAUSED) {
            resume();
        } else if (status != PlayStatus.BUFFERING && mStation != null) {
            fetch(null);
        }
    }

    public void pause(boolean verTone) {
        synchronized (mPlayState) {
            // Acts only from PLAYING, so a repeated pause sends a single event.
            if (mPlayState.playState != PlayStatus.PLAYING) {
                return;
            }
            mPlayState.playState = PlayStatus.PAUSED;
        }
        // Removing the tick before pausing stops the progress events.
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mMain.removeCallbacks(mProgress);
                mPlayer.pause();
            }
        });
        send(new BriveroEvent(EVENT_PAUSED, true));
    }

    public void resume() {
        synchronized (mPlayState) {
            if (mPlayState.playState != PlayStatus.PAUSED) {
                return;
            }
            // Acts only from PAUSED. Ticks restart one interval after the player starts.
            mPlayState.playState = PlayStatus.PLAYING;
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mPlayer.start();
                mMain.postDelayed(mProgress, PROGRESS_INTERVAL_MSECS);
            }
        });
        send(new BriveroEvent(EVENT_RESUMED, true));
    }

    public void stop(boolean verTone) {
        synchronized (mPlayState) {
            // Returns early when already IDLE, so a second stop sends no event.
            if (mPlayState.playState == PlayStatus.IDLE) {
                return;
            }
            mPlayState.playState = PlayStatus.IDLE;
            mPlayState.clearTracks();
        }
        // The stream is reset on the main thread, where the player lives.
        mMain.post(mRelease);
        send(new BriveroEvent(EVENT_STOPPED, true));
    }

    public void quit() {
        stop(false);
        Global.setQuit(true);
    }

    public void addEventHandler(BriveroEventHandler handler) {
        mEventHandlers.add(handler);
    }

    public void removeEventHandler(BriveroEventHandler handler) {
        mEventHandlers.remove(handler);
    }

    /**
     * Delivers an event the app built on the radio thread, like the player's own events.
     */
    public void sendEvent(BriveroEvent briveroEvent) {
        send(briveroEvent);
    }

    /**
     * Called only inside radio-thread tasks, which is why mWebServices needs no lock.
     */
    private WebServices webServices() throws Exception {
        if (mWebServices == null) {
            mWebServices = new WebServicesImpl();
        }
        return mWebServices;
    }

    /**
     * Fetches the station's track to play now: by tuning it (endTrack null), or as the one after the
     * current track, which ended ("end") or was skipped ("skip").
     */
    private void fetch(final String endTrack) {
        final Station station = mStation;
        final Track last = mTrack;
        // Snapshots are taken before the state is cleared. For example, a stored position of 95400
        // ms gives elapsedSecs 95.
        final int elapsedSecs = mPositionMsecs / 1000;
        // The state shows BUFFERING with no track at once, before the network answers. mRelease
        // then resets the old stream and stops its ticks.
        synchronized (mPlayState) {
            mPlayState.clearTracks();
            mPlayState.playMode = PlayMode.STATION;
            mPlayState.playState = PlayStatus.BUFFERING;
        }
        mMain.post(mRelease);
        send(new BriveroEvent(EVENT_BUFFERING, true));
        mRadioThread.execute(new Runnable() {
            @Override
            public void run() {
                Track playing = new Track();
                Track upcoming = new Track();
                try {
                    // The station is tuned when no end reason is given, or when no track has
                    // played yet.
                    if (endTrack == null || last == null) {
                        webServices().tune(station.getId(), playing, upcoming, 0L, true);
                    } else {
                        // Reports the last track's ids, why it ended, how long it played and its
                        // length, and gets the next one.
                        webServices().next(playing, upcoming, last.getIntId(), last.fileId, endTrack, elapsedSecs, last.lengthSecs);
                    }
                } catch (Exception e) {
                    // On failure the state becomes ERROR, so playpause can tune the station again,
                    // and the handlers get the track-start event with ok false.
                    synchronized (mPlayState) {
                        mPlayState.playState = PlayStatus.ERROR;
                    }
                    send(failure(EVENT_TRACK_START, e));
                    return;
                }
                // The current and upcoming track are copied under one lock, so a reader never sees
                // half of the change.
                synchronized (mPlayState) {
                    mPlayState.title = playing.getName();
                    mPlayState.nowPlayingTitle = playing.getName();
                    mPlayState.artist = playing.getArtistName();
                    mPlayState.album = playing.getAlbumName();
                    mPlayState.titleNext = upcoming.getName();
                    mPlayState.artistNext = upcoming.getArtistName();
                    mPlayState.albumNext = upcoming.getAlbumName();
                    mPlayState.upNext = playing.upnext;
                    mPlayState.trackId = playing.getIntId();
                    mPlayState.perfId = playing.perfId;
                    mPlayState.rating = playing.rating;
                    mPlayState.skips = playing.skips;
                    mPlayState.canSkip = playing.skip;
                }
                mTrack = playing;
                // Cleared so a later fetch does not report the old track's position.
                mPositionMsecs = 0;
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        // The stream is prepared on the main thread, since the player lives there.
                        play(playing);
                    }
                });
            }
        });
    }

    /**
     * Starts the track's stream (main thread); the track starts once the stream is prepared.
     */
    private void play(final Track track) {
        // The listeners are installed only when the player is first made. Later tracks reuse the
        // player after a reset.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    synchronized (mPlayState) {
                        // Starts only if the state is still BUFFERING. After a stop or an error in
                        // the meantime, the prepared stream stays silent.
                        if (mPlayState.playState != PlayStatus.BUFFERING) {
                            return;
                        }
                        mPlayState.playState = PlayStatus.PLAYING;
                    }
                    player.start();
                    // mTrack holds the last fetched track, which the radio thread set before
                    // posting play.
                    Track playing = mTrack;
                    BriveroEvent event = new BriveroEvent(EVENT_TRACK_START, true);
                    event.put("lengthSecs", playing.lengthSecs);
                    event.put("format", playing.format);
                    event.put("type", playing.type);
                    send(event);
                    mMain.postDelayed(mProgress, PROGRESS_INTERVAL_MSECS);
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    mMain.removeCallbacks(mProgress);
                    send(new BriveroEvent(EVENT_TRACK_END, true));
                    // With "end", fetch asks for the track that follows, reporting the seconds
                    // stored by the last tick.
                    fetch("end");
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    playError(what, "stream error " + what + "/" + extra);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and no fetch follows.
                    return true;
                }
            });
        }
        // The reset returns the player to its idle state, which setDataSource needs when the
        // player is reused.
        mPlayer.reset();
        try {
            mPlayer.setDataSource(track.url);
            // prepareAsync keeps the main thread free; onPrepared starts the track later.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure to set up the stream is reported with status 0 and the exception's text.
            playError(0, e.toString());
        }
    }

    private void playError(int status, String message) {
        // Ticks stop first, so no progress is reported for a failed stream.
        mMain.removeCallbacks(mProgress);
        synchronized (mPlayState) {
            mPlayState.playState = PlayStatus.ERROR;
        }
        BriveroEvent event = new BriveroEvent(EVENT_PLAY_ERROR, false);
        event.setStatus(status, message);
        send(event);
    }

    /**
     * Reports the position in the playing track every second (main thread).
     */
    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            synchronized (mPlayState) {
                // The tick stops rescheduling itself once the state leaves PLAYING.
                if (mPlayState.playState != PlayStatus.PLAYING) {
                    return;
                }
            }
            // Stored for fetch, which reports it as the elapsed time when the track ends or is
            // skipped.
            mPositionMsecs = mPlayer.getCurrentPosition();
            int durationMsecs = mPlayer.getDuration();
            BriveroEvent event = new BriveroEvent(EVENT_PROGRESS, true);
            event.put("positionMsecs", mPositionMsecs);
            // When the player gives no positive duration, the track's own length is used instead;
            // for example, 210 s gives 210000 ms.
            event.put("durationMsecs", durationMsecs > 0 ? durationMsecs : mTrack.lengthSecs * 1000);
            send(event);
            mMain.postDelayed(this, PROGRESS_INTERVAL_MSECS);
        }
    };

    /**
     * Stops the stream (main thread).
     */
    private final Runnable mRelease = new Runnable() {
        @Override
        public void run() {
            // The tick is removed before the reset, so no tick reads a reset player.
            mMain.removeCallbacks(mProgress);
            if (mPlayer != null) {
                mPlayer.reset();
            }
        }
    };

    /**
     * A failed request's event, with the server's status when it answered.
     */
    private static BriveroEvent failure(int eventId, Exception e) {
        log.warn("event " + eventId + " failed: " + e);
        BriveroEvent event = new BriveroEvent(eventId, false);
        // The server's HTTP status is used when the error is an HttpException, otherwise 0, with
        // the exception's message.
        event.setStatus(e instanceof WebServices.HttpException ? ((WebServices.HttpException) e).getStatusCode() : 0, e.getMessage());
        return event;
    }

    /**
     * Hands the event to every handler, in turn, on the radio's thread.
     */
    private void send(final BriveroEvent event) {
        // All these deliveries share one thread, so handlers get events one at a time, in the
        // order they were sent.
        send(event, mRadioThread);
    }

    /**
     * Hands the event to the handlers on the given thread.
     */
    private void send(final BriveroEvent event, Executor thread) {
        // Logged when queued; handlers run later, on the given thread.
        log.debug("event: " + event);
        thread.execute(new Runnable() {
            @Override
            public void run() {
                // Iterates over a snapshot of the set, so handlers added during delivery wait for
                // the next event.
                for (BriveroEventHandler handler : mEventHandlers) {
                    handler.onBriveroEvent(event);
                }
            }
        });
    }
}
