package com.brivero.sdk.impl;

import com.brivero.global.Global;
import com.brivero.mobile.syncer.Syncer;
import com.brivero.mobile.util.Log;
import com.brivero.mobile.util.LogFactory;
import com.brivero.sdk.BriveroEvent;
import com.brivero.sdk.BriveroEventHandler;
import com.brivero.sdk.BriveroRadio;
import com.brivero.sdk.CacheState;
import com.brivero.sdk.PlayMode;
import com.brivero.sdk.PlayState;
import com.brivero.sdk.PlayStatus;
import com.brivero.sdk.Rating;
import com.brivero.sdk.SyncState;
import com.brivero.sdk.playable.Album;
import com.brivero.sdk.playable.Artist;
import com.brivero.sdk.playable.CachedObject;
import com.brivero.sdk.playable.Playable;
import com.brivero.sdk.playable.Playlist;
import com.brivero.sdk.playable.Station;
import com.brivero.sdk.playable.Track;
import com.brivero.utils.AppUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The radio's player as this build has it. It keeps the play state and the event handlers, and
 * answers the requests with the SDK's events, which reach the handlers on the radio's own event
 * thread.
 *
 * Logins, station tracks and ratings come from the radio web services, and streams are decoded by
 * the native player; neither is part of this build. So a login ends in a failed login event, and
 * tuning a station (or skipping, or playing again) in a failed track start (event 1050, not ok,
 * status {@link #STATUS_NO_WEB_SERVICES}) that leaves the player in ERROR. The other requests, which
 * the app does not make, are logged and dropped.
 */
public class BriveroRadioImpl implements BriveroRadio {
    protected static Log log = LogFactory.getLog(BriveroRadioImpl.class);

    /**
     * The events this player sends.
     */
    public static final int EVENT_LOGIN = 150;
    public static final int EVENT_STOPPED = 870;
    public static final int EVENT_BUFFERING = 930;
    public static final int EVENT_PAUSED = 980;
    public static final int EVENT_RATED = 1010;
    public static final int EVENT_RESUMED = 1030;
    public static final int EVENT_TRACK_START = 1050;

    /**
     * The status of a request that needs the radio web services.
     */
    public static final int STATUS_NO_WEB_SERVICES = 503;
    private static final String NO_WEB_SERVICES = "the radio web services are not part of this build";

    private final PlayState mPlayState = new PlayState();
    private final Set<BriveroEventHandler> mEventHandlers = new CopyOnWriteArraySet<BriveroEventHandler>();
    private final ExecutorService mEventThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BriveroRadio events");
            thread.setDaemon(true);
            return thread;
        }
    });

    private volatile boolean mLoggedIn;
    private volatile Station mStation;

    @Override
    public PlayState getPlayState() {
        return mPlayState;
    }

    @Override
    public int getTier() {
        return AppUtils.getTier();
    }

    @Override
    public Playlist getPlaylist() {
        return null;
    }

    @Override
    public Station getStation() {
        return mStation;
    }

    @Override
    public String getStationId() {
        Station station = mStation;
        return station == null ? null : station.getId();
    }

    @Override
    public String getStationName() {
        Station station = mStation;
        return station == null ? null : station.getName();
    }

    @Override
    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    @Override
    public void login(String username, String password, boolean providerEnabled, String dcId, String lastStreamType) {
        sendFailure(EVENT_LOGIN);
    }

    @Override
    public void login(String username, String password, boolean providerEnabled) {
        sendFailure(EVENT_LOGIN);
    }

    @Override
    public void login() {
        sendFailure(EVENT_LOGIN);
    }

    /**
     * An anonymous account is handed out by the web services too.
     */
    @Override
    public void loginAnonymous() {
        sendFailure(EVENT_LOGIN);
    }

    @Override
    public void logout() {
        mLoggedIn = false;
        stop(false);
    }

    @Override
    public void tune(Station station, boolean immediate, boolean startPresets, boolean startRatings, long offset) {
        tuneStation(station);
    }

    @Override
    public void tune(Station station, boolean immediate, boolean startPresets, boolean startRatings, boolean playOnStart) {
        tuneStation(station);
    }

    @Override
    public void tune(Station station, boolean immediate, boolean startPresets, boolean startRatings) {
        tuneStation(station);
    }

    /**
     * Toggles between playing and paused; when neither, starts the tuned station again.
     */
    @Override
    public void playpause() {
        PlayStatus status;
        synchronized (mPlayState) {
            status = mPlayState.playState;
        }
        if (status == PlayStatus.PLAYING || status == PlayStatus.BUFFERING) {
            pause(false);
        } else if (status == PlayStatus.PAUSED) {
            resume();
        } else if (mStation != null) {
            tuneStation(mStation);
        }
    }

    @Override
    public void pause(boolean verTone) {
        synchronized (mPlayState) {
            if (mPlayState.playState != PlayStatus.PLAYING && mPlayState.playState != PlayStatus.BUFFERING) {
                return;
            }
            mPlayState.playState = PlayStatus.PAUSED;
        }
        send(new BriveroEvent(EVENT_PAUSED, true));
    }

    @Override
    public void resume() {
        synchronized (mPlayState) {
            if (mPlayState.playState != PlayStatus.PAUSED) {
                return;
            }
            mPlayState.playState = PlayStatus.PLAYING;
        }
        send(new BriveroEvent(EVENT_RESUMED, true));
    }

    @Override
    public void stop(boolean verTone) {
        synchronized (mPlayState) {
            if (mPlayState.playState == PlayStatus.IDLE) {
                return;
            }
            mPlayState.playState = PlayStatus.IDLE;
            mPlayState.clearTracks();
        }
        send(new BriveroEvent(EVENT_STOPPED, true));
    }

    /**
     * Skips to the station's next track, which is fetched like the first.
     */
    @Override
    public void next() {
        Station station = mStation;
        if (station != null) {
            tuneStation(station);
        }
    }

    @Override
    public void quit() {
        stop(false);
        Global.setQuit(true);
    }

    /**
     * Nothing plays, so the "are you still listening" question never comes up.
     */
    @Override
    public boolean isAyslPending() {
        return false;
    }

    @Override
    public void clearAysl() {
    }

    @Override
    public void rateTrack(String trackId, int syncDate, int stationId, int value, int songRating, int vodRating, boolean fullCredit) {
        sendFailure(EVENT_RATED);
    }

    @Override
    public void addEventHandler(BriveroEventHandler handler) {
        mEventHandlers.add(handler);
    }

    @Override
    public void removeEventHandler(BriveroEventHandler handler) {
        mEventHandlers.remove(handler);
    }

    @Override
    public Set<BriveroEventHandler> getEventHandlers() {
        return new HashSet<BriveroEventHandler>(mEventHandlers);
    }

    @Override
    public void sendEvent(BriveroEvent briveroEvent) {
        send(briveroEvent);
    }

    @Override
    public SyncState getSyncState() {
        return SyncState.IDLE;
    }

    @Override
    public boolean isSyncing() {
        return false;
    }

    /**
     * Tunes the station: the player buffers, then the track start fails, the station's tracks
     * being the web services' to hand out.
     */
    private void tuneStation(Station station) {
        mStation = station;
        synchronized (mPlayState) {
            mPlayState.clearTracks();
            mPlayState.playMode = PlayMode.STATION;
            mPlayState.playState = PlayStatus.BUFFERING;
        }
        send(new BriveroEvent(EVENT_BUFFERING, true));
        mEventThread.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mPlayState) {
                    if (mPlayState.playState != PlayStatus.BUFFERING) {
                        return;
                    }
                    mPlayState.playState = PlayStatus.ERROR;
                }
                sendFailure(EVENT_TRACK_START);
            }
        });
    }

    private void sendFailure(int eventId) {
        BriveroEvent event = new BriveroEvent(eventId, false);
        event.setStatus(STATUS_NO_WEB_SERVICES, NO_WEB_SERVICES);
        send(event);
    }

    /**
     * Hands the event to every handler, in turn, on the event thread.
     */
    private void send(final BriveroEvent event) {
        log.debug("event: " + event);
        mEventThread.execute(new Runnable() {
            @Override
            public void run() {
                for (BriveroEventHandler handler : mEventHandlers) {
                    handler.onBriveroEvent(event);
                }
            }
        });
    }

    private void unavailable(String request) {
        log.warn(request + ": dropped, " + NO_WEB_SERVICES);
    }

    @Override
    public void autocomplete(String stationId, String artist, String query) {
        unavailable("autocomplete");
    }

    @Override
    public void addCustomCommand(Object commandType) {
        unavailable("addCustomCommand");
    }

    @Override
    public void activateDevice() {
        unavailable("activateDevice");
    }

    @Override
    public void disablePush() {
        unavailable("disablePush");
    }

    @Override
    public void sendPushId(String pushId) {
        unavailable("sendPushId");
    }

    @Override
    public void sendSocialNetworkMessage(String stationId, String message) {
        unavailable("sendSocialNetworkMessage");
    }

    @Override
    public void featuredMusic() {
        unavailable("featuredMusic");
    }

    @Override
    public void clip(boolean on) {
        unavailable("clip");
    }

    @Override
    public void getActivityTree() {
        unavailable("getActivityTree");
    }

    @Override
    public void getActivityTree(int timeStamp, String stationId) {
        unavailable("getActivityTree");
    }

    @Override
    public void cache(CachedObject obj) {
        unavailable("cache");
    }

    @Override
    public void uncache(CachedObject obj) {
        unavailable("uncache");
    }

    @Override
    public void cachedMode() {
        unavailable("cachedMode");
    }

    @Override
    public void rateMultiple(String stationId, List<Rating> ratings) {
        unavailable("rateMultiple");
    }

    @Override
    public void addToStation(Artist item, Station station, boolean immediate) {
        unavailable("addToStation");
    }

    @Override
    public void cancelUpgrade(boolean pline, boolean cline, String email) {
        unavailable("cancelUpgrade");
    }

    @Override
    public void createAccount(String username, String password, String email, int providerId, String country, boolean askOptIn) {
        unavailable("createAccount");
    }

    @Override
    public void deviceStatus() {
        unavailable("deviceStatus");
    }

    @Override
    public void explicit(boolean allow) {
        unavailable("explicit");
    }

    @Override
    public void getCachedList(boolean stations) {
        unavailable("getCachedList");
    }

    @Override
    public void getCaptchaImage() {
        unavailable("getCaptchaImage");
    }

    @Override
    public void getCurrentPlaylist() {
        unavailable("getCurrentPlaylist");
    }

    @Override
    public void getPlaylistList(boolean startPresets) {
        unavailable("getPlaylistList");
    }

    @Override
    public void getStationList(boolean startPresets) {
        unavailable("getStationList");
    }

    @Override
    public void getHttp(String token) {
        unavailable("getHttp");
    }

    @Override
    public void getLicensed(int trackId) {
        unavailable("getLicensed");
    }

    @Override
    public void getStartupData(boolean startPresets, boolean startRatings) {
        unavailable("getStartupData");
    }

    @Override
    public void getUserContent() {
        unavailable("getUserContent");
    }

    @Override
    public void getUserRatings(boolean startRatings) {
        unavailable("getUserRatings");
    }

    @Override
    public void headlineNews(boolean allow) {
        unavailable("headlineNews");
    }

    @Override
    public void headlineSports(boolean allow) {
        unavailable("headlineSports");
    }

    @Override
    public void ping(int interval) {
        unavailable("ping");
    }

    @Override
    public void play(int trackId) {
        unavailable("play");
    }

    @Override
    public void recommendations(boolean allow) {
        unavailable("recommendations");
    }

    @Override
    public void register() {
        unavailable("register");
    }

    @Override
    public void reset(boolean requestStationList) {
        unavailable("reset");
    }

    @Override
    public void retry() {
        unavailable("retry");
    }

    @Override
    public void upgrade(String license) {
        unavailable("upgrade");
    }

    @Override
    public void upgrade(boolean pline, boolean cline, String email) {
        unavailable("upgrade");
    }

    @Override
    public void upgradeCheck() {
        unavailable("upgradeCheck");
    }

    @Override
    public void uploadLog(String html) {
        unavailable("uploadLog");
    }

    @Override
    public void addToStation(Playable playable, boolean position, boolean isArtist, boolean podcast, boolean autoStation) {
        unavailable("addToStation");
    }

    @Override
    public void addToPlaylist(Playable playable, int index, boolean asc, boolean podcast, boolean tiered) {
        unavailable("addToPlaylist");
    }

    @Override
    public void removeFromStation(Playable playable, boolean autoStation) {
        unavailable("removeFromStation");
    }

    @Override
    public void removeFromStation(Playable playable, Station station, boolean autoStation) {
        unavailable("removeFromStation");
    }

    @Override
    public void removeFromPlaylist(Playable playable, int index, boolean tiered) {
        unavailable("removeFromPlaylist");
    }

    @Override
    public void removeFromPlaylist(Playable track, Playlist playlist, int stationId, boolean autoPlaylist) {
        unavailable("removeFromPlaylist");
    }

    @Override
    public void play(Playlist playlist) {
        unavailable("play");
    }

    @Override
    public void play(Playlist playlist, boolean immediate) {
        unavailable("play");
    }

    @Override
    public void play(Album album, int trackId) {
        unavailable("play");
    }

    @Override
    public void play(Album album, int trackId, boolean podcast) {
        unavailable("play");
    }

    @Override
    public void stationData(String stationName, String id, CacheState state, boolean isShared, boolean isPrestige) {
        unavailable("stationData");
    }

    @Override
    public void albumData(int albumId, int index, CacheState state, boolean tiered) {
        unavailable("albumData");
    }

    @Override
    public void artistData(int artistId, int maxCount, boolean skip, boolean vod, boolean vodOnly, boolean imageBase, boolean allowChildren) {
        unavailable("artistData");
    }

    @Override
    public void trackData(int trackId, int imageBase, boolean allowRediect, boolean allowChildren) {
        unavailable("trackData");
    }

    @Override
    public void bookmarkPlayable(Playable obj, boolean position) {
        unavailable("bookmarkPlayable");
    }

    @Override
    public void deletePlaylist(String userPlaylistId) {
        unavailable("deletePlaylist");
    }

    @Override
    public void deleteStation(String stationId) {
        unavailable("deleteStation");
    }

    @Override
    public void favoriteStation(String stationId, String stationName, boolean favorite) {
        unavailable("favoriteStation");
    }

    @Override
    public void playlistData(String playlistName, CacheState state, boolean isPrestige) {
        unavailable("playlistData");
    }

    @Override
    public void trackLyrics(int trackId) {
        unavailable("trackLyrics");
    }

    @Override
    public void renamePlaylist(Playlist playlist) {
        unavailable("renamePlaylist");
    }

    @Override
    public void renameStation(Station station) {
        unavailable("renameStation");
    }

    @Override
    public void resetStation(Station station) {
        unavailable("resetStation");
    }

    @Override
    public void updateNext() {
        unavailable("updateNext");
    }

    @Override
    public void getShareUrl(Playable playable, Track track) {
        unavailable("getShareUrl");
    }

    @Override
    public void getTinyUrl(String lnk, String trackId) {
        unavailable("getTinyUrl");
    }

    @Override
    public void openShareLink(String longUrl) {
        unavailable("openShareLink");
    }

    @Override
    public void fetchArt(Track track, int width, boolean sendEvent, int id) {
        unavailable("fetchArt");
    }

    @Override
    public void getArt(List<String> trackList, int width) {
        unavailable("getArt");
    }

    @Override
    public void getArt(Map<String, String> trackList, int width) {
        unavailable("getArt");
    }

    @Override
    public void getStationTiles(List<Station> entries, boolean evict) {
        unavailable("getStationTiles");
    }

    @Override
    public void getStartupUserRatings() {
        unavailable("getStartupUserRatings");
    }

    @Override
    public void provisionAccount(String email, String password) {
        unavailable("provisionAccount");
    }

    @Override
    public void requestSubscriptionOffers() {
        unavailable("requestSubscriptionOffers");
    }

    @Override
    public void requestUpgradeOffers(String offerType, String source) {
        unavailable("requestUpgradeOffers");
    }

    @Override
    public void shuffle(boolean gradualPlayback) {
        unavailable("shuffle");
    }

    @Override
    public void play(int trackId, boolean tier) {
        unavailable("play");
    }

    @Override
    public void prev() {
        unavailable("prev");
    }

    @Override
    public void rewind() {
        unavailable("rewind");
    }

    @Override
    public void updateStation(Station station) {
        unavailable("updateStation");
    }

    @Override
    public void saveStation(Station station) {
        unavailable("saveStation");
    }

    @Override
    public void createStation(Station station) {
        unavailable("createStation");
    }

    @Override
    public void saveToPlaylist(Playable track, String playlistName) {
        unavailable("saveToPlaylist");
    }

    @Override
    public void getStation(String stationId, String stationYear) {
        unavailable("getStation");
    }

    @Override
    public void savePlaylist(Playlist pl) {
        unavailable("savePlaylist");
    }

    @Override
    public void shuffle() {
        unavailable("shuffle");
    }

    @Override
    public void search(String query, String stationId, String stationSlider, int resultsPerTier, boolean all, boolean prioritizeFeatured) {
        unavailable("search");
    }

    @Override
    public void updateStationArt(Station station) {
        unavailable("updateStationArt");
    }

    @Override
    public void fbcreate(Object token) {
        unavailable("fbcreate");
    }

    @Override
    public void fblogin(Object token) {
        unavailable("fblogin");
    }

    @Override
    public void fbpair(String userName, String password, Object token) {
        unavailable("fbpair");
    }

    @Override
    public void fbpair(Object token, boolean sync) {
        unavailable("fbpair");
    }

    @Override
    public void fbpaircheck() {
        unavailable("fbpaircheck");
    }

    @Override
    public void fbunpair() {
        unavailable("fbunpair");
    }

    @Override
    public void fbextend(Object token) {
        unavailable("fbextend");
    }

    @Override
    public void gpcreate(Object token) {
        unavailable("gpcreate");
    }

    @Override
    public void gplogin(Object token) {
        unavailable("gplogin");
    }

    @Override
    public void gppair(String userName, String password, Object token) {
        unavailable("gppair");
    }

    @Override
    public void gppair(Object token, boolean sync) {
        unavailable("gppair");
    }

    @Override
    public void gppaircheck() {
        unavailable("gppaircheck");
    }

    @Override
    public void gpunpair() {
        unavailable("gpunpair");
    }

    @Override
    public void setAudioFormat(String audioFormat) {
        unavailable("setAudioFormat");
    }

    @Override
    public void setDomain(String domain) {
        unavailable("setDomain");
    }

    @Override
    public void postponeEvents(long durationMs) {
        unavailable("postponeEvents");
    }

    @Override
    public void playOnBump(int trackId) {
        unavailable("playOnBump");
    }

    @Override
    public void resumeEvents() {
        unavailable("resumeEvents");
    }

    @Override
    public void rateTrack(Track trackVo, int vo, boolean vod) {
        unavailable("rateTrack");
    }

    @Override
    public void rateTrack(Track track, Station station, int rating) {
        unavailable("rateTrack");
    }

    @Override
    public void rateArtist(Artist track, Station aThis, int rating) {
        unavailable("rateArtist");
    }

    @Override
    public void rateArtist(int artistId, int rating) {
        unavailable("rateArtist");
    }

    @Override
    public Station getStationFromSEO(String name) {
        unavailable("getStationFromSEO");
        return null;
    }

    @Override
    public void updateSlider(String stationId, Station.Slider slider, int value) {
        unavailable("updateSlider");
    }

    @Override
    public void getPlaylist(String playlistId) {
        unavailable("getPlaylist");
    }

    @Override
    public void createPlaylist(Playlist playlist) {
        unavailable("createPlaylist");
    }

    @Override
    public void updatePlaylist(Playlist playlist) {
        unavailable("updatePlaylist");
    }

    @Override
    public void updatePlaylistArt(Playlist playlist) {
        unavailable("updatePlaylistArt");
    }

    @Override
    public void sync(Syncer.Sync sync) {
        unavailable("sync");
    }

    @Override
    public void sync() {
        unavailable("sync");
    }

    @Override
    public void syncCancel() {
        unavailable("syncCancel");
    }

    @Override
    public void updateTier() {
        unavailable("updateTier");
    }

    @Override
    public void beacon_brivero(String title) {
        unavailable("beacon_brivero");
    }

    @Override
    public void beacon(String tagName, HashMap<String, String> attributes) {
        unavailable("beacon");
    }

    @Override
    public void launchBrowserWithWSToken(Object t, String addr) {
        unavailable("launchBrowserWithWSToken");
    }

    @Override
    public void enableAudioTrackPlayer(boolean enable, int offset) {
        unavailable("enableAudioTrackPlayer");
    }
}
