package com.brivero.ws;

import com.brivero.change.Transaction;
import com.brivero.mobile.util.Log;
import com.brivero.mobile.util.LogFactory;
import com.brivero.upgrade.InfoResponse;
import java.util.Map;
import javax.xml.parsers.SAXParser;
import org.apache.http.HttpResponse;

public class WebServicesImpl
implements WebServices {

	protected static boolean LOGGING_DEBUG;
	protected static boolean LOGGING_ERROR;
	protected static boolean LOGGING_INFO;
	protected static boolean LOGGING_SECRET;
	protected static boolean LOGGING_VERBOSE;
	protected static boolean LOGGING_WARN;

	protected static Log log;

	static {
		// The logger is keyed to the WebServices interface, so entries carry that name rather than
		// this class's name.
		log = LogFactory.getLog(WebServices.class);

		// Every level, SECRET and VERBOSE included, is switched on when the class loads. The flags
		// are not final, so they can be changed later.
		LOGGING_DEBUG = true;
		LOGGING_INFO = true;
		LOGGING_WARN = true;
		LOGGING_ERROR = true;
		LOGGING_SECRET = true;
		LOGGING_VERBOSE = true;

	}

	private final String BOUNDARY;

	public static final String HTTP_PROTOCOL = "http://";
	public static final String HTTPS_PROTOCOL = "https://";
	/**
	 * This is a literal placeholder, not a host. Every URL built from it keeps the token
	 * "%STORE_DOMAIN%" until it is substituted.
	 */
	public static final String STORE_DOMAIN = "%STORE_DOMAIN%";
	public static final String STORE_API_PATH = "/store/api/";

	public static final String HTTP_STORE_WS_API_URL = "http://" + STORE_DOMAIN + "/wsv1";
	public static final String HTTP_STORE_API_URL = HTTP_PROTOCOL + STORE_DOMAIN + STORE_API_PATH;
	public static final String HTTPS_STORE_API_URL = HTTPS_PROTOCOL + STORE_DOMAIN + STORE_API_PATH;

	/**
	 * Final instance field. Every constructor must assign it exactly once, as with BOUNDARY and
	 * the other non-static url fields.
	 */
	private final String urlLiveStreamPing;

	private final String urlAccountInfo;

	private final String urlActivityStationTree;

	private final String urlAdvert;

	/**
	 * %PROTOCOL% is followed by a literal "://", so the value put in its place must be the bare
	 * scheme name, not HTTP_PROTOCOL or HTTPS_PROTOCOL, which already end in "://". Every %...%
	 * token must be replaced before the string can be used as a URL.
	 */
	private static final String urlAlbumArt = "%PROTOCOL%://i-%LASTDIGIT%.images.example/e1/isv1/album/%CACHETOKEN%/%ALBUMID%/%ALTCLIENTBEHAVIOR%/1,0/%IMAGERES%.jpg";
	private final String urlAlbumInfo;
	private static final String urlArtistArt = "%PROTOCOL%://i-%LASTDIGIT%.images.example/e1/isv1/artist/%CACHETOKEN%/%ARTISTID%/%ALTCLIENTBEHAVIOR%/1,0/%IMAGERES%.jpg";
	private final String urlArtistInfo;
	private final String urlAutoComplete;
	private final String urlBuildAlbumStation;
	private final String urlBuildArtistStation;
    private final String urlBuildCustomNewsStation;
    private final String urlBuildFavoritesStation;
	private final String urlBuildPerfStation;
	private final String urlBuildPlaylistStation;
	private final String urlBuildSongStation;
    private final String urlBuildSportsStation;
    private final String urlBuildSportsTalkStation;

    private final String urlBulkBeaconUpload;
	private final String urlCachedItems;
	private final String urlCachedLogin;
	private final String urlCaptchaImage;
	private final String urlCaptchaLogin;
	private final String urlCreateAccount;
	private final String urlCreateStation;
	private final String urlDeletePlaylist;
	private final String urlDeleteStation;
	private final String urlDeviceStatus;
	private final String urlExplicit;
	private final String urlFacebookCreate;
	private final String urlFacebookLogin;
	private final String urlFacebookLoginAndPair;
	private final String urlFacebookPair;
	private final String urlFacebookPairCheck;
	private final String urlFacebookUnPair;
	private final String urlFavoriteStation;
	private final String urlFirstTrack;
	private final String urlGetUserContent;
	private final String urlGetUserRatings;
	private final String urlGooglePlusCreate;
	private final String urlGooglePlusDeAuth;
	private final String urlGooglePlusLogin;
	private final String urlGooglePlusLoginAndPair;
	private final String urlGooglePlusPair;
	private final String urlGooglePlusPairCheck;
	private final String urlGooglePlusUnPair;

	private final String urlHeadlineNews;
	private final String urlHeadlineSports;
	private final String urlHelloWorld;
	private final String urlLogin;
	private final String urlLoginAnonymous;
	private final String urlMarkPlaylistForCache;

	private final String urlNextTrack;
	private final String urlOnDemandFirst;
	private final String urlOnDemandFirstPrefetch;
	private final String urlOnDemandNext;
	private final String urlOnDemandNextPrefetch;
    private final String urlOnDemandPrefetch;

	private final String urlPause;
	private final String urlPeek;
	private final String urlPlaylist;
	private final String urlPlaylistList;
	private final String urlPlaylistSave;
	private static final String urlPlaylistArt = "%PROTOCOL%://i-%LASTDIGIT%.images.example/e1/isv1/playlist/%CACHETOKEN%/%PLAYLISTID%/%ALTCLIENTBEHAVIOR%/1,0/%IMAGERES%.jpg";
	private final String urlPresets;
	private final String urlProvisionAccount;
	private final String urlRateArtist;
	private final String urlRateTrack;
	private final String urlRecommendations;
	private final String urlRenameStation;
	private final String urlResetAccount;
	private final String urlResume;
	private final String urlSaveServerImage;
	private final String urlSearch;
	private final String urlSearchGrouped;
	private final String urlSEOQuery;
	private final String urlServerTime;
	private final String urlSideAssociate;
	private final String urlSideChallenge;
	private final String urlSideConfirmKeyDelivery;
	private final String urlSideRegister;
	private final String urlSideVerify;
	private final String urlSimpleSettings;
	private final String urlSocialNetworkSend;
	private final String urlSocialNetworkStatus;
	private final String urlSongTracks;
	private static final String urlStationCoreArt = "%PROTOCOL%://i-%LASTDIGIT%.images.example/e1/isv1/station/%CACHETOKEN%/0/%COREID%/%ALTCLIENTBEHAVIOR%/1,0/%IMAGERES%.jpg";
	/**
	 * Differs from urlStationCoreArt only in the segment before %COREID%. Here it carries
	 * %ACCOUNTID%; in the core template it is a fixed 0.
	 */
	private static final String urlStationCustomArt = "%PROTOCOL%://i-%LASTDIGIT%.images.example/e1/isv1/station/%CACHETOKEN%/%ACCOUNTID%/%COREID%/%ALTCLIENTBEHAVIOR%/1,0/%IMAGERES%.jpg";
	private final String urlStationInfo;
	private final String urlStationList;
	private final String urlStationRatings;
	private final String urlStationTiles;
	private final String urlStopStation;

	private final String urlTinyUrl;
	private final String urlTrackData;
	private final String urlTrackLyrics;
	private final String urlTrackMeta;

	private final String urlUpdateSlider;
	private final String urlUpdateStation;
	private final String urlUploadLog;
	private final String urlWordPressFeed;
	private final String urlWSTokenAuth;
	private static String appVersion;
	private String clientId;
	private CookieJar cookieJar;
	private String cookieJarFile;
	private String format;
	private Map<String, String> headers;
	private WebServicesCache wscache;
	private Object mLock;
	private SAXParser parser;
	private String protocol;
	private String secureProtocol;
	private boolean sideload;
	private String stationId;
	private String stationName;
	private SingleItemProcessor<Request, HttpResponse> mProcessor;
	private String mWSToken;
	private boolean mWSTokenRetry;
	private boolean mWSTokenRetryTimestamp;
	private int wstokenRetryCount;
	private static final long SUSPEND_RETRY_TIME = 30000L;

	/**
	 * Static, so one value is shared by every instance of this class.
	 */
	private static long sRetryAfter;
    private Transaction mResetCookiesObserver;
	private boolean randomNetworkError;
	private int mSiteOverloadRetries;
    private static final long MIN_TRY_TIME = 5000L;
    private static final long MAX_TRY_TIME = 20000L;
    private static final int MIN_TRY_DELAY = 1000;
    private static final int MIN_TRIES = 3;
    /**
     * Static like sRetryAfter and infoResponse, so these are shared by all instances.
     */
    private static int count;
    private static InfoResponse infoResponse;

}
