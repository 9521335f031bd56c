/*
 * Holds app-wide mutable state as public static fields: refresh flags, UI icon ids and tab
 * settings, fetched station, playlist and rating data, and a string-keyed map of loosely typed
 * values. reset empties the fetched collections and raises the refresh flags so the data is loaded
 * again. Event handlers and service-ready listeners registered before a BriveroRadioService exists
 * are held here; checkService moves the handlers onto the service's radio, calls each listener
 * once, and sends an event. Handler registration, listener registration and checkService share the
 * sServiceReadyListeners lock, so a handler lands either on the current service or in the pending
 * set that checkService drains.
 */
package com.brivero.global;

import android.content.Context;

import com.brivero.gui.Gui.ListItem;
import com.brivero.sdk.Recommendation;
import com.brivero.sdk.BriveroEvent;
import com.brivero.sdk.BriveroEventHandler;
import com.brivero.sdk.BriveroRadio;
import com.brivero.sdk.SocialNetwork;
import com.brivero.sdk.StationCategory;
import com.brivero.sdk.StationPanel;
import com.brivero.sdk.UserPolicy;
import com.brivero.sdk.UserRatings;
import com.brivero.sdk.playable.CachedObject;
import com.brivero.sdk.playable.Playable;
import com.brivero.sdk.playable.PlaylistNode;
import com.brivero.service.BriveroRadioService;
import com.brivero.types.BriveroTile;
import com.brivero.upgrade.AmazonPurchasingObserver;
import com.brivero.upgrade.InfoResponse;
import com.brivero.utils.AppUtils.SafeInteger;
import com.brivero.utils.ObserverSet;
import com.brivero.ws.WordPressParser.FeaturedMusic;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Session {

    /**
     * If true, data needs to be refreshed
     */
    public static boolean needStartupData = true;

    /**
     * reset sets this flag and the five after it back to true; newListener, newRegisteredUser and
     * tapIt are left alone by reset.
     */
    public static boolean refreshStationList = true;
    public static boolean refreshStationPanelList = true;
    public static boolean needCachedStations = true;
    public static boolean needCachedPlaylists = true;
    public static boolean needFavoriteSongs = true;
    public static boolean needPlaylistList = true;
    public static boolean newListener = false;
    public static boolean newRegisteredUser = false;
    public static boolean tapIt = true;

    public static boolean showBuyButton = false;

    /**
     * No value is assigned in this class, so every icon id here and in the tab groups below holds
     * 0 until assigned.
     */
    public static int actionIconTrack;
    public static int actionIconAlbum;
    public static int actionIconArtist;
    public static int actionIconCachedContent;
    public static int actionIconStation;
    public static int actionIconPlaylist;
    public static int actionIconPrevious;

    public static int actionIconPredictive;

    public static int listActionIconPlaylist;
    public static int listIconPlaylist;
    public static int listActionIconStationCategoryList;
    public static int listIconStationCategoryList;
    public static int listActionIconPlaylistByArtist;
    public static int listIconPlaylistByArtist;
    public static int listActionIconPlaylistList;
    public static int listIconPlaylistList;

    public static int tabActionIcon1Track;
    public static int tabActionIcon1Album;
    public static int tabActionIcon1Artist;
    public static int tabActionIcon1CachedContent;
    public static int tabActionIcon1Station;
    public static int tabActionIcon1Playlist;
    public static int tabActionIcon1Search;
    public static int tabIcon1Track;
    public static int tabIcon1Album;
    public static int tabIcon1Artist;
    public static int tabIcon1CachedContent;
    public static int tabIcon1Station;
    public static int tabIcon1Playlist;
    public static int tabIcon1Search;

    public static int tabActionIcon2Track;
    public static int tabActionIcon2Album;
    public static int tabActionIcon2Artist;
    public static int tabActionIcon2CachedContent;
    public static int tabActionIcon2Station;
    public static int tabActionIcon2Playlist;
    public static int tabActionIcon2Search;
    public static int tabIcon2Track;
    public static int tabIcon2Album;
    public static int tabIcon2Artist;
    public static int tabIcon2CachedContent;
    public static int tabIcon2Station;
    public static int tabIcon2Playlist;
    public static int tabIcon2Search;

    public static int tabActionIcon3Track;
    public static int tabActionIcon3Artist;
    public static int tabActionIcon3CachedContent;
    public static int tabActionIcon3Station;
    public static int tabActionIcon3Playlist;
    public static int tabActionIcon3Search;
    public static int tabIcon3Track;
    public static int tabIcon3Artist;
    public static int tabIcon3CachedContent;
    public static int tabIcon3Station;
    public static int tabIcon3Playlist;
    public static int tabIcon3Search;

    public static int tabActionIcon4Artist;
    public static int tabIcon4Artist;
    public static int tabActionIcon4Search;
    public static int tabIcon4Search;

    public static int tabActionIcon5Artist;
    public static int tabIcon5Artist;

    /**
     * Info panel flags start false, as no initializer is given except clearSearchResults.
     */
    public static boolean infoPanelSearch;
    public static boolean infoHalfPanelSearch;
    public static boolean clearSearchResults = false;
    public static boolean infoPanelArtist;
    public static boolean infoHalfPanelArtist;
    public static boolean infoPanelAlbum;
    public static boolean infoHalfPanelAlbum;
    public static boolean infoPanelPlaylist;
    public static boolean infoHalfPanelPlaylist;
    public static boolean infoPanelStation;
    public static boolean infoHalfPanelStation;
    public static boolean infoStationMakeCacheStation;
    public static boolean infoStationMakeFavorite;
    public static boolean infoStationMakeFineTune;
    public static boolean infoStationMakeEditStation;
    public static boolean infoStationMakeShareStation;
    public static boolean infoPanelCachedContent;
    public static boolean infoHalfPanelCachedContent;
    public static boolean infoHalfPanelTrack;

    public static int tabCountArtist;
    public static int tabCountAlbum;
    public static int tabCountPlaylist;
    public static int tabCountStation;
    public static int tabCountCachedContent;
    public static int tabCountTrack;
    public static int tabCountSearch;

    /**
     * Tab label strings start as null, not empty, so readers must handle null.
     */
    public static String tabTextUnder1Artist;
    public static String tabTextUnder2Artist;
    public static String tabTextUnder3Artist;
    public static String tabTextUnder4Artist;
    public static String tabTextUnder5Artist;
    public static String tabTextUnder1Album;
    public static String tabTextUnder2Album;
    public static String tabTextUnder1Playlist;
    public static String tabTextUnder2Playlist;
    public static String tabTextUnder3Playlist;
    public static String tabTextUnder1Station;
    public static String tabTextUnder2Station;
    public static String tabTextUnder3Station;
    public static String tabTextUnder1CachedContent;
    public static String tabTextUnder2CachedContent;
    public static String tabTextUnder3CachedContent;
    public static String tabTextUnder1Track;
    public static String tabTextUnder2Track;
    public static String tabTextUnder3Track;

    public static int tabStartTrack;
    public static int tabStartAlbum;
    public static int tabStartArtist;
    public static int tabStartCachedContent;
    public static int tabStartStation;
    public static int tabStartPlaylist;
    public static int tabStartSearch;

    /**
     * handlers the client has registered that will be added to the new service
     **/
    private static final Set<BriveroEventHandler> sBriveroEventHandlers = new HashSet<>();
    /** OnServiceReadyListeners */
    private static final ObserverSet<OnServiceReadyListener> sServiceReadyListeners =
            new ObserverSet<>(OnServiceReadyListener.class);
    /** AmazonPurchasingObserver */
    private static AmazonPurchasingObserver purchasingObserver;

    public static Picasso picasso;
    public static HashMap<String, BriveroTile> stationTiles = new HashMap<>();
    public static HashMap<String, StationPanel> stationPanels = new HashMap<>();
    /**
     * reset clears this list while holding its monitor, so other code that locks the same list
     * sees it either full or empty.
     */
    public static List<StationCategory> stationList = new ArrayList<>();
    /**
     * reset does not clear this list or briveroStationCount.
     */
    public static List<StationCategory> briveroStations = new ArrayList<>();
    public static List<PlaylistNode> playlistList = new ArrayList<>();
    public static List<SocialNetwork> socialNetworks = new ArrayList<>();
    public static List<CachedObject> cachedObjects = new ArrayList<>();
    public static List<Playable> recentObjects = new ArrayList<>();
    public static int briveroStationCount = 0;
    public static UserRatings userRatings = new UserRatings();
    public static String anonymousAccountId;
    public static BriveroRadioService briveroRadioService = null;
    /**
     * Boxed Integer; reset replaces it with 0 after locking the object currently held.
     */
    public static Integer maxCachedStations = 0;
    public static Boolean localStation = false;

    public static boolean loopbackTest = false;
    public static boolean autoStartTest = true;
    /**
     * Values for userFlow; noFlow sets it back to USER_FLOW_BROWSE.
     */
    public static final int USER_FLOW_BROWSE = 0;
    public static final int USER_FLOW_CREATE_STATION = 1;
    public static final int USER_FLOW_CREATE_PLAYLIST = 2;
    public static final int USER_FLOW_FIND_MUSIC = 3;
    public static int userFlow = USER_FLOW_BROWSE;
    public static long startMsecs = 0;
    public static String launchPage = "";
    public static String loadingComplete = "";
    public static String loginSource = "";
    public static String userLocation = "";

    public static boolean quitting = false;

    /**
     * If true then we have FordSYNC features enabled
     */
    public static boolean FordSYNC = false;
    public static boolean Airbiquity = false;

    public static boolean facebookPaired = false;

    public static boolean googlePlusPaired = false;
    public static String googlePlusUid = "";

    public static boolean refreshFacebookToken = true;
    public static boolean refreshGooglePlusToken = true;

    public static final boolean DEBUG_BEACONS = false;
    public static boolean nowPlayingBeacon = true;

    public static Recommendation recMusic;

    public static boolean firstTrack = true;
    public static boolean firstStation = true;

    public static Playable createPlaylistSeedObject = null;

    public static boolean DebugOrientationChangeNowPlaying = false;

    public static List<ListItem> createModel = new ArrayList<>();
    public static List<ListItem> nowPlayingModel = new ArrayList<>();

    public static boolean mSyncCancel = false;

    public static boolean noToast = false;

    /**
     * Starts at -1; noFlow sets it to 0.
     */
    public static SafeInteger windowTitleCount = new SafeInteger(-1);
    public static boolean windowTitleClickToPlaylist;

    public static boolean showRogersBuyButton = false;
    public static boolean showVerizonBuyButton = false;
    public static boolean showTmobileBuyButton = false;

    public static InfoResponse infoResponse = new InfoResponse();
    public static UserPolicy userPolicy = new UserPolicy();

    public static int numBufferingEvents = 0;
    public static long timeSpentBuffering = 0;
    /**
     * -1 until a value is measured and assigned.
     */
    public static long interTrackTime = -1;

    /**
     * Returns to the browse flow and resets the window title state: click-to-playlist on and the
     * count at 0.
     */
    public static void noFlow() {
        userFlow = USER_FLOW_BROWSE;
        windowTitleClickToPlaylist = true;
        windowTitleCount.set(0);
    }

    public static FeaturedMusic featuredMusic;

    public static HashMap<String, Object> delayedIntentExtras = null;

    /**
     * Clears fetched data and raises every refresh flag so it will be loaded again. Each
     * collection is cleared while holding its own monitor, so code that synchronizes on the same
     * object never sees it half cleared. stationTiles, briveroStations and playlistList are left
     * as they are.
     */
    public static void reset() {

        // The collections are public and non-final, so each one is checked for null before it is
        // locked and cleared.
        if (stationList != null) {
            synchronized (stationList) {
                stationList.clear();
            }
        }

        if (stationPanels != null) {
            synchronized (stationPanels) {
                stationPanels.clear();
            }
        }

        if (socialNetworks != null) {
            synchronized (socialNetworks) {
                socialNetworks.clear();
            }
        }

        if (cachedObjects != null) {
            synchronized (cachedObjects) {
                cachedObjects.clear();
            }
        }

        if (recentObjects != null) {
            synchronized (recentObjects) {
                recentObjects.clear();
            }
        }

        if (maxCachedStations != null) {
            synchronized (maxCachedStations) {
                maxCachedStations = 0;
            }
        }

        if (userRatings != null) {
            synchronized (userRatings) {
                userRatings.clear();
            }
        }

        // The flags are raised only after every collection has been cleared.
        refreshStationList = true;
        refreshStationPanelList = true;
        needCachedStations = true;
        needCachedPlaylists = true;
        needFavoriteSongs = true;
        needPlaylistList = true;

        needStartupData = true;
        nowPlayingBeacon = true;
    }

    /**
     * Plain HashMap with no locking; typed getters cast whatever is stored, so a key must be read
     * with the getter matching how it was written.
     */
    private static HashMap<String, Object> values = new HashMap<String, Object>();
    
    /**
     * Casts and unboxes the stored value: after setInt("x", 5), getBool("x", false) throws
     * ClassCastException rather than returning the default.
     */
    public static boolean getBool(String key, boolean defaultValue) {
    if (values.containsKey(key)) return (Boolean)values.get(key);
    return defaultValue;
    }

    /**
     * Same check as contains: true even when the key maps to null.
     */
    public static boolean hasObject(String key) {
    return values.containsKey(key);
    }

    public static void setBool(String key, boolean value) {
    values.put(key, value);
    }

    public static boolean contains(String key) {
    return values.containsKey(key);
    }

    /**
     * Returns the stored value even when it is null: after setString("k", null), getString("k",
     * "d") returns null, not "d".
     */
    public static String getString(String key, String defaultValue) {
    if (values.containsKey(key)) return (String)values.get(key);
    return defaultValue;
    }

    public static void setString(String key, String value) {
    values.put(key, value);
    }
    
    /**
     * Like getString, a stored null is returned instead of defaultValue.
     */
    public static Object getObject(String key, Object defaultValue) {
        if (values.containsKey(key)) return values.get(key);
        return defaultValue;
        }

        /**
         * Unlike setString, a null value removes the key, so later getters fall back to their
         * default.
         */
        public static void setObject(String key, Object value) { //the value may be null to indicate absence
            if (value == null) values.remove(key);
        else values.put(key, value);
        }
        
        /**
         * Stored autoboxed as Integer, which getInt casts back.
         */
        public static void setInt(String key, int value) {
        values.put(key, value);
        }

        /**
         * Unboxes the stored value: a stored Boolean throws ClassCastException, and a null stored
         * through setString throws NullPointerException.
         */
        public static int getInt(String key, int defaultValue) {
        if (values.containsKey(key)) return (Integer)values.get(key);
        return defaultValue;
        }

    /**
     * Taking the lock checkService uses means the handler goes either straight onto the current
     * service's radio or into the pending set that checkService will add to the next service.
     */
    public static void registerBriveroEventHandler(BriveroEventHandler handler) {
        synchronized (sServiceReadyListeners) {
            if (briveroRadioService != null) {
                briveroRadioService.getInstance().addEventHandler(handler);
            } else {
                sBriveroEventHandlers.add(handler);
            }
        }
    }

    /**
     * Removes from the service's radio once a service is set, otherwise only from the pending set;
     * a handler already moved onto a service is not in that set.
     */
    public static void unregisterBriveroEventHandler(BriveroEventHandler handler) {
        synchronized (sServiceReadyListeners) {
            if (briveroRadioService != null) {
                briveroRadioService.getInstance().removeEventHandler(handler);
            } else {
                sBriveroEventHandlers.remove(handler);
            }
        }
    }

    /**
     * Returns false without storing the listener once a service is set, so the caller must use
     * briveroRadioService directly. Returns true when checkService will call the listener once.
     */
    public static boolean addOnServiceReadyListener(OnServiceReadyListener l) {
        synchronized (sServiceReadyListeners) {
            if (briveroRadioService != null) {
                return false;
            }
            sServiceReadyListeners.add(l);
            return true;
        }
    }

    /**
     * Takes no Session lock, unlike addOnServiceReadyListener.
     */
    public static void removeOnServiceReadyListener(OnServiceReadyListener l) {
        sServiceReadyListeners.remove(l);
    }

    /**
     * Installs service if it differs from the current one. The unlocked test skips the lock for
     * null or the same service; the test is repeated under the lock because another thread may
     * have installed it in between. When replacing, the old service's handlers join the pending
     * set, so with handler A on s1, checkService(s2) adds A to s2's radio.
     */
    public static void checkService(BriveroRadioService service) {
        if (briveroRadioService != service && service != null) {
            synchronized (sServiceReadyListeners) {
                if (service != null && service != briveroRadioService) {
                    if (briveroRadioService != null) {
                        sBriveroEventHandlers.addAll(briveroRadioService.getInstance().getEventHandlers());
                    }
                    // Assigned before the handlers are added, so a register call waiting on the
                    // lock afterwards goes to the new service.
                    briveroRadioService = service;
                    BriveroRadio radio = briveroRadioService.getInstance();
                    for (BriveroEventHandler briveroEventHandler : sBriveroEventHandlers) {
                        radio.addEventHandler(briveroEventHandler);
                    }
                    // Emptied after transfer so the next replacement does not add these handlers
                    // again.
                    sBriveroEventHandlers.clear();
                } else {
                    // Another thread installed this service first, so listeners are not notified a
                    // second time.
                    return;
                }
            }
            // Runs outside the lock, on the calling thread, with each listener added before the
            // service was set.
            sServiceReadyListeners.proxy().onServiceReady(service);
            // Listeners fire only once. Once briveroRadioService is set, addOnServiceReadyListener
            // refuses new ones, so this clear cannot drop a listener added afterwards.
            sServiceReadyListeners.clear();
            // Sent after the listeners have run, to the radio of the newly installed service.
            BriveroEvent event = new BriveroEvent(655, false);
            briveroRadioService.getInstance().sendEvent(event);
        }
    }

    /**
     * Called once, from checkService, for each listener that addOnServiceReadyListener accepted.
     */
    public static interface OnServiceReadyListener {
        public void onServiceReady(BriveroRadioService briveroRadioService);
    }

    /**
     * Each call builds and registers a fresh observer and replaces the stored one; the shared
     * class lock means getAmazonPurchasingObserver returns either the previous observer or one
     * already registered.
     */
    public static AmazonPurchasingObserver getNewAmazonPurchasingObserver(Context context) {
        synchronized (Session.class) {
            Session.purchasingObserver = new AmazonPurchasingObserver(context);
            Session.purchasingObserver.registerWithPurchasingManager();
            return purchasingObserver;
        }
    }

    /**
     * Returns null until getNewAmazonPurchasingObserver has been called.
     */
    public static AmazonPurchasingObserver getAmazonPurchasingObserver() {
        synchronized (Session.class) {
            return Session.purchasingObserver;
        }
    }
}
