/*
 * Declares the client contract for the remote service calls the app makes: sign-in and
 * social-account pairing, station, playlist, album, artist and track lookups and edits, playback
 * reporting, art files, subscription changes and raw HTTP requests. The nested Domains class holds
 * four host names in static fields. Their defaults are replaced from Global properties the first
 * time any getter runs, or all four at once by setDomain. HttpException carries the status code,
 * URL and reply of a failed call, and most methods declare it next to a plain Exception.
 * Parameters carrying passwords, tokens, URLs, bodies and header maps are marked @Redact.
 */
package com.brivero.ws;

import com.brivero.change.Transaction;
import com.brivero.global.Global;
import com.brivero.log.Redact;
import com.brivero.log.RedactReturn;
import com.brivero.log.Trace;
import com.brivero.log.TraceType;
import com.brivero.sdk.ActivityStationTree;
import com.brivero.sdk.Rating;
import com.brivero.sdk.Recommendation;
import com.brivero.sdk.SocialNetwork;
import com.brivero.sdk.StationCategory;
import com.brivero.sdk.UserContent;
import com.brivero.sdk.UserRatings;
import com.brivero.sdk.playable.Album;
import com.brivero.sdk.playable.Artist;
import com.brivero.sdk.playable.CachedObject;
import com.brivero.sdk.playable.Playlist;
import com.brivero.sdk.playable.PlaylistNode;
import com.brivero.sdk.playable.SearchResult;
import com.brivero.sdk.playable.Station;
import com.brivero.sdk.playable.Track;
import com.brivero.sdk.ws.PingResponse;
import com.brivero.sdk.ws.Preset;
import com.brivero.sdk.ws.SimpleSettings;
import com.brivero.sdk.ws.TrackLyrics;
import com.brivero.sdk.ws.TrackMeta;
import com.brivero.types.BriveroTile;
import com.brivero.upgrade.CancelResponse;
import com.brivero.upgrade.InfoResponse;
import com.brivero.upgrade.SubscriptionOffers;
import com.brivero.upgrade.UpgradeResponse;
import com.brivero.utils.AppUtils;
import com.brivero.utils.StrUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * The VERBOSE trace level is set once here on the interface, so it covers every method declared
 * below rather than being repeated per method.
 */
@Trace(TraceType.VERBOSE)
public interface WebServices
{

	/**
	 * Shared static state for the player, hardware, sideload and store hosts; it has a private
	 * constructor, so it is only used through its static methods.
	 */
	class Domains
	{
	    /**
	     * Stays false until init runs; setDomain leaves it untouched, so if setDomain is called
	     * before any getter, the first getter's checkInit runs init and each property that is set
	     * overrides the value setDomain stored; call init or a getter first when setDomain's
	     * values must stick.
	     */
	    private static boolean mInitialized = false;
	    /**
	     * These four literals are what init falls back to for any property that Global does not
	     * supply.
	     */
	    private static String sPlayerDomain = "www.brivero.com";
	    private static String sHardwareDomain = "sync.brivero.com";
	    private static String sSideloadDomain = "side.brivero.com";
	    private static String sStoreDomain = "store.brivero.com";

	    private Domains()
	    {

	    }

	    /**
	     * Runs init only while the flag is false, giving every getter lazy loading of all four
	     * hosts from one call.
	     */
	    private static void checkInit()
	    {
	        if (!mInitialized)
	            init();
	    }

        /**
         * Does not call checkInit, so it classifies whatever the fields hold right now; before the
         * first getter or init, that is the built-in defaults.
         */
        public static String getDomain()
        {
            // All four hosts must be non-empty, even though only the player host is examined
            // below.
            AppUtils.assertTrue(!StrUtils.safeEmpty(sPlayerDomain));
            AppUtils.assertTrue(!StrUtils.safeEmpty(sHardwareDomain));
            AppUtils.assertTrue(!StrUtils.safeEmpty(sSideloadDomain));
            AppUtils.assertTrue(!StrUtils.safeEmpty(sStoreDomain));

            if (sPlayerDomain.contains(".stg."))
            {
                return "stg";
            }
            else if (sPlayerDomain.contains(".dev."))
            {
                return "dev";
            }
            else if (sPlayerDomain.contains(".brivero."))
            {
                return "prd";
            }
            // strip the leading "www." and trailing ".com" to get the host name
            else
            {
                int len = sPlayerDomain.length() - ".com".length();
                int start = "www.".length();
                return sPlayerDomain.substring(start, len);
            }
        }

        /**
         * Each of these four getters runs checkInit first, so reading any one of them loads all
         * four properties once.
         */
        public static String getHardwareDomain()
        {
            checkInit();
            return sHardwareDomain;
        }

        public static String getPlayerDomain()
        {
            checkInit();
            return sPlayerDomain;
        }

        public static String getSideloadDomain()
        {
            checkInit();
            return sSideloadDomain;
        }

        public static String getStoreDomain()
        {
            checkInit();
            return sStoreDomain;
        }

        /**
         * The flag is set before the reads, and each property falls back to the field's current
         * value, so a later direct call keeps earlier setDomain values for any property that is
         * absent.
         */
        public static void init()
        {
            mInitialized = true;
            sPlayerDomain = Global.getProperty("PLAYER_DOMAIN", sPlayerDomain);
            sHardwareDomain = Global.getProperty("HARDWARE_DOMAIN", sHardwareDomain);
            sSideloadDomain = Global.getProperty("SIDELOAD_DOMAIN", sSideloadDomain);
            sStoreDomain = Global.getProperty("STORE_DOMAIN", sStoreDomain);
        }

        /**
         * Re-reads the STORE_DOMAIN property on each call instead of using the cached field or the
         * init flag, and counts any host containing neither ".dev." nor ".stg." as production, a
         * custom host included; getDomain, by contrast, classifies the player host.
         */
        public static boolean isProductionEnvironment()
        {
            String storeDomain = Global.getProperty("STORE_DOMAIN", sStoreDomain);
            return (!storeDomain.contains(".dev.") && !storeDomain.contains(".stg."));
        }

        public static void setDomain(String domain)
        {
            sPlayerDomain = "www." + AppUtils.getDomainHost(domain) + ".com";
            sHardwareDomain = "sync." + AppUtils.getDomainHost(domain) + ".com";
            sSideloadDomain = "side." + AppUtils.getDomainHost(domain) + ".com";
            sStoreDomain = "store." + AppUtils.getDomainHost(domain) + ".com";
        }

	}

    /**
     * A web-service call that failed: the server's status code (or -1 without a reply), the URL
     * and the reply, if any.
     */
    class HttpException extends Exception
    {
        /**
         * Marked transient, so a Java-serialized copy of this exception comes back with a null
         * response, while the status code and URL survive.
         */
        private final transient HttpResponse mResponse;
        private final int mStatusCode;
        private final String mUrl;

        /**
         * The message becomes Exception's message; the response is stored as given and may be null
         * when no reply arrived, matching the -1 status.
         */
        public HttpException(HttpResponse response, int statusCode, String url, String message)
        {
            super(message);
            mResponse = response;
            mStatusCode = statusCode;
            mUrl = url;
        }

        public HttpResponse getResponse()
        {
            return mResponse;
        }

        public int getStatusCode()
        {
            return mStatusCode;
        }

        public String getUrl()
        {
            return mUrl;
        }
    }

    /**
     * The on-demand media that the licensed catalogue has none of; carries the URL it was asked for.
     */
    class SorryNoMediaException extends Exception
    {
        /**
         * The URL doubles as the exception message, so getMessage returns it.
         */
        public SorryNoMediaException(String url)
        {
            super(url);
        }
    }

    /**
     * A song of an artist, by the catalogue's ids.
     */
    class MusicId
    {
        /**
         * Plain public fields with no constructor, both 0 until a caller or parser sets them.
         */
        public int artistId;
        public int songId;
    }

    /**
     * The results of a search.
     */
    class SearchResults
    {
        /**
         * Null until assigned; the class itself never fills it.
         */
        public List<SearchResult> mResults;
    }

    /**
     * hardReset is passed through to the implementation; this interface attaches no other
     * meaning to it.
     */
    public void reset(boolean hardReset) throws HttpException, Exception;

    public void login() throws HttpException, Exception;

    public void login(final String sessionId) throws HttpException, Exception;

    public void login(final String username, @Redact final String password, final boolean autoLogin) throws HttpException, Exception;

    /**
     * Adds captchaId and captchaGuess to the three-argument credential form; getCaptchaImage below
     * returns the Captcha type, which this package supplies since nothing imports it.
     */
    public void login(final String id, @Redact final String password, final boolean autoLogin, final String captchaId, final String captchaGuess) throws HttpException, Exception;

    /**
     * The Facebook group and the matching Google Plus group below follow the same shape: login,
     * pair with an optional profile-photo upload, login-and-pair from one token, unpair, pair
     * check and account creation.
     */
    public void loginWithFacebook(final String fbid, @Redact final String access_token) throws HttpException, Exception;
    public void pairWithFacebook(final String fbid, @Redact final String access_token, final boolean uploadProfilePhoto) throws HttpException, Exception;
    public void loginAndPairWithFacebook(@Redact final String token) throws HttpException, Exception;
    public void unpairWithFacebook() throws HttpException, Exception;
    public void pairCheckWithFacebook() throws HttpException, Exception;
    public void createAccountWithFacebook(@Redact final String token) throws HttpException, Exception;

    public void loginWithGooglePlus(final String email, @Redact final String access_token) throws HttpException, Exception;
    public void pairWithGooglePlus(final String email, @Redact final String access_token, final boolean uploadProfilePhoto) throws HttpException, Exception;
    public void loginAndPairWithGooglePlus(@Redact final String androidToken) throws HttpException, Exception;
    public void unpairWithGooglePlus() throws HttpException, Exception;
    public void pairCheckWithGooglePlus() throws HttpException, Exception;
    public void createAccountWithGooglePlus(@Redact final String token) throws HttpException, Exception;

    public void loginAnonymous() throws HttpException, Exception;

    /**
     * Returns a String, unlike the void login calls, and takes a showProgress flag alongside the
     * account fields.
     */
    public String createAccount(final String email, @Redact final String password, final String zip, final int relationId, final String stateId, final boolean showProgress) throws HttpException, Exception;

    public String openShareLink(String shareUrl) throws HttpException, Exception;

    /**
     * Declares only IOException, so callers need not handle HttpException here.
     */
    public void logout() throws IOException;

    public String helloWorld() throws HttpException, Exception;

    public String getPlaylistArtFile(final String playlistId, final String playlistArtUrl, final String cacheToken) throws HttpException, Exception;

    public List<Preset> getPresets() throws HttpException, Exception;
    public void setPresets(final List<Preset> list) throws HttpException, Exception;

    public SimpleSettings getSimpleSettings() throws HttpException, Exception;

    public void getDeviceStatus() throws HttpException, Exception;

    public void activateDevice() throws HttpException, Exception;

    public PingResponse ping(final int elapsedSecs) throws HttpException, Exception;
    public String getServerTime() throws HttpException, Exception;
    /**
     * The ifModifedSince string keeps its spelling as declared; isGet sits beside postPacket, so
     * one method covers both request kinds.
     */
    public void getFile(final String toFilename, final String url, final String postPacket, final boolean isGet, String ifModifedSince) throws HttpException, Exception;

    /**
     * These cookie accessors declare no checked exceptions, so they can be called outside a try
     * block.
     */
    public String getCookies();

    public void setCookieJarFile(String cookieJarFile);

    public String getCookieJarFile();

    public void setAudioFormat(final String format);

    public String getWSToken();
    /**
     * The temp flag is passed with the token; the interface gives it no further meaning.
     */
    public void setWSToken(final String wstoken, boolean temp);
    public String fetchWSToken(final boolean announce) throws HttpException, Exception;
    public void setHeaders(@Redact final Map<String, String> headers);

    public List<SearchResult> autocomplete(final String searchText, final String searchFor, final String includeFilter) throws HttpException, Exception;

    /**
     * Takes and returns lists of the nested MusicId pairs.
     */
    public List<MusicId> getMusicIds(final List<MusicId> ids) throws HttpException, Exception;

    public List<Rating> getStationRatings(final String stationId) throws HttpException, Exception;

    public Station getSportsStation(final String coreEntityId, final boolean getImage) throws HttpException, Exception;
    public Station getSportsTalkStation(final String playerid, final boolean downloadArt) throws HttpException, Exception;
    public Station getNewsStation(final String type, final String newsType, final boolean getArt) throws HttpException, Exception;

    public void createStation(final Station station) throws HttpException, Exception;
    public void saveStation(final Station station) throws HttpException, Exception;
    public void renameStation(final Station station) throws HttpException, Exception;
    public void resetStation(final Station station) throws HttpException, Exception;
    public void deleteStation(final String stationId) throws HttpException, Exception;

    public Station createSportsStation() throws HttpException, Exception;
    public Station createSportsTalkStation() throws HttpException, Exception;
    public Station createCustomNewsStation(final String type) throws HttpException, Exception;

    /**
     * Takes the Slider type nested in Station together with a resource id.
     */
    public void updateSlider(final String resourceId, final Station.Slider src) throws HttpException, Exception;

    public void setCachedPlaylists(final List<CachedObject> list) throws HttpException, Exception;
    public List<CachedObject> getCachedObjects() throws HttpException, Exception;

    /**
     * Ratings are plain ints keyed by station id and track and performance ids, or artist id.
     */
    public void rateTrack(final String stationId, final int trackId, final int perfId, final int rating) throws HttpException, Exception;
    public void rateArtist(final String stationId, final int artistId, final int rating) throws HttpException, Exception;

    public List<StationCategory> getStationList(final String fname) throws HttpException, Exception;

    public List<Track> getLicensed(final int songId) throws HttpException, Exception;

    public void rateMultiple(final String stationId, final List<Rating> ratings) throws HttpException, Exception;

    public int favoriteStation(final String stationId, final boolean checkList) throws HttpException, Exception;
    /**
     * This overload also takes a comment along with the station; both overloads return an int.
     */
    public int favoriteStation(final String stationId, final String comment, final boolean checkList) throws HttpException, Exception;
    public String getFavoritesStation() throws HttpException, Exception;
    public void sendPushId(final String pushId) throws HttpException, Exception;
    public void deletePushId() throws HttpException, Exception;

    public Recommendation getRecommendations(String recommendationsFile) throws HttpException, Exception;

    public String getAdImageFile(final String url) throws HttpException, Exception;

    public void headlineNews(final boolean enable) throws HttpException, Exception;
    public void headlineSports(final boolean enable) throws HttpException, Exception;

    public SubscriptionOffers getSubscriptionInfo() throws HttpException, Exception;
    public SubscriptionOffers getUpgradeOffers(final String storeOffer) throws HttpException, Exception;
    public UpgradeResponse upgrade(final String offerId, final boolean applyDiscount, final boolean lookForDiscount) throws HttpException, Exception;
    public InfoResponse getInfoResponse(final boolean showProgress) throws HttpException, Exception;
    public UpgradeResponse upgrade(final String storeTrackingCode) throws HttpException, Exception;
    public CancelResponse cancel(final String feedback, final boolean retentionAttempt, final boolean accountInfo) throws HttpException, Exception;

    public UserContent getUserContent() throws HttpException, Exception;
    public UserContent getUserContentCached() throws HttpException, Exception;

    public UserRatings getUserRatings(final boolean ignoreExpiration) throws HttpException, Exception;
    public String getSearchMusic(final String query) throws HttpException, Exception;

    public Station getSEOStation(final String seoPath) throws HttpException, Exception;
    public Playlist getSEOPlaylist(final String seoPath) throws HttpException, Exception;

    public SearchResults search(final String match, final String searchFor, final String includeFilter, final int maxResults, final String name, final boolean grouped, final boolean forceWS) throws HttpException, Exception;

    /**
     * Declares no exceptions, and its name suggests it does no network work, but only the
     * implementation decides.
     */
    public Transaction newResetTransaction();
    /**
     * Deprecated, yet still part of the contract, so every implementation must still provide it.
     */
    @Deprecated
    public List<SocialNetwork> getSocialNetworks() throws HttpException, Exception;
    public HttpResponse httpGet(@Redact final String url) throws HttpException, Exception;
    /**
     * The single-argument overload above leaves beaconType, useBriveroHttpClient, retry and
     * exceptionOnFailure to the implementation.
     */
    public HttpResponse httpGet(@Redact final String url, final String beaconType, final boolean useBriveroHttpClient, final boolean retry, final boolean exceptionOnFailure) throws HttpException, Exception;
    /**
     * The full form: a header map and a useDefaultProxy flag, with allowRetry.
     */
    public HttpResponse httpPostWithRetry(@Redact final String url, @Redact final String postData, @Redact final Map<String, String> headers, boolean allowRetry, boolean useDefaultProxy) throws HttpException, Exception;
    /**
     * Unlike the other httpPostWithRetry, this overload takes only postData and allowRetry, without
     * a header map or a useDefaultProxy flag.
     */
    public HttpResponse httpPostWithRetry(@Redact final String url, @Redact final String postData, final boolean allowRetry) throws HttpException, Exception;
    public HttpResponse httpPostFileWithRetry(@Redact final String url, @Redact final String file, @Redact final Map<String, String> headers, final boolean retry) throws HttpException, Exception;
    /**
     * Declares no checked exceptions, so failures cannot reach the caller as HttpException; the
     * return value is all the caller gets.
     */
    public HttpResponse httpPostNoThrow(@Redact final String url, @Redact final String body, @Redact final Map<String, String> headers);
    public HttpResponse httpGetForBeaconing(final String url) throws HttpException, Exception;
    /**
     * Sends one beacons string in a single call, beside httpGetForBeaconing for single requests.
     */
    public HttpResponse postBulkBeacons(final String beacons) throws HttpException, Exception;

    public String getAlbumStation(final int albumId) throws HttpException, Exception;
    public String getArtistStation(final int artistId) throws HttpException, Exception;
    public String getPlaylistStation(final String playlistId) throws HttpException, Exception;
    /**
     * Station builders take ids of different kinds: ints for albums, artists and titles, a String
     * for playlists, and a track list.
     */
    public String getTitleStation(final int songId, final int programId, final int trackId) throws HttpException, Exception;
    public String getTrackListStation(final List<Track> tracks) throws HttpException, Exception;

    public void register() throws HttpException, Exception;
    public Captcha getCaptchaImage() throws HttpException, Exception;

    public Map<String, BriveroTile> getStationTiles(final List<Station> stations, final int imageRes) throws HttpException, Exception;
    /**
     * Art methods return a String and take a cache token parameter, named cacheToken or
     * cachedToken depending on the method.
     */
    public String getDefaultAlbumArt(final int nImageSize, String cacheToken) throws HttpException, Exception;
    public void provisionAccount(final String oneTimeCode, final String provisioningCode) throws HttpException, Exception;
    public String getStationArtCached(final String stationId) throws HttpException, Exception;
    public String getStationArt(final String stationId, final int artistId, final int size, final String cacheToken) throws HttpException, Exception;
    public String getAlbumArtFile(final int albumId, final int xpixel, final String cachedToken) throws HttpException, Exception;
    /**
     * Returns nothing, although it takes the current and next Track with quality, format, channels
     * and bitrate as ints.
     */
    public void getOnDemandUrl(final Track currentTrack, final Track nextTrack, final int quality, final int format, final String cacheToken, final int channels, final int bitrate) throws HttpException, Exception;
    public String getArtistArt(final int artistId, final String cachedToken) throws HttpException, Exception;

    void deletePlaylist(final String id) throws HttpException, Exception;

    String getTinyUrl(final String url) throws HttpException, Exception;

    String getMatchMusic(final String searchType, final int id) throws HttpException, Exception;


    /**
     * Declares only HttpException, not Exception, and marks both its url parameter and its
     * returned String for redaction.
     */
    @RedactReturn
    String expandUrl(@Redact final String url) throws HttpException;

    TrackMeta getTrackMeta(final int trackId) throws HttpException, Exception;

    TrackLyrics getTrackLyrics(final int trackId) throws HttpException, Exception;

    Playlist getPlaylist(final String playlistId, final boolean downloadArt) throws HttpException, Exception;

    Station getStation(final String stationId, final String stationType, final boolean downloadArt, final boolean fetchRatings) throws HttpException, Exception;

    List<PlaylistNode> getPlaylistList() throws HttpException, Exception;

    void sendSocialNetworkMessage(final String network, final String message) throws HttpException, Exception;

    void getHttp(@Redact final String url) throws HttpException, Exception;

    void uploadLog(String logFilePath) throws HttpException, Exception;

    void explicit(boolean info) throws HttpException, Exception;

    /**
     * The get and fill pairs here take the same flags; get methods return a new object by id,
     * while fill methods receive an existing Album, Artist, Station or Track.
     */
    Album getAlbum(final int albumId, final boolean includeImage, final int xpixel) throws HttpException, Exception;

    void fillAlbum(final Album album, final boolean includeImage, final int xpixel) throws HttpException, Exception;

    Artist getArtist(final int artistId, final boolean getRelated, final boolean getAlbums, final boolean getTracks) throws HttpException, Exception;

    void fillArtist(final Artist artist, final boolean addRelated, final boolean addAlbums, final boolean addTracks) throws HttpException, Exception;

    void fillStation(final Station s, final String specialMode, final boolean includeImage, final boolean newStation) throws HttpException, Exception;

    Track getTrack(final int songId, final int trackId, final boolean download, final int size) throws HttpException, Exception;

    void fillTrack(final Track t, final boolean fetchArt, final int xpixel) throws HttpException, Exception;

    /**
     * The day part is an int and the time stamp a String.
     */
    ActivityStationTree getActivityTree(final int dayPart, final String timeStamp) throws HttpException, Exception;

    void updatePlaylist(final Playlist playlist) throws HttpException, Exception;

    void updatePlaylistArt(final Playlist playlist) throws HttpException, Exception;

    void savePlaylist(final Playlist playlist) throws HttpException, Exception;

    void updateStation(final Station src) throws HttpException, Exception;

    void renamePlaylist(final Playlist playlist) throws HttpException, Exception;

    void resume(final String entityId) throws HttpException, Exception;

    void updateStationArt(final Station src) throws HttpException, Exception;

    /**
     * Takes adTimeStamp as a long, like streamOffsetSecs in the longer next overload.
     */
    void tune(String stationId, Track current, Track next, long adTimeStamp, boolean tune) throws HttpException, Exception;

    /**
     * Pause takes one id string, while stop takes track and file ids, the position as a String,
     * and elapsed and length as ints.
     */
    void pause(String pid) throws HttpException, Exception;

    void stop(final int trackId, final int fileId, final String trackPos, final int elapsed, final int len) throws HttpException, Exception;

    void next(Track playing, Track upcoming, int lastTrackId, int lastFileId, String endTrack, int elapsedSecs, int lengthSecs) throws HttpException, Exception;

    /**
     * Same parameters as the previous overload, plus streamOffsetSecs.
     */
    void next(Track playing, Track upcoming, int lastTrackId, int lastFileId, String endTrack, int elapsedSecs, int lengthSecs, long streamOffsetSecs) throws HttpException, Exception;

    void upgradeCheck() throws HttpException, Exception;

    /**
     * WordPressParser has no import, so the compiler resolves it in this package; a temp file name
     * is passed in.
     */
    WordPressParser.FeaturedMusic getFeaturedMusicFeed(final String tempFileName) throws HttpException, Exception;
}
