/*
 * Owns the SDK's BriveroRadio as an Android Service and routes every playback command to it.
 * onCreate sets up the platform and publishes the instance through a static field that LocalBinder
 * returns. It also registers an SDK event handler, a headset and media-button receiver and a
 * call-state listener, and onDestroy detaches these before logging out. Commands arrive from bound
 * clients calling play, pause or tune, from widget intents handled in onStart, and from hardware
 * or call events. The commandInProgress and rateInProgress flags are set when a widget command is
 * sent and cleared by EventHandler when a matching SDK event arrives. While a flag is set,
 * repeated taps are dropped. EventHandler also keeps the error, track, skip and rating statistics
 * that the getters expose.
 */
package com.abc.abcnews.brivero;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.tracking.EventActivityTracker;
import com.brivero.global.Global;
import com.brivero.mobile.util.Log;
import com.brivero.mobile.util.LogFactory;
import com.brivero.mobile.util.NamedUncaughtExceptionHandler;
import com.brivero.platform.application.PlatformApp;
import com.brivero.platform.settings.PlatformSettings;
import com.brivero.platform.system.PlatformSystem;
import com.brivero.sdk.PlayMode;
import com.brivero.sdk.PlayState;
import com.brivero.sdk.PlayStatus;
import com.brivero.sdk.BriveroEvent;
import com.brivero.sdk.BriveroEventHandler;
import com.brivero.sdk.BriveroRadio;
import com.brivero.sdk.playable.Station;
import com.brivero.utils.AppUtils;
import com.brivero.service.BriveroRadioService;

import java.util.Date;
import java.util.HashMap;

/**
 * Service to control the BriveroRadio object.
 * Offers a public interface as well as a binder for activity-to-service communication.
 * All interaction with the SDK is handled by this service.
 * Handles lifecycle of radio, manages receivers, etc.
 */
public class BriveroRadioServiceExternal extends Service implements AudioManager.OnAudioFocusChangeListener, BriveroRadioService {
    public static final String STOP_PLAYBACK = "stopPlayback";
    protected static Log log = LogFactory.getLog(BriveroRadioServiceExternal.class);
    /**
     * Each log call checks one of these flags first. They are static and not final, so changing
     * one affects every instance at runtime.
     */
    protected static boolean LOGGING_DEBUG = true, LOGGING_ERROR = true, LOGGING_INFO = true, LOGGING_SECRET = true,
            LOGGING_VERBOSE = true, LOGGING_WARN = true;
    /**
     * onStart matches this action exactly, case included. It stops and quits the radio, stops the
     * service and broadcasts notification removal.
     */
    public static String KILL_RADIO = "com.abc.abcnews.brivero.KILL_RADIO";
    /**
     * Set in onCreate and set back to null at the end of onDestroy. LocalBinder.getService returns
     * it, so callers get null before creation or after destruction.
     */
    private static BriveroRadioServiceExternal _this = null;
    /**
     * One static binder is shared by every bind. It holds no reference to the service, so
     * getService reads _this instead.
     */
    private static final IBinder binder = new LocalBinder();

    private PowerManager.WakeLock wakeLock;
    private BroadcastReceiver receiver;
    private TelephonyManager telMgr;
    private BriveroPhoneStateListener phoneStateListener;
    /**
     * Set only when a ringing or off-hook call pauses active playback. It is read when the call
     * goes idle, and cleared there, in onUnbind and in onDestroy.
     */
    private boolean resumeOnCallStateIdle = false;
    /**
     * Maps a format string to the number of tracks that had it, and is filled by EventHandler. It
     * is created in onCreate and is null before then. A null format is counted under the null key,
     * which HashMap allows.
     */
    private HashMap<String, Integer> formatCounts;
    private HashMap<String, Integer> typeCounts;
    /**
     * These are wall-clock milliseconds where 0 means never set. For 0, the string getters return
     * an empty string instead of a date.
     */
    private long firstPlayErrorTime;
    private long lastOkErrorTime;
    private long lastPlayErrorTime;
    private long lastUploadLogs;
    /**
     * Set in onCreate and reset to 0 in onDestroy. getStartTime and getUpTimeSecs measure from it.
     */
    private long startTimeMsecs;
    private int lowMemoryCount;
    private int okErrorCount;
    private int playErrorCount;
    private int ratingsCount;
    private int skipCount;
    private int trackCount;
    private int tuneCount;
    private EventHandler eventHandler;

    private BriveroRadio briveroRadio;

    /**
     * Guards widget play/pause and next in onStart. It is set when the command is sent and cleared
     * by EventHandler on event 980, 1030 or 1050. For next it is also cleared at once when
     * skipping is not allowed.
     */
    private boolean commandInProgress;
    private boolean transitionInProgress;
    /**
     * Blocks further heart and ban intents until EventHandler sees event 1010 or 1020.
     */
    private boolean rateInProgress;

    /**
     * Binder giving clients access to the running service.
     */
    public static class LocalBinder extends Binder {
        /**
         * Returns whatever onCreate last stored, or null outside the created lifetime.
         */
        public static BriveroRadioServiceExternal getService() {
            return BriveroRadioServiceExternal._this;
        }
    }

    /**
     * Only resets the in-progress flags. Platform and radio setup wait for onCreate, because a
     * Service has no usable Context during construction. Any exception here is swallowed.
     */
    public BriveroRadioServiceExternal() {
        try {
            if (LOGGING_DEBUG) {
                log.debug("=== " + getClassName() + ".ctor()");
            }
            commandInProgress = false;
            transitionInProgress = false;
            rateInProgress = false;
        } catch (Exception ex) {
        }
    }

    /**
     * Uses the runtime class, so a subclass logs under its own name.
     */
    private String getClassName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Convenience method to help initialize BriveroRadio's system objects.
     *
     * @param application
     * @param context
     */
    public static void platformInit(Application application, Context context) {

        // Use the given context if set, otherwise the application.
        Context appContext = application;
        // The given context is passed to PlatformApp.init when it is non-null; otherwise the
        // application is passed.
        if (context != null) appContext = context;

        // Any exception from the three init calls is caught and discarded. A failed init is
        // therefore silent, and onCreate carries on.
        try {
            PlatformApp.init(appContext);

            PlatformSystem.init(context);

            AppUtils.setClientID(BriveroConstants.BRIVERO_CLIENT_ID);
        }
        catch (Exception e) {
        }
    }

    /**
     * Asks for lasting focus on the music stream with this service as listener, so later losses
     * reach onAudioFocusChange. play and tune act only when this returns
     * AUDIOFOCUS_REQUEST_GRANTED.
     */
    private int requestAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Returns the same static binder that onBind returns.
     */
    public IBinder getBinder() {
        return binder;
    }

    /**
     * Date.toString formats the time in the device's default time zone. The result is empty when
     * no play error has been recorded. The other time getters below follow the same rule.
     */
    public String getFirstPlayErrorTime() {
        if (firstPlayErrorTime > 0) {
            return new Date(firstPlayErrorTime).toString();
        }
        return "";
    }

    /**
     * Returns the live map, not a copy, so callers see later updates. It is null before onCreate.
     */
    public HashMap<String, Integer> getFormatCounts() {
        return formatCounts;
    }

    /**
     * Null when the factory returned null in onCreate.
     */
    public BriveroRadio getInstance() {
        return briveroRadio;
    }

    public String getLastOkErrorTime() {
        if (lastOkErrorTime > 0) {
            return new Date(lastOkErrorTime).toString();
        }
        return "";
    }

    public String getLastPlayErrorTime() {
        if (lastPlayErrorTime > 0) {
            return new Date(lastPlayErrorTime).toString();
        }
        return "";
    }

    public String getLastUploadLogs() {
        if (lastUploadLogs > 0) {
            return new Date(lastUploadLogs).toString();
        }
        return "";
    }

    public int getLowMemoryCount() {
        return lowMemoryCount;
    }

    public int getOkErrorCount() {
        return okErrorCount;
    }

    public int getPlayErrorCount() {
        return playErrorCount;
    }

    public int getRatingsCount() {
        return ratingsCount;
    }

    public int getSkipCount() {
        return skipCount;
    }

    /**
     * With startTimeMsecs at 0, before onCreate or after onDestroy, this formats the 1970 epoch
     * rather than returning an empty string.
     */
    public String getStartTime() {
        return new Date(startTimeMsecs).toString();
    }

    public int getTrackCount() {
        return trackCount;
    }

    public int getTuneCount() {
        return tuneCount;
    }

    public HashMap<String, Integer> getTypeCounts() {
        return typeCounts;
    }

    /**
     * Integer division truncates, so 125,900 ms since start gives 125. After onDestroy resets the
     * start to 0, this yields seconds since the epoch.
     */
    public long getUpTimeSecs() {
        return (System.currentTimeMillis() - startTimeMsecs) / 1000;
    }

    /**
     * @see android.media.AudioManager.OnAudioFocusChangeListener
     */
    public void onAudioFocusChange(int focusChange) {
        // Every kind of loss, whether transient, duckable or permanent, pauses the radio. A gain
        // does nothing, so playback paused here is not resumed automatically.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus: pause playback.
                getInstance().pause(true);

                break;
            default:
                break;
        }
    }

    /**
     * Called from Activity.bindService()
     *
     * @param intent
     * @return
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the single static binder. It reaches this instance only through
        // _this.
        if (LOGGING_DEBUG) {
            log.debug("=== " + getClassName() + ".onBind()");
        }
        return binder;
    }

    /**
     * @see Android Service onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Platform init runs first, so the platform objects exist before the radio factory call
        // and event registration below.
        platformInit(getApplication(), this);

        if (LOGGING_DEBUG) {
            log.debug("=== " + getClassName() + ".onCreate()");
        }

        startTimeMsecs = System.currentTimeMillis();

        // _this is published before the radio is obtained, so LocalBinder returns this instance
        // even if the factory fails.
        _this = this;

        // Register an uncaught exception handler to get stack traces if fatal errors happen.
        NamedUncaughtExceptionHandler.setup();

        // Android runs apps with assertions off by default. The explicit null check below is what
        // handles a failed factory.
        briveroRadio = BriveroRadio.Factory.getBriveroRadio();
        assert briveroRadio != null;
        if (briveroRadio == null) {
            if (LOGGING_ERROR) {
                log.error("unable to create brivero radio object.");
            }
            // onCreate continues after stopSelf, so the maps, the receiver and the phone listener
            // are still set up. The phone listener checks briveroRadio for null.
            stopSelf();
        }
        else {
            // Register for events.
            eventHandler = new EventHandler();
            // The handler is kept in a field so onDestroy can remove the same object.
            briveroRadio.addEventHandler(eventHandler);
        }

        formatCounts = new HashMap<String, Integer>();
        typeCounts = new HashMap<String, Integer>();

        // Create a broadcast receiver to intercept calls from the hardware buttons and headset disconnects.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the two actions added to the filter below are handled; anything else falls
                // through without effect.
                String action = intent.getAction();
                if (action.compareToIgnoreCase(Intent.ACTION_HEADSET_PLUG) == 0) {
                    // Set to 0, off; 1, on.
                    int state = intent.getIntExtra("state", -1);
                    if (LOGGING_DEBUG) {
                        log.debug("ACTION_HEADSET_PLUG: state: " + state);
                    }
                    // State 0 pauses only while the radio is playing or buffering. It then posts
                    // an event with id 410 and a message through the radio's own event channel.
                    // The default -1, used when the extra is missing, matches neither branch.
                    if (state == 0) {
                        // Stop if it's playing or buffering.
                        if (AppUtils.isPlaying(briveroRadio)) {
                            briveroRadio.pause(true);
                            BriveroEvent e = new BriveroEvent(410, true);
                            e.put("message", "Headphones unplugged, pausing...");
                            e.setStatus(0, null);
                            briveroRadio.sendEvent(e);
                        }
                    }
                    else if (state == 1) {
                        if (AppUtils.isPaused(briveroRadio.getPlayState().playState)) {
                            // Resume playing if the previous state was paused, not stopped.
                            briveroRadio.resume();
                            BriveroEvent e = new BriveroEvent(410, true);
                            e.put("message", "Headphones plugged in, playing...");
                            e.setStatus(0, null);
                            briveroRadio.sendEvent(e);
                        }
                    }
                }
                else if (action.compareToIgnoreCase(Intent.ACTION_MEDIA_BUTTON) == 0) {
                    KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    // Only key-down events act, so one press is handled once rather than again on
                    // key-up.
                    if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyEvent.getKeyCode()) {
                            // Volume keys adjust the music stream with the system volume UI shown.
                            // They are not aborted, so other receivers still get them.
                            case KeyEvent.KEYCODE_VOLUME_UP:
                                // Adjust volume up
                                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                                        AudioManager.FLAG_SHOW_UI);
                                break;
                            case KeyEvent.KEYCODE_VOLUME_DOWN:
                                // Adjust volume down
                                AudioManager audioManagerVD = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                audioManagerVD.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                                        AudioManager.FLAG_SHOW_UI);
                                break;

                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                // Jump to the next mix.
                                getInstance().next();
                                // Consume the event so other media players don't handle it.
                                abortBroadcast();
                                break;

                            case KeyEvent.KEYCODE_HEADSETHOOK:
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                // Play/pause
                                getInstance().playpause();
                                abortBroadcast();
                                break;

                            case KeyEvent.KEYCODE_MEDIA_STOP:
                                // Just stop for this one.
                                getInstance().stop(true);
                                abortBroadcast();
                                break;

                            default:
                                break;

                        }


                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Priority 1 places this receiver ahead of receivers left at the default priority 0 for
        // the ordered media-button broadcast.
        intentFilter.setPriority(1);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current headset
        // state at once. State 1 then resumes a radio that is already paused.
        registerReceiver(receiver, intentFilter);

        telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneStateListener = new BriveroPhoneStateListener();
        // Call-state changes go to BriveroPhoneStateListener until onDestroy switches it to
        // LISTEN_NONE.
        telMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Called when the service is stopped.
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (LOGGING_DEBUG) {
            log.debug("=== " + getClassName() + ".onDestroy()");
        }

        startTimeMsecs = 0;

        if (wakeLock != null) {
            wakeLock.release();
        }

        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        // Focus is abandoned and the call listener and receiver are detached before logout. After
        // this, no audio focus, call or button callback from this service drives the radio.
        telMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        // Destroy the broadcast receiver.
        unregisterReceiver(receiver);
        receiver = null;

        super.onDestroy();

        Global.setQuit(false);

        // The radio is fetched again from the factory instead of reusing the field. Handler
        // removal and logout act on whatever instance the factory returns now.
        briveroRadio = BriveroRadio.Factory.getBriveroRadio();

        // Unregister from events and logout.
        if (briveroRadio == null) {
            if (LOGGING_ERROR) {
                log.error("unable to create brivero radio object.");
            }
            stopSelf();
        }
        else {
            briveroRadio.removeEventHandler(eventHandler);
            briveroRadio.logout();
        }

        resumeOnCallStateIdle = false;
        // Cleared last, so getService returns null from here on.
        _this = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (LOGGING_DEBUG) {
            log.debug("=== " + getClassName() + ".onLowMemory()");
        }

        // Only counts the callback for getLowMemoryCount; nothing is freed here.
        lowMemoryCount++;

    }

    /**
     * A client is binding to the service with bindService(), after onUnbind() has already been called.
     *
     * @param intent
     */
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        if (LOGGING_DEBUG) {
            log.debug("=== " + getClassName() + ".onRebind()");
        }
    }

    /**
     * @param intent
     * @param startId
     * @see Service.onStart()
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // The default Service.onStartCommand calls onStart, so every startService intent lands
        // here. A restarted service can pass a null intent, which the checks below route to the
        // final else.
        super.onStart(intent, startId);
        if (LOGGING_DEBUG) {
            log.debug("=== " + getClassName() + ".onStart()");
        }
        if (LOGGING_DEBUG) {
            if (intent != null) {
                // Display the action.
                log.debug("intent.getAction(): " + intent.getAction());
            }
        }

        // Do quit first.
        if (intent != null && intent.getAction() != null && intent.getAction().length() != 0) {
            // Each action is matched exactly, case included, by compareTo. Only the first matching
            // branch runs.
            if (intent.getAction().compareTo(KILL_RADIO) == 0) {
                if (LOGGING_DEBUG) {
                    log.debug("appWidget: pause");
                }

                if (briveroRadio != null) {
                    // stop(false) runs before quit. The service stop and the notification removal
                    // below happen even when the radio is null.
                    briveroRadio.stop(false);
                    briveroRadio.quit();
                }

                stopSelf();

                final Intent intentRemoveNotification = new Intent("com.abc.abcnews.brivero.REMOVE_NOTIFICATION");
                // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent,
                // replacing its extras, and send() delivers it as a broadcast.
                PendingIntent pendingIntentRemoveNotification =
                        PendingIntent.getBroadcast(getBaseContext(), 0, intentRemoveNotification, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntentRemoveNotification.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

            }

            // Play/pause.
            else if (intent.getAction().compareTo("brivero.intent.appwidget.playpause") == 0) {
                if (LOGGING_DEBUG) {
                    log.debug("appWidget: playpause");
                }
                // A tap while a command is pending is dropped. The flag is cleared by
                // EventHandler, not in this method.
                if (!commandInProgress) {
                    if (briveroRadio != null) {
                        commandInProgress = true;
                        getInstance().playpause();
                    }
                }
            }

            // Skip/Next.
            else if (intent.getAction().compareTo("brivero.intent.appwidget.next") == 0) {
                if (LOGGING_DEBUG) {
                    log.debug("appWidget: next");
                }
                if (!commandInProgress) {
                    if (briveroRadio != null) {
                        commandInProgress = true;
                        transitionInProgress = true;

                        int skips = 0;
                        boolean canSkip = false;
                        // skips and canSkip are read together while holding the PlayState's
                        // monitor, so both are taken in one locked step.
                        PlayState ps = briveroRadio.getPlayState();
                        synchronized (ps) {
                            skips = ps.skips;
                            canSkip = ps.canSkip;
                        }
                        // Example: canSkip true with skips 0 gives false, so next() is not called.
                        // Both flags set above are then cleared again below.
                        boolean canSkipFinal = canSkip && skips > 0;

                        // Skip if necessary.
                        if (canSkipFinal) {
                            getInstance().next();
                        }
                        else {
                            commandInProgress = false;
                            transitionInProgress = false;
                        }
                    }
                }
            }

            // Heart.
            else if (intent.getAction().compareTo("brivero.intent.appwidget.heart") == 0) {
                // Only tracks with non-zero trackId and perfId are rated. The heart works as a
                // toggle: a track already rated above 0 is sent 0, and any other is sent 100.
                if (!rateInProgress) {
                    if (briveroRadio != null) {

                        if (LOGGING_DEBUG) {
                            log.debug("heart: get play state");
                        }

                        String artist = null;
                        int tid = 0;
                        int pid = 0;
                        int rating = 0;

                        PlayState ps = briveroRadio.getPlayState();
                        synchronized (ps) {
                            artist = ps.artist;
                            tid = ps.trackId;
                            pid = ps.perfId;
                            rating = ps.rating;
                        }

                        if (LOGGING_DEBUG) {
                            log.debug("heart: tid: " + tid + ", pid: " + pid + ", rating: " + rating);
                        }

                        if (tid != 0 && pid != 0) {
                            if (LOGGING_DEBUG) {
                                log.debug("heart: rating current track.");
                            }
                            rateInProgress = true;
                            // The two zeros and the final false are passed the same way for both
                            // heart and ban.
                            getInstance().rateTrack(artist, 0, 0, tid, pid, rating > 0 ? 0 : 100, false);
                        }
                    }
                }
            }

            // Ban
            else if (intent.getAction().compareTo("brivero.intent.appwidget.ban") == 0) {
                // Ban sends -100 unless the track already has a positive rating, in which case it
                // sends 0. For example, rating 100 becomes 0, while rating 0 or -100 becomes -100.
                if (!rateInProgress) {
                    if (briveroRadio != null) {

                        if (LOGGING_DEBUG) {
                            log.debug("ban: get play state");
                        }

                        String artist = null;
                        int tid = 0;
                        int pid = 0;
                        int rating = 0;
                        int skips = 0;
                        boolean canSkip = false;

                        PlayState ps = briveroRadio.getPlayState();
                        synchronized (ps) {
                            artist = ps.artist;
                            tid = ps.trackId;
                            pid = ps.perfId;
                            rating = ps.rating;
                            skips = ps.skips;
                            canSkip = ps.canSkip;
                        }

                        if (LOGGING_DEBUG) {
                            log.debug("ban: tid: " + tid + ", pid: " + pid + ", rating: " + rating + ", skips: " + skips + ", canSkip: " + canSkip);
                        }

                        if (tid != 0 && pid != 0) {

                            // Let's skip it too if it's skippable.
                            boolean doSkip = canSkip && skips > 0;
                            // When skipping is allowed, meaning canSkip is set and skips is above
                            // 0, playback stops before the rating is sent and next() follows the
                            // rating.
                            if (doSkip) briveroRadio.stop(true);

                            if (LOGGING_DEBUG) {
                                log.debug("ban: rating current track.");
                            }
                            // Set before rateTrack. It stays set until EventHandler handles event
                            // 1010 or 1020.
                            rateInProgress = true;
                            getInstance().rateTrack(artist, 0, 0, tid, pid, rating > 0 ? 0 : -100, false);

                            if (doSkip) {
                                if (LOGGING_DEBUG) {
                                    log.debug("ban: skipping current track.");
                                }
                                getInstance().next();
                            }

                        }
                    }
                }

            }

        }
        else {
            // Null intents and intents without an action both reach this branch.
            if (LOGGING_DEBUG) {
                log.debug("onStart: no intent action specified, returning early.");
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The superclass returns false, so the system will not call onRebind for later binds.
        boolean retval = super.onUnbind(intent);
        if (LOGGING_DEBUG) {
            log.debug("=== " + getClassName() + ".onUnbind()");
        }
        Global.setQuit(false);
        // Unbinding drops any pending resume after a call.
        resumeOnCallStateIdle = false;
        if (LOGGING_DEBUG) {
            log.debug("== " + getClassName() + ".onUnbind() return");
        }
        return retval;
    }

    public void pause() {
        // playpause is a toggle, so it is called only when the radio is playing or buffering.
        if (AppUtils.isPlaying(getInstance())) {
            getInstance().playpause();
        }
    }

    public void play() {
        // Only toggles when the state is not PLAYING. If focus is refused, nothing starts and no
        // event is recorded.
        if (getInstance().getPlayState().playState != PlayStatus.PLAYING) {
            int rc = requestAudioFocus();
            if (rc == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                getInstance().playpause();
                // Records an activity event with the application context each time playback is
                // started here.
                EventActivityTracker.recordRadioEvent(AbcNewsApplication.getStaticApplicationContext());
            }
        }
    }

    public void tune(Station station, boolean shuffle, boolean playFirstSong, boolean stationLocal) {
        int rc = requestAudioFocus();
        // When focus is refused, the tune request is ignored without any notice to the caller.
        if (rc == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            getInstance().tune(station, shuffle, playFirstSong, stationLocal);
        }
    }

    /**
     * Registered with the radio in onCreate and removed in onDestroy. It updates the service's
     * counters and in-progress flags and sends notification broadcasts, and it returns false for
     * every event.
     */
    private class EventHandler implements BriveroEventHandler {

        public EventHandler() {
        }

        public boolean onBriveroEvent(BriveroEvent event) {
            // Get the id.
            int id = event.getId();

            // Get ok-ness.
            boolean ok = event.ok();
            // Any event whose ok() is false counts as an error, whatever its id, before the
            // id-specific handling below.
            if (!ok) {
                okErrorCount++;
                lastOkErrorTime = System.currentTimeMillis();
            }

            // Handle specific Ids
            if (id == 130 || id == 210) {
                // Don't do anything here.
            }
            else if (id == 230) {
                // Station lists are refreshed only when this event succeeded.
                if (ok) {
                    AppUtils.updateStationLists();
                }
            }
            else if (id == 380 || id == 390 || id == 180) {
                // Nothing to do.
            }
            else if (id == 430) {
                long now = System.currentTimeMillis();
                // The first error time is taken only while the count is still 0. For example,
                // errors at t=1000 and t=5000 leave first 1000, last 5000 and count 2.
                if (playErrorCount == 0) {
                    firstPlayErrorTime = now;
                }
                playErrorCount++;
                lastPlayErrorTime = now;
            }
            else if (id == 680) {
                assert briveroRadio != null;

                PlayState s = briveroRadio.getPlayState();

                PlayMode playMode = PlayMode.NONE;
                synchronized (s) {
                    playMode = s.playMode;
                }

                // Only ONDEMAND play mode triggers a shuffle; other modes are left alone.
                if (playMode == PlayMode.ONDEMAND) briveroRadio.shuffle();
            }
            else if (id == 850) {
                tuneCount++;

                // The extra is read as a Boolean object; null or false skips the sync request.
                Boolean stationLocal = (Boolean) event.get("stationLocal");

                // If the station is local, perform a sync.
                if (stationLocal != null && stationLocal == true) {
                    // The needSync flag is written and committed to PlatformSettings; this handler
                    // only sets it and never reads it.
                    PlatformSettings settings = new PlatformSettings();
                    settings.setBoolean("needSync", true);
                    settings.commit();
                }
            }
            else if (id == 870) {
                // Nothing to do.
            }
            else if (id == 1010) {
                BriveroEvent e = new BriveroEvent(410, true);
                // A missing rating extra defaults to 0. That sends no message but still counts the
                // rating and clears rateInProgress.
                int rating = event.safeGetInt("rating", 0);
                if (rating > 0) {
                    e.put("message", "Added to Favorite songs");
                    e.setStatus(0, null);
                    briveroRadio.sendEvent(e);
                }
                ratingsCount++;
                rateInProgress = false;
            }
            else if (id == 980) {
                // Clears the widget command guard, then broadcasts removal of the notification the
                // same way KILL_RADIO does.
                commandInProgress = false;

                Intent intentRemoveNotification = new Intent("com.abc.abcnews.brivero.REMOVE_NOTIFICATION");
                PendingIntent pendingIntentRemoveNotification =
                        PendingIntent.getBroadcast(getBaseContext(), 0, intentRemoveNotification, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntentRemoveNotification.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
            else if (id == 1020) {
                ratingsCount++;
                rateInProgress = false;
            }
            else if (id == 1030) {
                commandInProgress = false;
            }
            else if (id == 1050) {
                trackCount++;

                String format = (String) event.get("format");
                // Each format and each type is counted separately. An existing key is incremented
                // and a new key starts at 1, so three tracks with format "x" leave {x=3}.
                if (formatCounts.containsKey(format)) {
                    formatCounts.put(format, formatCounts.get(format) + 1);
                }
                else {
                    formatCounts.put(format, 1);
                }

                String type = (String) event.get("type");
                if (typeCounts.containsKey(type)) {
                    typeCounts.put(type, typeCounts.get(type) + 1);
                }
                else {
                    typeCounts.put(type, 1);
                }

                // Ends the wait started by widget play/pause or next, so the next tap is accepted.
                commandInProgress = false;
                transitionInProgress = false;

                // Broadcast that the notification should be displayed.
                final Intent intentDisplayNotification = new Intent("com.abc.abcnews.brivero.DISPLAY_NOTIFICATION");
                // Asks for the notification to be displayed, through the same broadcast
                // PendingIntent pattern as the removal.
                PendingIntent pendingIntentDisplayNotification =
                        PendingIntent.getBroadcast(getBaseContext(), 0, intentDisplayNotification, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntentDisplayNotification.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

            }
            else if (id == 1130) {
                lastUploadLogs = System.currentTimeMillis();
            }
            else if (id == 940 || id == 960) {
                // Id 960 also counts a skip. Both ids reset the notification's track time and
                // elapsed time to 0.
                if (id == 960) {
                    skipCount++;
                }
                final Intent updateNotification = new Intent("com.abc.abcnews.brivero.UPDATE_NOTIFICATION");
                updateNotification.putExtra("briveroTrackTime", 0);
                updateNotification.putExtra("briveroElapsedTime", 0);
                PendingIntent pendingIntentUpdateNotification =
                        PendingIntent.getBroadcast(getBaseContext(), 0, updateNotification, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntentUpdateNotification.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
            else if (id == 1000) {

                PlayState s = briveroRadio.getPlayState();

                // Progress is sent only while PLAYING. Milliseconds become whole seconds and the
                // elapsed time is capped at the track length: 185,400 of 180,000 ms gives 185,
                // capped to 180.
                if (s.playState == PlayStatus.PLAYING) {
                    int positionMsecs = (Integer) event.get("positionMsecs");
                    int totalDuration = (Integer) event.get("durationMsecs");
                    int position = positionMsecs / 1000;
                    int trackTime = totalDuration / 1000;
                    if (position > trackTime) {
                        position = trackTime;
                    }

                    // A track length under 1000 ms truncates to 0 and sends nothing.
                    if (trackTime > 0) {
                        final Intent updateNotification = new Intent("com.abc.abcnews.brivero.UPDATE_NOTIFICATION");
                        updateNotification.putExtra("briveroTrackTime", trackTime);
                        updateNotification.putExtra("briveroElapsedTime", position);
                        updateNotification.putExtra("briveroTitle", s.title);

                        PendingIntent pendingIntentUpdateNotification =
                                PendingIntent.getBroadcast(getBaseContext(), 0, updateNotification, PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            pendingIntentUpdateNotification.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return false;
        }
    }

    ;

    /**
     * Pauses on ringing or off-hook only if the radio is playing, and records that in
     * resumeOnCallStateIdle. When the call goes idle, it resumes only if that flag is set and the
     * radio is still paused. A pause made before the call, or a stop during it, is therefore not
     * undone.
     */
    private class BriveroPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // onCreate registers this listener even when the factory returned null, so the radio
            // is checked first.
            if (briveroRadio != null) {
                PlayStatus playStatus = PlayStatus.IDLE;
                PlayState ps = briveroRadio.getPlayState();
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE: {
                        if (LOGGING_DEBUG) {
                            log.debug("TelephoneManager.CALL_STATE_IDLE");
                        }
                        synchronized (ps) {
                            playStatus = ps.playState;
                        }
                        if (resumeOnCallStateIdle && playStatus == PlayStatus.PAUSED) {
                            briveroRadio.resume();
                            resumeOnCallStateIdle = false;
                        }
                        break;
                    }
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING: {
                        if (LOGGING_DEBUG) {
                            log.debug("TelephoneManager.CALL_STATE_RINGING | CALL_STATE_OFFHOOK: " + state);
                        }
                        synchronized (ps) {
                            playStatus = ps.playState;
                        }
                        // After ringing has paused the radio, a following off-hook state finds it
                        // not playing. The flag set during ringing is kept.
                        if (playStatus == PlayStatus.PLAYING) {
                            briveroRadio.pause(true);
                            resumeOnCallStateIdle = true;
                        }
                        break;
                    }
                    default:
                        if (LOGGING_DEBUG) {
                            log.debug("TelephoneManager.CALL_STATE_* : " + state);
                        }
                        break;
                }
            }
        }
    }

    ;

}
