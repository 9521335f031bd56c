/*
 * Declares the radio client's API, reached through the nested Factory, which builds the single
 * implementation lazily. The API has a few getters for current play, tier, station, playlist and
 * sync state, and a long list of void request methods that return nothing to the caller. It also
 * keeps a handler registry: handlers added with addEventHandler and removed with
 * removeEventHandler are the ones whose onBriveroEvent is called, and sendEvent takes a
 * BriveroEvent. Some methods carry their own @Trace level, which differs from the interface-level
 * one, and some parameters are marked @Redact.
 */
package com.brivero.sdk;

import com.brivero.log.Redact;
import com.brivero.log.Trace;
import com.brivero.log.TraceType;
import com.brivero.mobile.syncer.Syncer;
import com.brivero.sdk.impl.BriveroRadioImpl;
import com.brivero.sdk.playable.Album;
import com.brivero.sdk.playable.Artist;
import com.brivero.sdk.playable.CachedObject;
import com.brivero.sdk.playable.Playable;
import com.brivero.sdk.playable.Playlist;
import com.brivero.sdk.playable.Station;
import com.brivero.sdk.playable.Track;
import com.brivero.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This interface-level VERBOSE level is the default; methods below annotated with NONE,
 * TERSE_NO_RETURN, TERSE_RETURN_VALUE_ONLY or VERBOSE_NO_RETURN state a different TraceType for
 * themselves.
 */
@Trace(TraceType.VERBOSE)
public interface BriveroRadio {

    /**
     * Hands out the process's one radio object, made on first use; null if it could not be made.
     */
    public static class Factory {
        /**
         * Holds null until BriveroRadioImpl.create() returns without throwing, and is never
         * cleared once set.
         */
        private static BriveroRadio sBriveroRadio;

        /**
         * Synchronized on the Factory class, so two threads making the first call cannot both see
         * null and each create an instance.
         */
        public static synchronized BriveroRadio getBriveroRadio() {
            // Only a null field leads to create(). After a failed attempt the field is still null,
            // so every later call tries again rather than caching the failure.
            if (sBriveroRadio == null) {
                try {
                    sBriveroRadio = BriveroRadioImpl.create();
                } catch (Exception e) {
                    // The exception is passed to AppUtils.catchException and not rethrown, so
                    // callers get null back and must check for it.
                    AppUtils.catchException(e);
                }
            }
            // Once set, this is the same reference on every call for the rest of the process.
            return sBriveroRadio;
        }
    }

    /**
     * This getter and the other simple state getters marked NONE override the interface's VERBOSE
     * trace level.
     */
    @Trace(TraceType.NONE)
    public PlayState getPlayState();

    @Trace(TraceType.NONE)
    public int getTier();

    @Trace(TraceType.NONE)
    public Playlist getPlaylist();

    @Trace(TraceType.NONE)
    public Station getStation();

    public String getStationId();

    public String getStationName();

    public boolean isLoggedIn();

    public void autocomplete(String stationId, String artist, String query);

    public void addCustomCommand(Object commandType);

    public void activateDevice();

    public void disablePush();

    public void sendPushId(String pushId);

    public void sendSocialNetworkMessage(String stationId, String message);

    public void featuredMusic();

    public void clip(boolean on);

    public void getActivityTree();

    /**
     * This overload takes a timestamp and a station id; the no-argument form above passes neither.
     */
    public void getActivityTree(int timeStamp, String stationId);

    public void cache(CachedObject obj);

    public void uncache(CachedObject obj);

    public void cachedMode();

    public void rateMultiple(String stationId, List<Rating> ratings);

    public void addToStation(Artist item, Station station, boolean immediate);

    public void cancelUpgrade(boolean pline, boolean cline, String email);

    /**
     * Marked TERSE_NO_RETURN, while isAyslPending below is marked TERSE_RETURN_VALUE_ONLY.
     */
    @Trace(TraceType.TERSE_NO_RETURN)
    public void clearAysl();

    public void createAccount(String username, @Redact String password, String email, int providerId, String country,
                              boolean askOptIn);

    public void deviceStatus();

    public void explicit(boolean allow);

    public void getCachedList(boolean stations);

    public void getCaptchaImage();

    public void getCurrentPlaylist();

    public void getPlaylistList(boolean startPresets);

    public void getStationList(boolean startPresets);

    public void getHttp(String token);

    public void getLicensed(int trackId);

    public void getStartupData(boolean startPresets, boolean startRatings);

    public void getUserContent();

    public void getUserRatings(boolean startRatings);

    public void headlineNews(boolean allow);

    public void headlineSports(boolean allow);

    @Trace(TraceType.TERSE_RETURN_VALUE_ONLY)
    public boolean isAyslPending();

    /**
     * First of three login overloads: this one also takes a dcId and lastStreamType, the next
     * takes only credentials and a provider flag, and the third takes no arguments.
     */
    public void login(String username, @Redact String password, boolean providerEnabled, String dcId,
                      String lastStreamType);

    public void login(String username, @Redact String password, boolean providerEnabled);

    public void login();

    public void loginAnonymous();

    public void logout();

    public void ping(int interval);

    public void play(int trackId);

    public void recommendations(boolean allow);

    public void register();

    public void reset(boolean requestStationList);

    public void retry();

    /**
     * Deprecated form that takes a long offset. The form below takes a boolean playOnStart in that
     * position, and a four-argument form that drops the last argument appears further down.
     */
    @Deprecated
    public void tune(Station station, boolean immediate, boolean startPresets, boolean startRatings, long offset);

    /**
     * Differs from the deprecated overload above only in the type of the last parameter, boolean
     * instead of long.
     */
    public void tune(Station station, boolean immediate, boolean startPresets, boolean startRatings, boolean playOnStart);

    public void upgrade(String license);

    public void upgrade(boolean pline, boolean cline, String email);

    public void upgradeCheck();

    public void uploadLog(String html);

    /**
     * Overload taking a Playable and flags; the earlier addToStation takes an Artist and an
     * explicit Station.
     */
    public void addToStation(Playable playable, boolean position, boolean isArtist, boolean podcast, boolean autoStation);

    public void addToPlaylist(Playable playable, int index, boolean asc, boolean podcast, boolean tiered);

    public void removeFromStation(Playable playable, boolean autoStation);

    /**
     * Takes an explicit Station; the overload above has no Station parameter.
     */
    public void removeFromStation(Playable playable, Station station, boolean autoStation);

    public void removeFromPlaylist(Playable playable, int index, boolean tiered);

    /**
     * Unlike the index-based overload above, this one names the Playlist and a station id.
     */
    public void removeFromPlaylist(Playable track, Playlist playlist, int stationId, boolean autoPlaylist);

    public void play(Playlist playlist);

    public void play(Playlist playlist, boolean immediate);

    public void play(Album album, int trackId);

    public void play(Album album, int trackId, boolean podcast);

    public void stationData(String stationName, String id, CacheState state, boolean isShared, boolean isPrestige);

    public void albumData(int albumId, int index, CacheState state, boolean tiered);

    public void artistData(int artistId, int maxCount, boolean skip, boolean vod, boolean vodOnly,
                           boolean imageBase, boolean allowChildren);

    /**
     * The parameter spelled allowRediect is used as declared; implementers must match this
     * signature exactly.
     */
    public void trackData(int trackId, int imageBase, boolean allowRediect, boolean allowChildren);

    public void bookmarkPlayable(Playable obj, boolean position);

    public void deletePlaylist(String userPlaylistId);

    public void deleteStation(String stationId);

    public void favoriteStation(String stationId, String stationName, boolean favorite);

    public void playlistData(String playlistName, CacheState state, boolean isPrestige);

    public void trackLyrics(int trackId);

    public void renamePlaylist(Playlist playlist);

    public void renameStation(Station station);

    public void resetStation(Station station);

    public void tune(Station station, boolean immediate, boolean startPresets, boolean startRatings);

    public void updateNext();

    public void getShareUrl(Playable playable, Track track);

    public void getTinyUrl(String lnk, String trackId);

    public void openShareLink(String longUrl);

    public void fetchArt(Track track, int width, boolean sendEvent, int id);

    /**
     * Deprecated List form; the Map<String, String> overload below takes its place.
     */
    @Deprecated
    public void getArt(List<String> trackList, int width);

    public void getArt(Map<String, String> trackList, int width);

    public void getStationTiles(List<Station> entries, boolean evict);

    public void getStartupUserRatings();

    public void provisionAccount(String email, String password);

    public void requestSubscriptionOffers();

    public void requestUpgradeOffers(String offerType, String source);

    public void shuffle(boolean gradualPlayback);

    public void playpause();

    public void pause(boolean verTone);

    public void stop(boolean verTone);

    public void resume();

    public void play(int trackId, boolean tier);

    public void prev();

    public void next();

    public void rewind();

    public void updateStation(Station station);

    public void saveStation(Station station);

    public void createStation(Station station);

    public void saveToPlaylist(Playable track, String playlistName);

    public void getStation(String stationId, String stationYear);

    public void savePlaylist(Playlist pl);

    public void shuffle();

    public void quit();

    public void search(String query, String stationId, String stationSlider, int resultsPerTier, boolean all,
                       boolean prioritizeFeatured);

    public void updateStationArt(Station station);

    public void fbcreate(@Redact Object token);

    public void fblogin(@Redact Object token);

    /**
     * The fbpair overloads differ in kind: this one takes a username, password and token, while
     * the next takes a token and a sync flag.
     */
    public void fbpair(String userName, @Redact String password, @Redact Object token);

    public void fbpair(@Redact Object token, boolean sync);

    public void fbpaircheck();

    public void fbunpair();

    public void fbextend(@Redact Object token);

    public void gpcreate(@Redact Object token);

    public void gplogin(@Redact Object token);

    public void gppair(String userName, @Redact String password, @Redact Object token);

    public void gppair(@Redact Object token, boolean sync);

    public void gppaircheck();

    public void gpunpair();

    public void setAudioFormat(String audioFormat);

    public void setDomain(String domain);

    public void postponeEvents(long durationMs);

    public void playOnBump(int trackId);

    public void resumeEvents();

    public void rateTrack(String trackId, int syncDate, int stationId, int value, int songRating, int vodRating,
                          boolean fullCredit);

    /**
     * Three rateTrack overloads: by id string with sync and rating fields, by Track with a vod
     * flag, and by Track with a Station.
     */
    public void rateTrack(Track trackVo, int vo, boolean vod);

    public void rateTrack(Track track, Station station, int rating);

    public void rateArtist(Artist artist, Station station, int rating);

    public void rateArtist(int artistId, int rating);

    public Station getStationFromSEO(String name);

    public void updateSlider(String stationId, Station.Slider slider, int value);

    public void getPlaylist(String playlistId);

    public void createPlaylist(Playlist playlist);

    public void updatePlaylist(Playlist playlist);

    public void updatePlaylistArt(Playlist playlist);

    /**
     * Takes a Syncer.Sync; the no-argument sync() below takes none.
     */
    public void sync(Syncer.Sync sync);

    public void sync();

    public void syncCancel();

    public void updateTier();

    public void beacon_brivero(String title);

    public void beacon(String tagName, HashMap<String, String> attributes);

    public void launchBrowserWithWSToken(Object t, String addr);

    public void enableAudioTrackPlayer(boolean enable, int offset);

    /**
     * Handlers added here are the ones whose onBriveroEvent is called for events they are
     * registered for.
     */
    @Trace(TraceType.VERBOSE_NO_RETURN)
    public void addEventHandler(BriveroEventHandler handler);

    /**
     * Marked VERBOSE_NO_RETURN like addEventHandler, as both return void.
     */
    @Trace(TraceType.VERBOSE_NO_RETURN)
    public void removeEventHandler(BriveroEventHandler handler);

    /**
     * Returned as a Set, so any handler appears at most once however many times it was added.
     */
    @Trace(TraceType.TERSE_NO_RETURN)
    public Set<BriveroEventHandler> getEventHandlers();

    /**
     * Takes a BriveroEvent, the same type that registered handlers receive through onBriveroEvent.
     */
    public void sendEvent(BriveroEvent briveroEvent);

    /**
     * Both sync getters are marked NONE, like the other state getters.
     */
    @Trace(TraceType.NONE)
    public SyncState getSyncState();

    @Trace(TraceType.NONE)
    public boolean isSyncing();
}
