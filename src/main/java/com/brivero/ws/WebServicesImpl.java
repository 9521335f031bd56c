/*
 * Client for the station, track and account web API. Each public method fills a %NAME% URL
 * template, using expandUrl for the common values and then expandVar for its own, and sends it
 * through httpGetWithRetry, httpPostWithRetry, httpPostFileWithRetry or httpDelete. The XML reply
 * is read with a SAX handler in parse, which usually saves a copy of the body in the cache dir
 * first. httpSetup puts the cookie jar, the token and the user agents on each request, and
 * saveCookies stores Set-Cookie replies back into the jar. A 401 makes the GET and POST helpers
 * call fetchWSToken and resend, while connection failures are retried in executeRequest, all
 * serialized on mLock.
 */
package com.brivero.ws;

import android.annotation.SuppressLint;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Proxy;
import android.os.Debug;
import com.brivero.beacon.BeaconMgr;
import com.brivero.change.Transaction;
import com.brivero.global.Configure;
import com.brivero.global.Constants;
import com.brivero.global.Global;
import com.brivero.global.Session;
import com.brivero.global.UrbanAirshipBroadcastReceiver;
import com.brivero.http.HttpConnection;
import com.brivero.mobile.radio.CRadio;
import com.brivero.mobile.radio.CRadioCfg;
import com.brivero.mobile.util.ExecutionProfile;
import com.brivero.mobile.util.Log;
import com.brivero.mobile.util.LogFactory;
import com.brivero.mobile.util.encoding.B64;
import com.brivero.platform.application.PlatformApp;
import com.brivero.platform.settings.PlatformSettings;
import com.brivero.platform.system.PlatformSystem;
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
import com.brivero.sdk.playable.Station.NewsCategory;
import com.brivero.sdk.playable.Station;
import com.brivero.sdk.playable.Track;
import com.brivero.sdk.ws.PingResponse;
import com.brivero.sdk.ws.Preset;
import com.brivero.sdk.ws.SimpleSettings;
import com.brivero.sdk.ws.TrackLyrics;
import com.brivero.sdk.ws.TrackMeta;
import com.brivero.types.BriveroHttpClient;
import com.brivero.types.BriveroTile;
import com.brivero.upgrade.CancelResponse;
import com.brivero.upgrade.InfoResponse;
import com.brivero.upgrade.ParseCancelResponse;
import com.brivero.upgrade.ParseInfoResponse;
import com.brivero.upgrade.ParseSubscriptionOffers;
import com.brivero.upgrade.ParseUpgradeResponse;
import com.brivero.upgrade.SubscriptionOffers;
import com.brivero.upgrade.UpgradeResponse;
import com.brivero.utils.AppUtils;
import com.brivero.utils.FileUtils;
import com.brivero.utils.PathUtils;
import com.brivero.utils.PerfUtils.Profile;
import com.brivero.utils.PerfUtils;
import com.brivero.utils.StrUtils;
import com.brivero.utils.StreamUtils;
import com.brivero.utils.TimeUtils;
import com.brivero.utils.XmlUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeoutException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds request URLs and XML bodies for the web service calls, and performs the HTTP requests.
 *
 * Builds request URLs from templates whose %NAME% placeholders are filled by expandUrl and
 * expandVar, issues GET requests, and parses the XML replies with SAX handlers.
 *
 * Retry/re-authentication logic:
 * 1. Try once with cached auth token (wstoken).
 * 2. If retry parameter set, retry request with "fresh" wstoken.
 * 3. If step #2 fails, throw exception.
 *
 * WebServicesImpl is the concrete implementation of the WebServices.
 *
 * Web service client. Each resource URL starts as a template of %NAME% placeholders: expandUrl is
 * applied first, then expandVar fills the placeholders specific to each method.
 *
 * The logging flags are static, so they apply to every instance.
 */
public class WebServicesImpl
implements WebServices {


	protected static boolean LOGGING_DEBUG;
	protected static boolean LOGGING_ERROR;
	protected static boolean LOGGING_INFO;
	protected static boolean LOGGING_SECRET;
	protected static boolean LOGGING_VERBOSE;
	protected static boolean LOGGING_WARN;

	/**
	 * One logger shared by all instances, created when the class loads and named after the
	 * WebServices interface rather than this class.
	 */
	protected static Log log;

	static {
		log = LogFactory.getLog(WebServices.class);

		// Every level but SECRET, VERBOSE included, is switched on when the class loads; SECRET,
		// which logs cookies and tokens, is off. The flags are not final, so they can be changed later.
		LOGGING_DEBUG = true;
		LOGGING_INFO = true;
		LOGGING_WARN = true;
		LOGGING_ERROR = true;
		LOGGING_SECRET = false;
		LOGGING_VERBOSE = true;

	}
    /**
     * Multipart boundary text. httpPostFileWithRetry and uploadLog write the same six characters
     * directly in their Content-Type headers and in the body, so the three must stay identical.
     */
    private final String BOUNDARY = "AaB03x";

	/**
	 * Full protocol prefixes that include the separator. The request templates below use
	 * %PROTOCOL% and %SECURE_PROTOCOL% instead, and expandUrl fills those with the bare scheme
	 * names set by init, because each template already spells out the "://".
	 */
	public static final String HTTP_PROTOCOL = "http://";
	public static final String HTTPS_PROTOCOL = "https://";
	public static final String STORE_DOMAIN = "%STORE_DOMAIN%";
	public static final String STORE_API_PATH = "/store/api/";

	/**
	 * %STORE_DOMAIN% is kept in these constants so that expandUrl can replace it with the store
	 * domain from WebServices.Domains when the URL is used.
	 */
	public static final String HTTP_STORE_WS_API_URL = "http://" + STORE_DOMAIN + "/wsv1";
	public static final String HTTP_STORE_API_URL = HTTP_PROTOCOL + STORE_DOMAIN + STORE_API_PATH;
	public static final String HTTPS_STORE_API_URL = HTTPS_PROTOCOL + STORE_DOMAIN + STORE_API_PATH;

    /**
     * Request templates. expandUrl fills %PROTOCOL%, %SECURE_PROTOCOL%, the domain placeholders,
     * %ACCOUNTID%, %CLIENTID%, %SITEID%, %TERRITORY% and %FORMAT%. Every other placeholder, such
     * as %STATIONID% or %ELAPSEDSECS%, must be filled by the calling method with expandVar, or it
     * is sent as literal text.
     */
    private final String urlLiveStreamPing         = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/session/ping?aid=%ACCOUNTID%&sid=%STATIONID%&elapsed=%ELAPSEDSECS%";
    private final String urlAccountInfo            = "%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/accountinfo";
    private final String urlActivityStationTree    = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/activityDayPartTree?domain=%PLAYER_DOMAIN%&day=%DAY%&time=%TIME%";
    private final String urlAdvert                 = "%PROTOCOL%://%PLAYER_DOMAIN%/apv1/getad?ua=%USERAGENT%&uid=%ACCOUNTID%";

	/**
	 * %LASTDIGIT% is one digit taken from the entity id; for albums it is albumId % 10. Album ids
	 * 4127 and 17 therefore share image host 7, and 4120 goes to host 0.
	 */
	private static final String urlAlbumArt = "%PROTOCOL%://i-%LASTDIGIT%.images.example/e1/isv1/album/%CACHETOKEN%/%ALBUMID%/%ALTCLIENTBEHAVIOR%/1,0/%IMAGERES%.jpg";
    
    
    private final String urlAlbumInfo              = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/albumFull?albumId=%ALBUMID%&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&site=%SITEID%";
	private static final String urlArtistArt = "%PROTOCOL%://i-%LASTDIGIT%.images.example/e1/isv1/artist/%CACHETOKEN%/%ARTISTID%/%ALTCLIENTBEHAVIOR%/1,0/%IMAGERES%.jpg";
    private final String urlArtistInfo             = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/artistFull?artistId=%ARTISTID%&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&site=%SITEID%";
    private final String urlAutoComplete           = "%PROTOCOL%://%PLAYER_DOMAIN%/search/complete.do?searchFor=%SEARCHFOR%&includeFilter=%INCLUDEFILTER%&query=%SEARCHTEXT%&territory=%TERRITORY%&site=%SITEID%";
    private final String urlBuildAlbumStation      = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?albumid=%SEARCHID%";
    private final String urlBuildArtistStation     = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?artistid=%SEARCHID%";
    private final String urlBuildCustomNewsStation = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/news/%TYPE%/%ACCOUNTID%/%COREID%";
    private final String urlBuildFavoritesStation  = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?favs=true";
    private final String urlBuildPerfStation       = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?pid=%SEARCHID%";
    private final String urlBuildPlaylistStation   = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?pl=%SEARCHID%";
    private final String urlBuildSongStation       = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?songid=%SEARCHID%";
    private final String urlBuildSportsStation     = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/news/EspnSports/%ACCOUNTID%/%COREID%";
    private final String urlBuildSportsTalkStation = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/news/EspnTalk/%ACCOUNTID%/%COREID%";
    private final String urlBulkBeaconUpload       = "%PROTOCOL%://%PLAYER_DOMAIN%/bbu/post";
    private final String urlCachedItems            = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/player/cacheditems/%ACCOUNTID%/%CACHEDEVICEID%";
    private final String urlCachedLogin            = "%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/wstoken";
    private final String urlCaptchaImage           = "%SECURE_PROTOCOL%://%STORE_DOMAIN%/register/NewCaptchaImage.do?rnd=%RANDOM_NUMBER%&site=%SITEID%";
    private final String urlCaptchaLogin           = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/login?un=%USERNAME%&pw=%PASSWORD%&al=%AUTOLOGIN%&captchaId=%CAPTCHAID%&captchaGuess=%CAPTCHAGUESS%";
    private final String urlCreateAccount          = "%SECURE_PROTOCOL%://%STORE_DOMAIN%/register/api/Register.do?api=2.0&site=%SITEID%";
    private final String urlCreateStation          = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/%STATIONID%";
    private final String urlDeletePlaylist         = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/%PLAYLISTID%?delete=true";
    private final String urlDeleteStation          = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/%STATIONID%?delete=true";
    private final String urlDeviceStatus           = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/player/devicestatus/%ACCOUNTID%/%CACHEDEVICEID%";
    private final String urlExplicit               = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/account/%ACCOUNTID%?explicit=%EXPLICIT%";
    private final String urlFacebookCreate         = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/sn/login";
    private final String urlFacebookLogin          = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/fb/login/wp/%FACEBOOKID%?access_token=%FACEBOOK_ACCESS_TOKEN%&xml=true";
    private final String urlFacebookLoginAndPair   = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/sn/login";
    private final String urlFacebookPair           = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/fb/pair/brivero/%ACCOUNTID%";
    private final String urlFacebookPairCheck      = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/sn/pair/%ACCOUNTID%/facebook";
    private final String urlFacebookUnPair         = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/sn/pair/%ACCOUNTID%/facebook";
    
    
    private final String urlFavoriteStation        = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationordering/%ACCOUNTID%";
    private final String urlFirstTrack             = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/session/next2?aid=%ACCOUNTID%&client=%CLIENTID%&sid=%STATIONID%&format=%FORMAT%&site=%SITEID%";
    private final String urlGetUserContent         = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/userContent?acctId=%ACCOUNTID%&client=%CLIENTID%&domain=%PLAYER_DOMAIN%&site=%SITEID%&partner=%SITEID%&desc=true&stubs=1";
    private final String urlGetUserRatings         = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/userRatingsFull?acctId=%ACCOUNTID%&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&site=%SITEID%";
    private final String urlGooglePlusCreate       = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/sn/login/%SITE%";
    private final String urlGooglePlusDeAuth       = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/gp/unlink/%SITE%";
    private final String urlGooglePlusLogin        = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/gp/login/%SITE%/%SOURCE%/%GOOGLEUID%?token=%GOOGLE_ACCESS_TOKEN%&xml=true";
    private final String urlGooglePlusLoginAndPair = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/sn/login/%SITE%";
    private final String urlGooglePlusPair         = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/gp/pair/%SITE%/%SOURCE%/%ACCOUNTID%";
    private final String urlGooglePlusPairCheck    = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/gp/pair/%SITE%/%SOURCE%/%ACCOUNTID%";
    private final String urlGooglePlusUnPair       = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/gp/pair/%SITE%/%SOURCE%/%ACCOUNTID%";
    private final String urlHeadlineNews           = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/account/%ACCOUNTID%?headlinenews=%ONOFF%";
    private final String urlHeadlineSports         = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/account/%ACCOUNTID%?headlinesports=%ONOFF%";
    private final String urlHelloWorld             = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/helloworld";
    private final String urlLogin                  = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/login?un=%USERNAME%&pw=%PASSWORD%&al=%AUTOLOGIN%";
    private final String urlLoginAnonymous         = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/credential";
    private final String urlMarkPlaylistForCache   = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/player/playlists/%ACCOUNTID%/%CACHEDEVICEID%";
    /**
     * Next-track template. %USERLEVEL% is the stored tier, %LASTTRACKID% and %LASTFILEID% name the
     * track that just finished, %ENDTRACK% gives the reason it ended, and %LENSECS% and
     * %ELAPSEDSECS% give its length and how much of it was played.
     */
    private final String urlNextTrack              = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/session/next2?aid=%ACCOUNTID%&client=%CLIENTID%&ul=%USERLEVEL%&sid=%STATIONID%&format=%FORMAT%&last=%LASTTRACKID%&fid=%LASTFILEID%&end=%ENDTRACK%&len=%LENSECS%&elapsed=%ELAPSEDSECS%&site=%SITEID%";
    private final String urlOnDemandFirst          = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/getodmedia?%TYPE%=%ID%&format=%FORMAT%&last=-1&fid=-1&end=start&len=0&elapsed=0&client=%CLIENTID%&site=%SITEID%";
    private final String urlOnDemandFirstPrefetch  = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/getodmedia?%TYPE%=%ID%&%TYPE2%=%ID2%&format=%FORMAT%&last=-1&fid=-1&end=start&len=0&elapsed=0&client=%CLIENTID%&site=%SITEID%";
    private final String urlOnDemandNext           = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/getodmedia?%TYPE%=%ID%&format=%FORMAT%&format=%FORMAT%&last=%LASTTRACKID%&fid=%LASTFILEID%&end=%ENDTRACK%&len=%LENSECS%&elapsed=%ELAPSEDSECS%&client=%CLIENTID%&site=%SITEID%";
    private final String urlOnDemandNextPrefetch   = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/getodmedia?%TYPE%=%ID%&%TYPE2%=%ID2%&format=%FORMAT%&last=%LASTTRACKID%&fid=%LASTFILEID%&end=%ENDTRACK%&len=%LENSECS%&elapsed=%ELAPSEDSECS%&client=%CLIENTID%&site=%SITEID%";
    private final String urlOnDemandPrefetch       = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/getodmedia?%TYPE%=%ID%&%TYPE2%=%ID2%&format=%FORMAT%&site=%SITEID%";
    private final String urlPause                  = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/event/pause?aid=%ACCOUNTID%";
    private final String urlPeek                   = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/session/peek?aid=%ACCOUNTID%&client=%CLIENTID%&sid=%STATIONID%&format=%FORMAT%&site=%SITEID%";
    private final String urlPlaylist               = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/%PLAYLISTID%";
    private final String urlPlaylistList           = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/playlists/%ACCOUNTID%";
    private final String urlPlaylistSave           = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/%PLAYLISTID%";
	private static final String urlPlaylistArt = "%PROTOCOL%://i-%LASTDIGIT%.images.example/e1/isv1/playlist/%CACHETOKEN%/%PLAYLISTID%/%ALTCLIENTBEHAVIOR%/1,0/%IMAGERES%.jpg";
    private final String urlPresets                = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/devicepresets/%ACCOUNTID%/%CACHEDEVICEID%";
    private final String urlProvisionAccount       = "%SECURE_PROTOCOL%://%STORE_DOMAIN%/register/api/Provision.do?account=%ACCOUNTID%&partner=%PARTNER%&txnid=%PHONENUMBER%&item=%ITEMID%&site=%SITEID%";
    private final String urlRateArtist             = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/ratings/%ACCOUNTID%";
    private final String urlRateTrack              = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/ratings/%ACCOUNTID%";
    private final String urlRecommendations        = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/feeds/recommended?acctId=%ACCOUNTID%&client=%CLIENTID%&desc=true";
    
    private final String urlRenameStation          = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/edit/%STATIONID%";
    private final String urlResetAccount           = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/accountreset/%ACCOUNTID%";
    private final String urlResume                 = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/event/resume?aid=%ACCOUNTID%";
    private final String urlSaveServerImage        = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/upload/stationimage/%ENTITYID%?ws=%WSTOKEN%";
    private final String urlSearch                 = "%PROTOCOL%://%PLAYER_DOMAIN%/search/search.do?searchFor=%SEARCHFOR%&includeFilter=%INCLUDEFILTER%&query=%SEARCHTEXT%&maxResults=%MAXRESULTS%&territory=%TERRITORY%&site=%SITEID%";
    private final String urlSearchGrouped          = "%PROTOCOL%://%PLAYER_DOMAIN%/search/search.do?searchFor=%SEARCHFOR%&includeFilter=%INCLUDEFILTER%&searchMode=grouped&query=%SEARCHTEXT%&maxResults=%MAXRESULTS%&territory=%TERRITORY%&site=%SITEID%";
    private final String urlSEOQuery               = "%PROTOCOL%://%PLAYER_DOMAIN%/search/seo.do?maxResults=1&searchFor=%SEARCHFOR%&query=%SEARCHQUERY%&minSimilarity=1&site=%SITEID%";
    private final String urlServerTime             = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/time";
    private final String urlSideAssociate          = "%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/associate/%ACCOUNTID%";
    private final String urlSideChallenge          = "%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/challenge";
    private final String urlSideConfirmKeyDelivery = "%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/confirmkeydelivery";
    private final String urlSideRegister           = "%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/register";
    private final String urlSideVerify             = "%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/verify";
    private final String urlSimpleSettings          = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/player/simplesettings";
    private final String urlSocialNetworkSend      = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/snmessage/%ACCOUNTID%";
    private final String urlSocialNetworkStatus    = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/snmessage/%ACCOUNTID%";
    private final String urlSongTracks             = "%PROTOCOL%://%PLAYER_DOMAIN%/meta/songTracks?songId=%SONGID%&territory=%TERRITORY%&site=%SITEID%";
	private static final String urlStationCoreArt = "%PROTOCOL%://i-%LASTDIGIT%.images.example/e1/isv1/station/%CACHETOKEN%/0/%COREID%/%ALTCLIENTBEHAVIOR%/1,0/%IMAGERES%.jpg";
	private static final String urlStationCustomArt = "%PROTOCOL%://i-%LASTDIGIT%.images.example/e1/isv1/station/%CACHETOKEN%/%ACCOUNTID%/%COREID%/%ALTCLIENTBEHAVIOR%/1,0/%IMAGERES%.jpg";
    private final String urlStationInfo            = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/stationFull?sid=%STATIONID%&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&site=%SITEID%";
    private final String urlStationList            = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/mobile/stationTreeMobile?&client=%CLIENTID%&domain=%PLAYER_DOMAIN%&acctId=%ACCOUNTID%&territory=%TERRITORY%&site=%SITEID%";
    private final String urlStationRatings         = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/ratings/%STATIONACCOUNTID%/%STATIONCOREID%";
 
    private final String urlStationTiles           = "%PROTOCOL%://%PLAYER_DOMAIN%/isv1/filmstrip/%ALTCLIENTBEHAVIOR%/fit/1,0/%IMAGERES%.jpg";
    private final String urlStopStation            = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/session/stop?aid=%ACCOUNTID%&client=%CLIENTID%&ul=%USERLEVEL%&sid=%STATIONID%&last=%LASTTRACKID%&fid=%LASTFILEID%&end=%ENDTRACK%&len=%LENSECS%&elapsed=%ELAPSEDSECS%&site=%SITEID%";
    private final String urlTinyUrl                = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/geturlalias/%ACCOUNTID%";
    private final String urlTrackData              = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/songFull?songId=%SONGID%&trackId=%TRACKID%&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&beacon=expand&site=%SITEID%";
    private final String urlTrackLyrics            = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/songFull?trackId=%TRACKID%&lyricsType=full&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&beacon=expand&site=%SITEID%";
    private final String urlTrackMeta              = "%PROTOCOL%://%PLAYER_DOMAIN%/meta/track?trackId=%TRACKID%&site=%SITEID%";
    private final String urlUpdateSlider           = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/edit/%STATIONID%";
    private final String urlUpdateStation          = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/%STATIONID%";
    private final String urlUploadLog              = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/metova/logupload";
    private final String urlWordPressFeed          = "%PROTOCOL%://wp.%PLAYER_DOMAIN%.com/feed/atom/";
    private final String urlWSTokenAuth            = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/wstoken2";
	/**
	 * Filled by isGooglePlusDebugMode on first use. It is static, so the version name is read once
	 * per process for all instances.
	 */
	private static String appVersion;
	/**
	 * Client id sent as %CLIENTID%. init sets it from the CLIENTID property or AppUtils; expandUrl
	 * falls back further when it is empty.
	 */
	private String clientId;
	/**
	 * Every read and write of the jar synchronizes on the jar object itself. setCookieJarFile
	 * replaces the object as a whole, and cookieJarFile names the file it loads from and saves to.
	 */
	private CookieJar cookieJar;
	private String cookieJarFile;
	/**
	 * Audio format for %FORMAT%. An empty value makes expandUrl use AppUtils.getAudioFormat;
	 * setAudioFormat overrides it until init runs again.
	 */
	private String format;
  /**
   * Extra request headers, created on first use.
   */
	private Map<String, String> headers;
    /**
     * Local cache of station, album, artist, track, search and rating replies. The get methods
     * write a reply into it and then read the object back from it.
     */
    private WebServicesCache wscache = null;
    /**
     * Serializes network work. executeRequest, httpGetWithRetry, both POST helpers, httpDelete,
     * fetchWSToken, getInfoResponse and openShareLink all lock it. Java monitors are reentrant, so
     * a retry path that calls fetchWSToken and then itself again while holding the lock does not
     * deadlock.
     */
    private Object mLock = new Object();
  /** XML parser */
	// Shared SAX parser
	private SAXParser parser;
	/**
	 * Bare scheme names, "http" and "https", set by init; the templates supply the "://".
	 */
	private String protocol;
	private String secureProtocol;
    /** True if we're using sideloading. */
    private boolean sideload = false;
	/**
	 * Current station, restored from the "stationUri" setting in the constructor and replaced by
	 * tune. next, ping and stop fill %STATIONID% from it.
	 */
	private String stationId;
	private String stationName;
    /** Runs one web service request at a time. */
    private SingleItemProcessor<Request, HttpResponse> mProcessor = new SingleItemProcessor<Request, HttpResponse>() {
        @Override
        protected HttpResponse process(Request request) throws Exception {
            return request.execute();
        }
    };
    /**
     * Token sent as the bbi-authorization header by httpSetup. getWSToken loads it lazily from the
     * "wstoken" setting, and setWSToken replaces it.
     */
    private String mWSToken = "";
    /**
     * Allows one fallback login in fetchWSToken after a 401. It is cleared for the recursive call
     * and set back to true when fetchWSToken returns normally.
     */
    private boolean mWSTokenRetry = true;
    /**
     * Allows one re-fetch in fetchWSToken after a 412 time-stamp reply, once the server time has
     * been stored.
     */
    private boolean mWSTokenRetryTimestamp = true;
    /**
     * Counts token refreshes in a row across GET, POST and file-POST retries. Only a 200 or the
     * reset observer sets it back to 0. A resend keeps its retry flag only while the count is at
     * most 2.
     */
    private int wstokenRetryCount = 0;
	private static final long SUSPEND_RETRY_TIME = 30000L;

	/**
	 * Back-off deadline in epoch milliseconds, shared by every instance. While the clock is before
	 * it, executeRequest makes a single attempt even when the caller asks for retries. Any
	 * successful request sets it back to 0.
	 */
	private static long sRetryAfter;
    /**
     * Observer given to every cookie reset transaction made by newResetTransaction. A change
     * reported with null data clears the retry count and re-arms both fetchWSToken retry flags, so
     * a fresh login starts with its full set of retries.
     */
    private Transaction mResetCookiesObserver = new Transaction() {
        @Override
        protected void handleChange(Object data) {
            if (data == null) {
                wstokenRetryCount = 0;
                mWSTokenRetry = true;
                mWSTokenRetryTimestamp = true;
            }
        }
    };
    
    /** Developer: used for testing responses to random network failures. */
    private boolean randomNetworkError = false;
    private int mSiteOverloadRetries = 0;
    private static final long MIN_TRY_TIME = 5000L;
    private static final long MAX_TRY_TIME = 20000L;
    private static final int MIN_TRY_DELAY = 1000;
    private static final int MIN_TRIES = 3;
    /**
     * Static like sRetryAfter and infoResponse, so these are shared by all instances.
     */
    // counter used to name the files written by debug()
    private static int count = 0;
    /**
     * Device and partner info from getInfoResponse, cached for the process. It is read and written
     * only while holding the WebServices class lock, and resetMobileIdInfo sets it back to null.
     */
    private static InfoResponse infoResponse;

    /**
     * Setup the connection to the Brivero web services.
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public WebServicesImpl() throws Exception {
        // init must run first, because it sets clientId, protocol, secureProtocol and format,
        // which expandUrl reads in every request built afterwards.
        init();
        
        cookieJarFile = null;
        cookieJar = null;
        stationName = "Brivero Radio";
        stationId = "";
        wscache = new WebServicesCache();
        // Only loads the saved token from settings into mWSToken; no network call is made here.
        getWSToken();
        // The default jar file lives in the temp dir. setCookieJarFile loads it and adds the
        // device "B" cookie, and HttpConnection is pointed at the same file so both share one set
        // of cookies.
        String defaultCookieJarFile = PathUtils.add(Global.getTempDir(), "defaultCookieJar.txt");
        setCookieJarFile(defaultCookieJarFile);
        HttpConnection.setCookieJar(defaultCookieJarFile);

        // Get the accountId that we're using now.
        PlatformSettings settings = new PlatformSettings();
        String accountId = AppUtils.getAccountId();
        // Saved settings win. The values assigned above are only the fallbacks when nothing was
        // saved, so with no saved settings the name is "Brivero Radio" and the station id is
        // empty.
        stationName = settings.getString("stationName", stationName);
        // Saved settings win over the defaults assigned above.
        stationId = settings.getString("stationUri", stationId);
        if (LOGGING_INFO) {
            log.info("recovery: accountId   : " + accountId); 
            log.info("recovery: wstoken     : " + (mWSToken == null || mWSToken.length() == 0 ? "<none>" : "<set>"));
            log.info("recovery: stationName : " + stationName);
            log.info("recovery: stationId   : " + stationId);
        }
        
        // Override the timeout values with the saved preference.
        int timeout = settings.getInteger("slackerpreferencestimeout", 5000);
        // Worked example: with the default 5000 ms, the connect and loopback time-outs are 5000
        // ms, the data time-out is 15000 ms and the whole-request limit used by executeRequest is
        // 20000 ms. These are static fields, so every instance and every later request picks up
        // the new values.
        Constants.BRIVERO_WS_TIMEOUT_CONNECT_MSECS = timeout;
        Constants.BRIVERO_WS_TIMEOUT_DATA_MSECS = timeout * 3;
        Constants.BRIVERO_WS_TIMEOUT_LOOPBACK_MSECS = timeout;
        Constants.BRIVERO_WS_TIMEOUT_REQUEST = timeout * 4;

        // When the randomNetworkError property is true, the GET helper, both POST helpers and
        // fetchWSToken pass each status through randomNetworkError to simulate failures.
        randomNetworkError = StrUtils.parseBoolean(Global.getProperty("randomNetworkError"));

        // Builds the single SAX parser kept in the parser field. Every use of it goes through
        // parse, which locks this instance and resets the parser before each document. A
        // configuration or SAX failure is logged and rethrown, so construction fails.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            parser = factory.newSAXParser();
        }
        catch(ParserConfigurationException e) {
            if (LOGGING_ERROR) log.error("ctor: parser configuration exception: " + e.getMessage());
            throw e;
        }
        catch(SAXException e) {
            if (LOGGING_ERROR) log.error("ctor: sax exception: " + e.getMessage());
            throw e;
        }
    }

	/**
	 * Appends the carrier, the connection type (wifi or ota) and an optional partner flag to a URL
	 * that already has a query string, since every parameter starts with "&". Once per stream it
	 * also appends buffering statistics.
	 */
	private String addReportingParams(String url) {
		StringBuilder urlBuilder = new StringBuilder(url);
		urlBuilder.append("&carrier=");
		urlBuilder.append(StrUtils.safeUrlArg(PlatformApp.getCarrier()));
		urlBuilder.append("&conntype=");
		urlBuilder.append(PlatformApp.hasActiveWifiConnection() ? "wifi"
				: "ota");

		if (Session.FordSYNC) {
			urlBuilder.append("&partner=fordsync");
		}

		// include the buffering information only if the total start time
		// has been set.
		if (BeaconMgr.totalStartTime != -1) {

			// Add the count of buffering events
			urlBuilder.append("&ur=").append(Session.numBufferingEvents);

			// Add the total amount of time spent buffering
			urlBuilder.append("&urtime=").append(Session.timeSpentBuffering);

			// Worked example: with totalStartTime 1200, two buffering events and 3400 spent
			// buffering, the URL gains "&ur=2&urtime=3400&itt=1200". All three values are then set
			// to -1, so later URLs omit them until the player sets a new start time.
			urlBuilder.append("&itt=").append(BeaconMgr.totalStartTime);

			// now reset them to their default values for the next stream.
			BeaconMgr.totalStartTime = -1;
			Session.numBufferingEvents = -1;
			Session.timeSpentBuffering = -1;
		}

		return urlBuilder.toString();
	}

	// assume 'url' is a signed client request string and append the video ad
	// id to the signed portion, then sign again.
	private String addVideoAdParam(String url, long videoAdId) {
		// An ad id of 0 or less leaves the URL unchanged. Otherwise "&vad=<id>" is appended, and
		// everything after the last "?" is passed to AppUtils.signClientRequest, whose result
		// replaces that part. The ad id is therefore inside the signed portion.
		if ( videoAdId > 0 ) {
			StringBuffer buf = new StringBuffer(url);

			buf.append("&vad=");
			buf.append(videoAdId);
			
			String all = buf.toString();
			// If there is no "?", lastIndexOf gives -1, so the prefix is empty and the whole
			// string is re-signed.
			String preSig = all.substring(0,all.lastIndexOf("?")+1);
			String sigContent = all.substring(all.lastIndexOf("?")+1, all.length());
			String newSig = AppUtils.signClientRequest(sigContent);

			buf = new StringBuffer();
			buf.append(preSig);
			buf.append(newSig);
			
			url = buf.toString();
		}
		
		return url;
	}	
	
	/**
	 * Gives the connection back to HttpClient by closing the entity's content stream. Null
	 * responses and entities are ignored, and an IllegalStateException from content that was
	 * already consumed is swallowed.
	 */
	private void closeConnection(HttpResponse conn) {

		if (conn == null)
			return;

		HttpEntity ent = conn.getEntity();
		if (ent == null) {
			if (LOGGING_WARN)
				log.warn("connection: no entity available!");
			return;
		}

		try {
			InputStream stream = ent.getContent();
			if (stream != null)
				stream.close();
			else {
				if (LOGGING_WARN)
					log.warn("connection: no input stream available!");
			}

		} catch (IllegalStateException ex) {
			// content is no longer available, nothing to close
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one request through mProcessor, limited by BRIVERO_WS_TIMEOUT_REQUEST, and retries
	 * only connection-level failures: unknown host, connect time-out, and a processor time-out
	 * treated as a connect time-out. Any other exception is thrown at once. HTTP error statuses
	 * come back as normal responses for the caller to judge.
	 */
	private HttpResponse executeRequest(HttpClient client,
			HttpUriRequest request, boolean doRetry) throws HttpException,
			Exception {

		long start;
		long max;

		synchronized (mLock) {
			// The overall deadline, max, is fixed from this first clock reading at 20 seconds,
			// even if start is moved forward below.
			start = System.currentTimeMillis();

			// allow 20 seconds total until we stop trying...
			max = start + 20000;

			int retries = 0;
			int maxRetries = 1;

			// Retries are granted only when the caller asks and no back-off is running. start is
			// then moved 5 seconds ahead, so failures keep being retried until then even after
			// three tries.
			if (doRetry) {
				if (start >= sRetryAfter) {
					// keep retrying for at least 5 seconds...
					start = start + 5000;

					// use max retries...
					maxRetries = 3;
				}
			}

			while (true) {
				// Each attempt owns a one-second slot. After a failure the loop sleeps out the
				// rest of it, so attempts begin at most once a second.
				long try_max = System.currentTimeMillis() + 1000;

				Exception lastError;

				try {

					if (Configure.FakeSlowConnection) {
						if (LOGGING_DEBUG) {
							log.debug("fake: fake slow connection, sleeping 10 seconds.");
						}

						try {
							Thread.sleep(10000);
						} catch (InterruptedException ex) {
							throw new InterruptedIOException();
						}
					}

					HttpResponse result = mProcessor.process(new Request(client, request, null),
							Constants.BRIVERO_WS_TIMEOUT_REQUEST);
					// Any success ends a back-off that earlier failures started.
					sRetryAfter = 0;
					return result;
				} catch (UnknownHostException ex) {
					lastError = ex;
				} catch (ConnectTimeoutException ex) {
					lastError = ex;
				} catch (TimeoutException ex) {
					// assume the socket has read/write timeout that causes the
					// SingleItemProcessor to timeout the request.
					lastError = new ConnectTimeoutException();
				} catch (Exception ex) {
					if (LOGGING_WARN)
						log.warn("executeRequest: " + ex + ", retry: "
								+ retries + ", uri: " + request.getURI());
					throw ex;
				} catch (Error e) {
					throw e;
				} catch (Throwable t) {
					/*
					 * Throwable is for those throwables that are neither
					 * exceptions nor errors.
					 */
					throw new ConnectException();
				}

				if (LOGGING_WARN)
					log.warn("executeRequest: " + lastError + ", retry: "
							+ retries + ", uri: " + request.getURI());

				retries++;

				// at this point in the code, we have detected an exception in
				// making the above connection. now determine if we should
				// sleep for a bit and try again.
				long now = System.currentTimeMillis();

				// Worked example with retries granted and instant failures starting at t=0: start
				// becomes 5000, attempts near 0, 1000, 2000, 3000 and 4000 carry on because now <
				// start, and the one failing near 5000 gives up with retries = 6. Without retries,
				// maxRetries is 1 and start is the first attempt, so the first failure gives up.
				// Slow failures stop once now or try_max reaches the 20-second deadline.
				if (((now >= start) && (retries >= maxRetries))
						|| ((now >= max) || (try_max >= max))) {
					if (LOGGING_WARN)
						log.warn("executeRequest: unable to make connection, max retries expired.");

					// Only a give-up after several attempts, or one while a back-off is already
					// running, starts or extends the 30-second back-off. A single failed attempt
					// without a running back-off does not.
					if ((retries > 1) || (sRetryAfter > 0)) {
						// let's not retry for 30 seconds
						sRetryAfter = System.currentTimeMillis() + 30000;
					}

					
                    String method = (request instanceof HttpGet) ? 
                            "HTTP-GET":"HTTP-POST";

                    // Reports a network-error beacon that names GET or POST, with the fixed detail
                    // text "UnknownHostException" and the number of attempts made after the first.
                    beacon_network_error(method, 
                                         "UnknownHostException", 
                                         String.valueOf(retries-1));
					
					throw lastError;
				}

				// sleep for the remainder of this second if retry is needed.
				long wait = try_max - now;
				if (wait > 0) {
					try {
						Thread.sleep(wait);
					} catch (InterruptedException ex) {
						if (LOGGING_WARN)
							log.warn("executeRequest: throwing InterruptedIOException");
						throw new InterruptedIOException();
					}

					// try!
				}
			}
		}
	}
	
    /**
     * Fills %ALTCLIENTBEHAVIOR% from the BRIVERO_ALT_CLIENT_BEHAVIOR constant, without URL
     * encoding. The art URL builders call it last, after expandUrlStatic and expandVar.
     */
    private static String expandAltClientBehavior(String url) {
        url = new String(url);
        url = url.replace("%ALTCLIENTBEHAVIOR%", Constants.BRIVERO_ALT_CLIENT_BEHAVIOR.get());
        return url;
    }
    
    private static String expandUrl(String url, String optionalClientId,
            String protocol, String secure_protocol, String optionalFileFormat)
            throws HttpException {

        url = new String(url);

		String accountId = AppUtils.getAccountId();

		// A template that needs the account id is refused with status 400 before anything is sent
		// when the id is null, empty or "0". Templates without %ACCOUNTID% are built even when no
		// one is logged in.
		if (url.contains("%ACCOUNTID%")) {

			if ((accountId == null) || (accountId.compareToIgnoreCase("0") == 0)
					|| (accountId.length() == 0)) {

				if (LOGGING_ERROR) {
					log.error("====================");
					log.error("INVALID ACCOUNT ID: accountId: " + accountId
							+ ", url: " + url);
					log.error("====================");
				}

				throw new HttpException(null,
						HttpURLConnection.HTTP_BAD_REQUEST, url,
						"Invalid URL Argument");
			}
		}

		// fall back to the stored client id if none was passed, and to a
		// fixed placeholder if that is empty too.

		String client_id;

		// The client id falls back from the argument, to AppUtils.getClientID, to the fixed
		// "unknown_android_client_id". Each empty step is logged as an error.
		if ((optionalClientId == null) || (optionalClientId.length() == 0)) {
			if (LOGGING_ERROR)
				log.error("client id is empty!");

			client_id = AppUtils.getClientID();
			if (LOGGING_INFO) {
				log.info("client id reset to: " + client_id);
			}
			if ((client_id == null) || (client_id.length() == 0)) {
				if (LOGGING_ERROR)
					log.error("client id is STILL empty!");
				client_id = "unknown_android_client_id";
			}
		} else {
			client_id = optionalClientId;
		}

		String accountIdSafe = StrUtils.safeStr(accountId);

		// String.replace swaps every occurrence of each placeholder, and these values are inserted
		// without URL encoding.
		url = url.replace("%PLAYER_DOMAIN%",
				WebServices.Domains.getPlayerDomain());
		url = url.replace("%HARDWARE_DOMAIN%",
				WebServices.Domains.getHardwareDomain());
		url = url.replace("%SIDELOAD_DOMAIN%",
				WebServices.Domains.getSideloadDomain());
		url = url.replace("%STORE_DOMAIN%", WebServices.Domains.getStoreDomain());

		url = url.replace("%PROTOCOL%", protocol);
		url = url.replace("%SECURE_PROTOCOL%", secure_protocol);
		url = url.replace("%ACCOUNTID%", accountIdSafe);
		url = url.replace("%CLIENTID%", client_id);
		url = url.replace("%SITEID%", AppUtils.getSite());

		// Territory comes from the session's user location and defaults to "US" when it is empty.
		String territory = StrUtils.safeStr(Session.userLocation);
		if (StrUtils.safeEmpty(territory))
			territory = "US";
		url = url.replace("%TERRITORY%", territory);

		String format = optionalFileFormat;

		// A format argument wins; an empty one falls back to AppUtils.getAudioFormat. Templates
		// without %FORMAT% are not affected.
		if (StrUtils.safeEmpty(optionalFileFormat)) {
			format = AppUtils.getAudioFormat();
		}
		url = url.replace("%FORMAT%", format);

		return url;
	}

	/**
	 * Variant for static helpers that have no instance. It uses the CLIENTID property or the
	 * stored client id, bare "http" and "https", and the Format property, so it ignores any format
	 * set on an instance with setAudioFormat.
	 */
	private static String expandUrlStatic(String url) throws HttpException {

		return expandUrl(url, Global.getProperty("CLIENTID",
				AppUtils.getClientID()), "http", "https", Global.getProperty(
				"Format", ""));
	}

	/**
	 * Replaces every occurrence of macro with the value encoded by StrUtils.safeUrlArg. Use it for
	 * free text such as search terms and credentials. Ids containing slashes go through the
	 * overload with isUrlEncoded false so the slashes stay.
	 */
	private static String expandVar(String url, String macro, String val) {
		url = new String(url);

		// Bad arguments are only logged here. A null macro still reaches String.replace, which
		// throws NullPointerException.
		if ((macro == null) || (val == null)) {
			if (LOGGING_DEBUG)
				log.debug("expandVar: url: " + url + ", var: " + macro
						+ ", val: " + val);
			if (LOGGING_ERROR)
				log.error("invalid data passed to expandVar.");
		}

		String var = macro;
		val = StrUtils.safeUrlArg(val);

		url = url.replace(var, val);
		return url;
	}

	/**
	 * With isUrlEncoded false the value goes in as it is. Callers use this for station, playlist
	 * and entity ids such as "stations/<account>/<core id>", whose slashes must remain path
	 * separators, and for comma lists such as "album,song".
	 */
	private static String expandVar(String url, String macro, String val,
			boolean isUrlEncoded) {
		url = new String(url);

		if ((macro == null) || (val == null)) {
			if (LOGGING_DEBUG)
				log.debug("expandVar: url: " + url + ", var: " + macro
						+ ", val: " + val);
			if (LOGGING_ERROR)
				log.error("invalid data passed to expandVar.");
		}

		String var = macro;
		if (isUrlEncoded)
			val = StrUtils.safeUrlArg(val);

		url = url.replace(var, val);
		return url;
	}

	/**
	 * Inserts the value without encoding. getPlaylistArtUrl uses it for the part of a playlist id
	 * after its first slash.
	 */
	private static String expandVarUnsafe(String url, String macro, String val) {
		url = new String(url);

		if ((macro == null) || (val == null)) {
			if (LOGGING_DEBUG)
				log.debug("expandVar: url: " + url + ", var: " + macro
						+ ", val: " + val);
			if (LOGGING_ERROR)
				log.error("invalid data passed to expandVar.");
		}

		String var = macro;

		url = url.replace(var, val);
		return url;
	}

	/**
	 * Reads the "A" cookie that saveCookies stored from a login reply, decodes it with B64.decode
	 * and stores the result as the account id. Login methods call it before fetchWSToken so the
	 * token request and later %ACCOUNTID% templates use the new account.
	 */
	private void extractAndWriteAccountId() {
		String browserCookieIdAfter = getCookieValue("A");
		if (LOGGING_DEBUG)
			log.debug("login: 'A' cookie after login: " + browserCookieIdAfter);

		String accountId = B64.decode(browserCookieIdAfter, true);
		if (LOGGING_DEBUG)
			log.debug("login: account id: " + accountId);

		AppUtils.setAccountId(accountId);
	}

	/**
	 * Copies one track entry of a next or tune reply, keyed by the reply's attribute names, into
	 * track. Missing numeric keys become 0 and missing flags false through the safeParse helpers.
	 * The impression list is replaced rather than merged, so a reused Track keeps no links from
	 * its previous fill.
	 */
	private void fillTrack(Track track, Map<String, String> trackInfo,
			List<String> impressionLinks, int skips, boolean skip) {
		if (trackInfo.containsKey("format")) {
			if (LOGGING_INFO)
				log.info("%%% track format: " + trackInfo.get("format"));
		}

		track.url = trackInfo.get("url");
		track.songLink = trackInfo.get("songlink");
		track.setArtFile(trackInfo.get("image"));
		track.getImpUrls().clear();
		track.getImpUrls().addAll(impressionLinks);
		track.clickUrl = trackInfo.get("clickUrl");
		track.clickTrackUrl = trackInfo.get("clickTrackUrl");
		track.setName(trackInfo.get("title"));
		track.setArtistName(trackInfo.get("artist"));
		track.upnext = trackInfo.get("upnext");

		track.upnextAlbumId = StrUtils.safeParseInt(trackInfo,
				"upnextAlbumId", 0);

		track.setAlbumName(trackInfo.get("album"));
		track.setAlbumId(StrUtils.safeParseInt(trackInfo, "albumid", 0));
		track.setArtistId(StrUtils
				.safeParseInt(trackInfo, "artistid", 0));

		track.setIntId(StrUtils.safeParseInt(trackInfo, "tid", 0));
		track.songId = StrUtils.safeParseInt(trackInfo, "songid", 0);
		track.perfId = StrUtils.safeParseInt(trackInfo, "pid", 0);
		track.fileId = StrUtils.safeParseInt(trackInfo, "fid", 0);
		track.copyright = trackInfo.get("copyright");
		track.rating = StrUtils.safeParseInt(trackInfo, "trate", 0);
		track.artistRating = StrUtils
				.safeParseInt(trackInfo, "arate", 0);
		track.type = trackInfo.get("type");
		track.songtype = trackInfo.get("songtype");
		track.format = trackInfo.get("format");
		track.skips = skips;
		track.skip = skip;
		track.lengthSecs = StrUtils.safeParseInt(trackInfo, "tlen", 0);
		track.setOnDemandLicensed(StrUtils.safeParseInt(trackInfo,
				"olicensed", 0));
		track.setCanRateTrack(StrUtils.safeParseBoolean(trackInfo,
				"cantrackrate", false));
		track.setCanRateArtist(StrUtils.safeParseBoolean(trackInfo,
				"canartistrate", false));
	}

	/**
	 * Builds an album image URL for one size. Example: album 4127 at size 383 with a null token
	 * uses host digit 7, the weekly default token, path id 4127 and "383.jpg", then the
	 * alt-client-behavior segment. An HttpException from expandUrlStatic makes it return null.
	 */
	static String getAlbumArtUrl(int albumId, int imageRes, String a1cache) {
		try {
			String res = expandUrlStatic("%PROTOCOL%://i-%LASTDIGIT%.imagehost.example/e1/isv1/album/%CACHETOKEN%/%ALBUMID%/%ALTCLIENTBEHAVIOR%/1,0/%IMAGERES%.jpg");
			res = expandVar(res, "%LASTDIGIT%",
					String.valueOf(albumId % 10));
			String cacheToken = a1cache;
			if (cacheToken == null)
				cacheToken = getDefaultCacheToken();
			res = expandVar(res, "%CACHETOKEN%", cacheToken);
			res = expandVar(res, "%ALBUMID%", String.valueOf(albumId));
			res = expandVar(res, "%IMAGERES%", String.valueOf(imageRes));
			res = expandAltClientBehavior(res);
			return res;
		} catch (HttpException ex) {
			log.warn("getAlbumArtUrl threw " + ex);
			return null;
		}
	}	
	
	/**
	 * Same scheme as getAlbumArtUrl, for artists: the host digit is artistId % 10, and a null
	 * token means getDefaultCacheToken.
	 */
	static String getArtistArtUrl(int artistId, int imageRes, String a1cache) {
		try {
			String url = expandUrlStatic("%PROTOCOL%://i-%LASTDIGIT%.imagehost.example/e1/isv1/artist/%CACHETOKEN%/%ARTISTID%/%ALTCLIENTBEHAVIOR%/1,0/%IMAGERES%.jpg");
			url = WebServicesImpl.expandVar(url, "%LASTDIGIT%",
					String.valueOf(artistId % 10));
			String cacheToken = a1cache;
			if (cacheToken == null)
				cacheToken = getDefaultCacheToken();
			url = WebServicesImpl.expandVar(url, "%CACHETOKEN%", cacheToken);
			url = WebServicesImpl.expandVar(url, "%ARTISTID%",
					String.valueOf(artistId));
			url = WebServicesImpl.expandVar(url, "%IMAGERES%",
					Integer.toString(imageRes));
			url = expandAltClientBehavior(url);
			return url;
		} catch (HttpException ex) {
			log.warn("getArtistArtUrl threw " + ex);
			return null;
		}
	}
	
	/**
	 * Uses image size 383, the same size the station art and news art calls in this class request.
	 */
	static String getArtistArtUrl(int artistId, String a1cache) {
		return getArtistArtUrl(artistId, 383, a1cache);
	}	

	/**
	 * Returns the value of the first Content-Type header, matched ignoring case, or "" when there
	 * is none. parse uses it to classify a reply that failed to parse.
	 */
	private String getContentType(HttpResponse conn) {
		Header[] all_headers = conn.getAllHeaders();
		Iterator<Header> eachHeader = Arrays.asList(all_headers).iterator();
		while (eachHeader.hasNext()) {
			Header cur = eachHeader.next();
			if (cur.getName().compareToIgnoreCase("Content-Type") == 0)
				return StrUtils.safeStr(cur.getValue());
		}
		return "";
	}

	/**
	 * Looks a cookie up by name while holding the jar lock. Returns null when the jar has no
	 * cookie of that name.
	 */
	private String getCookieValue(String name) {
		CookieJar.Cookie c = null;
		synchronized (cookieJar) {
			c = cookieJar.get(name);
			if (c == null)
				return null;

			return c.getValue();
		}
	}

	/**
	 * The token changes once a week. It is "v", then the year, then the week of the year without
	 * padding, taken from the device calendar. Default-token images are therefore requested under
	 * a new URL each week.
	 */
	private static String getDefaultCacheToken() {
		Calendar c = Calendar.getInstance();
		int wk = c.get(Calendar.WEEK_OF_YEAR);
		int year = c.get(Calendar.YEAR);
		String cacheToken = "v" + String.valueOf(year) + String.valueOf(wk);
		return cacheToken;
	}

	/**
	 * Turns a server-relative image path into a full URL. The host digit is the last character of
	 * the id passed in, so "stations/77/1234567" uses host 7; station and playlist ids are passed
	 * as well as account ids. A random number is appended as the query so each call yields a new
	 * URL.
	 */
	private String getImageFileOnServer(String accountId, String filename) {
		final boolean doCacheBust = true;

		// the last digit of the account id selects the image server
		String accountIdDigit = accountId.substring(accountId.length() - 1);

		assert !StrUtils.safeEmpty(accountIdDigit);

		assert accountIdDigit.length() == 1;

		String imageUrl = null;

		imageUrl = "http://i-" + accountIdDigit + ".imagehost.example/e1/" + filename;
		if (doCacheBust) {
			Random r = new Random(System.currentTimeMillis());
			int randInt = r.nextInt();
			randInt = Math.abs(randInt);
			imageUrl += "?" + randInt;
		}

		if (LOGGING_DEBUG)
			log.debug("saveImageFileOnServer: server image url: " + imageUrl
					+ ", message: " + filename);

		return imageUrl;
	}

	/**
	 * Reads the shared infoResponse under the class lock without fetching. It is null until
	 * getMobileIdInfo(true) has run.
	 */
	private static InfoResponse getMobileIdInfo() {
		synchronized (WebServices.class) {
			return infoResponse;
		}
	}

	/**
	 * Serializes a news or sports station's categories for the news endpoints. Categories are
	 * ranked 1, 2, 3 and so on in list order, while each subcategory carries its own rank as
	 * srank. Example: two categories, the second with one subcategory, give rank '1', then rank
	 * '2' wrapping one SubCat. Keys and names are XML-escaped; ids and ranks are numbers.
	 */
	private String getNewsStationAsXml(Station station) {
		AppUtils.assertTrue(AppUtils.isNewsStation(station));
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buffer.append("<CustomNewsStation type='");
		buffer.append(XmlUtils.escapeXml(station.type));
		buffer.append("'>");

		int rank = 1;
		for (NewsCategory cats : station.getNewsCategories()) {
			buffer.append("<Category ");
			buffer.append("id='");
			buffer.append(cats.id);
			buffer.append("' ");

			buffer.append("key='");
			buffer.append(XmlUtils.escapeXml(cats.key));
			buffer.append("' ");

			buffer.append("name='");
			buffer.append(XmlUtils.escapeXml(cats.name));
			buffer.append("' ");

			buffer.append("rank='");
			buffer.append(rank);
			buffer.append("' ");

			// A category with no subcategories is written as a self-closing element.
			if ((cats.subcategories == null) || (cats.subcategories.size() <= 0)) {
				buffer.append("/>");
			} else {
				buffer.append(">");

				for (NewsCategory subCat : cats.subcategories) {
					buffer.append("<SubCat ");
					buffer.append("id='");
					buffer.append(subCat.id);
					buffer.append("' ");

					buffer.append("key='");
					buffer.append(XmlUtils.escapeXml(subCat.key));
					buffer.append("' ");

					buffer.append("name='");
					buffer.append(XmlUtils.escapeXml(subCat.name));
					buffer.append("' ");

					buffer.append("srank='");
					buffer.append(subCat.rank);
					buffer.append("'/>");
				}

				buffer.append("</Category>");
			}

			rank++;
		}

		buffer.append("</CustomNewsStation>");
		return buffer.toString();
	}

		/**
		 * Builds the on-demand media URL for the track to play and, optionally, the next one for
		 * prefetch. The primary id is the first positive one among track id (tid), song id
		 * (songid) and performance id (pid); the next track gives the same kinds with a "2"
		 * suffix. A negative lastTrackId selects the start-of-play templates, otherwise the
		 * continuation ones carry last, fid, end, len and elapsed.
		 */
		private String getOnDemandWebServiceUrl(Track mediaTrack, Track nextMediaTrack, int lastTrackId, int lastMarker,
			                                String endOfStationReason, int elapsedSeconds, int nwtSeconds,
			                                String format) throws HttpException, Exception {
		final String urlTemplate0 = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/getodmedia?%TYPE%=%ID%&format=%FORMAT%&format=%FORMAT%&last=%LASTTRACKID%&fid=%LASTFILEID%&end=%ENDTRACK%&len=%LENSECS%&elapsed=%ELAPSEDSECS%&client=%CLIENTID%&site=%SITEID%";
		final String urlTemplate1 = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/getodmedia?%TYPE%=%ID%&%TYPE2%=%ID2%&format=%FORMAT%&last=%LASTTRACKID%&fid=%LASTFILEID%&end=%ENDTRACK%&len=%LENSECS%&elapsed=%ELAPSEDSECS%&client=%CLIENTID%&site=%SITEID%";
		final String urlTemplate2 = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/getodmedia?%TYPE%=%ID%&%TYPE2%=%ID2%&format=%FORMAT%&last=-1&fid=-1&end=start&len=0&elapsed=0&client=%CLIENTID%&site=%SITEID%";
		final String urlTemplate3 = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/getodmedia?%TYPE%=%ID%&format=%FORMAT%&last=-1&fid=-1&end=start&len=0&elapsed=0&client=%CLIENTID%&site=%SITEID%";
		final String urlTemplateNoMusic = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/getodmedia?%TYPE%=%ID%&%TYPE2%=%ID2%&format=%FORMAT%&site=%SITEID%";

		final String VAR_TYPE = "%TYPE%";
		final String VAR_ID   = "%ID%";
		final String VAR_TYPE2 = "%TYPE2%";
		final String VAR_ID2   = "%ID2%";
		final String VAR_FORMAT = "%FORMAT%";
		final String VAR_ELAPSEDSECS = "%ELAPSEDSECS%";
		final String VAR_ENDTRACK = "%ENDTRACK%";
		final String VAR_LASTFILEID = "%LASTFILEID%";
		final String VAR_LASTTRACKID = "%LASTTRACKID%";
		final String VAR_LENSECS = "%LENSECS%";

		boolean bGotMusicIds  = false;
		boolean bGotMusicIds2 = false;
		String  musicType     = "";
		String  musicId       = "";
		String  musicType2    = "";
		String  musicId2      = "";

		String  urlTemplate = "";

		//
		// Determine the OD music media info
		//

        if (mediaTrack != null)
        {
        	if (mediaTrack.getIntId() > 0)
        	{
	        	bGotMusicIds = true;
	        	musicType    = "tid";
	        	musicId      = Integer.toString(mediaTrack.getIntId());
        	}
        	else if (mediaTrack.songId > 0)
        	{
	        	bGotMusicIds = true;
	        	musicType    = "songid";
	        	musicId      = Integer.toString(mediaTrack.songId);
        	}
        	else if (mediaTrack.perfId > 0)
        	{
	        	bGotMusicIds = true;
	        	musicType    = "pid";
	        	musicId      = Integer.toString(mediaTrack.perfId);
        	}
        	else
        	{
        		// A primary track that has none of the three ids fails with status 555 before any
        		// request is made.
        		throw new HttpException(null, 555, urlTemplate0, "no valid music id found!");
        	}

        }

        // Secondary track id (if any). Without a primary id it also fills in the primary type/id.

		if (nextMediaTrack != null)
        {
			if (nextMediaTrack.getIntId() > 0)
			{
				musicType2   = "tid2";
				musicId2     = Integer.toString(nextMediaTrack.getIntId());
				// With no primary track, the next track's id also becomes the primary id, but
				// bGotMusicIds stays false, so the no-music template is chosen below.
				if (!bGotMusicIds)
				{
					musicType = "tid";
					musicId   = musicId2;
				}
				bGotMusicIds2 = true;
			}
			else if (nextMediaTrack.songId > 0)
			{
				musicType2   = "songid2";
				musicId2     = Integer.toString(nextMediaTrack.songId);
				if (!bGotMusicIds)
				{
					musicType = "songid";
					musicId   = musicId2;
				}
				bGotMusicIds2 = true;
			}
			else if (nextMediaTrack.perfId > 0)
			{
				musicType2   = "pid2";
				musicId2     = Integer.toString(nextMediaTrack.perfId);
				if (!bGotMusicIds)
				{
					musicType = "pid";
					musicId   = musicId2;
				}
				bGotMusicIds2 = true;
			}
        }

        //
        // Choose URL template based on whether or not we have a primary track and good previous info
        //

		if (!bGotMusicIds)
		{
			// Worked example: no current track and a next track with track id 42 give musicType
			// "tid", musicId "42", musicType2 "tid2" and musicId2 "42". With this template the URL
			// becomes "getodmedia?tid=42&tid2=42&format=…&site=…", and the later last/fid/end
			// expansions change nothing because those placeholders are absent.
			urlTemplate = urlTemplateNoMusic;
		}
		else if (lastTrackId < 0)
		{
			// Play it from the top.
			if (bGotMusicIds2)
			{
				urlTemplate = urlTemplate2;
			}
			else
			{
				urlTemplate = urlTemplate3;
			}

		}
		else
		{
			// Continuation
			if (bGotMusicIds2)
			{
				urlTemplate = urlTemplate1;
			}
			else
			{
				urlTemplate = urlTemplate0;
			}
		}

		//
		// Build the URL
		//

		// Now resolve the url vars

		String urlBuldy = urlTemplate;

		// An explicit format is written before expandUrl runs, so the default format cannot
		// replace it.
		if (!StrUtils.safeEmpty(format))
		{
			urlBuldy = expandVar(urlBuldy, VAR_FORMAT, format);
		}

		// First expand the global vars
		urlBuldy = expandUrl(urlBuldy);

		urlBuldy = expandVar(urlBuldy, VAR_TYPE, musicType);
		urlBuldy = expandVar(urlBuldy, VAR_ID, musicId);

        if (bGotMusicIds2 && !StrUtils.safeEmpty(musicType2) && !StrUtils.safeEmpty(musicId2))
        {
    		urlBuldy = expandVar(urlBuldy, VAR_TYPE2, musicType2);
    		urlBuldy = expandVar(urlBuldy, VAR_ID2, musicId2);
    	}

		// Fill in all these
		urlBuldy = expandVar(urlBuldy, VAR_ELAPSEDSECS, Integer.toString(elapsedSeconds));
		urlBuldy = expandVar(urlBuldy, VAR_ENDTRACK, endOfStationReason);
		urlBuldy = expandVar(urlBuldy, VAR_LASTFILEID, Integer.toString(lastMarker));
		urlBuldy = expandVar(urlBuldy, VAR_LASTTRACKID, Integer.toString(lastTrackId));
		urlBuldy = expandVar(urlBuldy, VAR_LENSECS, Integer.toString(nwtSeconds));

		// Reporting parameters are added to every variant; each template already has a query
		// string for them to extend.
		urlBuldy = addReportingParams(urlBuldy);
		return  urlBuldy;

	}

    // Pass sCacheToken as null to use the default cache token.
    static String getPlaylistArtUrl(String sExtId, int resourceIndex, String sCacheToken)
	{
		// Builds a playlist image URL. The host digit is the last character of sExtId, and the
		// playlist path is everything after its first slash, inserted unencoded so inner slashes
		// stay. Example: "playlists/55/123" gives host 3 and path "55/123".
		final String TEMPLATE_URL_PLAYLIST_ART_IMAGE = "%PROTOCOL%://i-%LASTDIGIT%.slkimg.com/e1/isv1/playlist/%CACHETOKEN%/%PLAYLISTID%/%ALTCLIENTBEHAVIOR%/1,0/%IMAGERES%.jpg";
		final String VAR_LASTDIGIT  = "%LASTDIGIT%";
		final String VAR_CACHETOKEN = "%CACHETOKEN%";
		final String VAR_PLAYLISTID = "%PLAYLISTID%";
		final String VAR_IMAGERES   = "%IMAGERES%";

		String sImageUrl = null;

		try
		{
			String sImageUrlBldy = expandUrlStatic(TEMPLATE_URL_PLAYLIST_ART_IMAGE); // preprocess fixed string

			// An empty id makes substring throw StringIndexOutOfBoundsException, which is not
			// caught here.
			String sLastDigit = sExtId.substring(sExtId.length()-1); // last char of playlist id

			sImageUrlBldy = expandVar(sImageUrlBldy, VAR_LASTDIGIT, sLastDigit);

			// Expand the cache token.  If cache token not given, get the default.
			String sCacheTokenOIC;
			if (sCacheToken != null)
			{
				sCacheTokenOIC = sCacheToken;
			}
			else
			{
				sCacheTokenOIC = getDefaultCacheToken();
			}

			sImageUrlBldy = expandVar(sImageUrlBldy, VAR_CACHETOKEN, sCacheTokenOIC);
			sImageUrlBldy = expandVarUnsafe(sImageUrlBldy, VAR_PLAYLISTID, sExtId.substring(sExtId.indexOf("/")+1));
			sImageUrlBldy = expandVar(sImageUrlBldy, VAR_IMAGERES, Integer.toString(resourceIndex));
			sImageUrlBldy = expandAltClientBehavior(sImageUrlBldy);

			sImageUrl = sImageUrlBldy;
		}
		catch (HttpException ex)
		{
			log.warn("getPlaylistArtUrl threw " + ex);
			sImageUrl = null;
		}

		return sImageUrl;
	}


    /**
     * Serializes a playlist for a save. Unchecked tracks are left out, and each song element
     * carries only the nonzero ids among song id, pid and tid. lmtime is the current GMT time and
     * the image attribute is empty when no URL is given. Name and description are XML-escaped; the
     * image URL is written as given.
     */
    private String getPlaylistXml(Playlist playlist, String sImageUrl)
    {
    	StringBuffer strbldData = new StringBuffer();

    	strbldData.append("<Playlist playlistid=\"");
        strbldData.append(playlist.getId());
        strbldData.append("\" name=\"");
        strbldData.append(com.brivero.utils.XmlUtils.escapeXml(playlist.getName()));
        strbldData.append("\" image=\"");
        strbldData.append(StrUtils.safeStr(sImageUrl, "")); // If null want empty string
        strbldData.append("\" lmtime=\"");
        strbldData.append(TimeUtils.english_gmt());
        strbldData.append("\">");
        strbldData.append("<description>");
        strbldData.append(com.brivero.utils.XmlUtils.escapeXml(playlist.getDescription()));
        strbldData.append("</description>");
        strbldData.append("<songs>");
        // The double cast views the track list as List<Track>; an element that is not a Track
        // throws ClassCastException when the loop reads it.
        for (Track song: (List<Track>) (List) playlist.getTracks())
        {
        	if (!song.isUnchecked())
        	{
	        	strbldData.append("<song");
	        	if (song.songId != 0)
	        	{
	        		strbldData.append(" id=\"");
	        		strbldData.append(song.songId);
	        		strbldData.append("\"");
	        	}

	        	if (song.perfId != 0)
	        	{
	        		strbldData.append(" pid=\"");
	        		strbldData.append(song.perfId);
	        		strbldData.append("\"");
	        	}

	        	if (song.getIntId() != 0)
	        	{
	        		strbldData.append(" tid=\"");
	        		strbldData.append(song.getIntId());
	        		strbldData.append("\"");
	        	}

	        	strbldData.append(" />");
        	}
        }
        strbldData.append("</songs>");
        strbldData.append("</Playlist>");
        return strbldData.toString();
    }

	/**
	 * Fallback settings that getSimpleSettings returns when the settings request fails. changed is
	 * true, every optional feature is off, the version fields are empty, and the upgrade URL keeps
	 * its $…$ markers unexpanded.
	 */
	private SimpleSettings getSettingsDefault() {
		SimpleSettings settings = new SimpleSettings();

		settings.changed = true;

		settings.lmtime = "Mon, 10 Oct 2011 19:49:35 GMT";

		settings.ringtoneAvailable = false;
		settings.ringtoneUrl = null;
		settings.downloadAvailable = false;
		settings.downloadUrl = null;
		settings.dataLookupUrl = null;
		settings.anonymousLoginAvailable = false;

		settings.ayslBasic = 4;
		settings.ayslPlus = 8;
		settings.ayslPremium = 8;

		settings.mediaHubAvailable = false;
		settings.mediaHubUrl = null;

		settings.urlLatest = "";
		settings.urlMandatory = "";
		settings.versionLatest = "";
		settings.versionMandatory = "";

		settings.provisionMethod = "brivero";
		settings.upgradeUrl = "https://$storedomain$/store/MobileLanding.do?username=$username$&partner=$partnername$&ws=$wstoken$";


        settings.mHelpVideoUrl = "http://www.brivero.com/AndroidVideo";
        settings.mHelpStationProgId = 2755;


		return settings;
	}

	/**
	 * Builds the device profile sent with the settings request. Most values are XML-escaped one by
	 * one; the OS name and version come from the already escaped platform string.
	 */
	private	String getSettingsPostXml()
	{
		// Use platform string to find os and version
		String sVal = XmlUtils.escapeXml(PlatformApp.getPlatform());
		// The platform string is split at its first dash: "android-4.4" gives os "android" and
		// osver "4.4". A string with no dash makes substring throw.
		int nFirstDash = sVal.indexOf('-');
		String sOs = sVal.substring(0, nFirstDash);
		String sOsVer = sVal.substring(nFirstDash+1);

	    	StringBuffer strbldPostData = new StringBuffer();

        strbldPostData.append("<Request>");
        strbldPostData.append("<deviceprofile>");

		sVal = XmlUtils.escapeXml(PlatformApp.getCarrier());
        strbldPostData.append("<carrier>" + sVal + "</carrier>");

		sVal = XmlUtils.escapeXml(AppUtils.getOriginalDistributorId());
        strbldPostData.append("<did>" + sVal +"</did>");

		sVal = XmlUtils.escapeXml(this.clientId);
        strbldPostData.append("<clientstr>" + sVal + "</clientstr>");

		sVal = XmlUtils.escapeXml(PlatformApp.getAppType());
        strbldPostData.append("<apptype>" + sVal+ "</apptype>");

		sVal = XmlUtils.escapeXml(PlatformApp.getAppVersionName());
        strbldPostData.append("<appver>" + sVal + "</appver>");

        strbldPostData.append("<os>" + sOs + "</os>");
        strbldPostData.append("<osver>" + sOsVer + "</osver>");

		sVal = XmlUtils.escapeXml(PlatformApp.getDeviceType());
        strbldPostData.append("<devicetype>" + sVal + "</devicetype>");

		sVal = XmlUtils.escapeXml(PlatformApp.getDeviceManufacturer());
        strbldPostData.append("<manufacturer>" + sVal + "</manufacturer>");

		sVal = XmlUtils.escapeXml(PlatformApp.getDeviceModel());
        strbldPostData.append("<model>" + sVal + "</model>");

		sVal = XmlUtils.escapeXml(PlatformApp.getDeviceID());
        strbldPostData.append("<deviceid>" + sVal + "</deviceid>");

		sVal = XmlUtils.escapeXml(AppUtils.getAccountId());
        strbldPostData.append("<accountid>" + sVal + "</accountid>");

        strbldPostData.append("</deviceprofile>");
        strbldPostData.append("</Request>");

        // Done

		return strbldPostData.toString();
	}

    /**
     * Wraps one slider change as the edit request body. The stationId argument is not written into
     * the XML, since the edit URL already names the station. Type and value are inserted
     * unescaped.
     */
    private String getSliderXml(String stationId, Station.Slider slider)
    {
      	StringBuffer strbldData = new StringBuffer();

        strbldData.append("<Station>");
        strbldData.append("<Sliders>");

	strbldData.append("<Slider");
	strbldData.append(" type='" + slider.type + "'");
	strbldData.append(" value='" + slider.value + "'");
	strbldData.append("/>");

        strbldData.append("</Sliders>");
        strbldData.append("</Station>");
        return strbldData.toString();
    }

    // Pass sCacheToken as null to use the default cache token (fixed art) or "v"+now (user art).
    static String getStationArtUrl(String sExtId, int resourceIndex, String sCacheToken)
	{
		// Builds a station image URL. Core stations, and any station when the account id is
		// missing or "0", use the fixed-art path with account 0; other stations use the user-art
		// path with the current account id. The host digit is the core id % 10.
		final String TEMPLATE_URL_STATION_FIXEDART_IMAGE    = "%PROTOCOL%://i-%LASTDIGIT%.slkimg.com/e1/isv1/station/%CACHETOKEN%/0/%COREID%/%ALTCLIENTBEHAVIOR%/1,0/%IMAGERES%.jpg";
		final String TEMPLATE_URL_STATION_USERART_IMAGE     = "%PROTOCOL%://i-%LASTDIGIT%.slkimg.com/e1/isv1/station/%CACHETOKEN%/%ACCOUNTID%/%COREID%/%ALTCLIENTBEHAVIOR%/1,0/%IMAGERES%.jpg";
		final String VAR_LASTDIGIT  = "%LASTDIGIT%";
		final String VAR_CACHETOKEN = "%CACHETOKEN%";
		final String VAR_COREID     = "%COREID%";
		final String VAR_IMAGERES   = "%IMAGERES%";

		String sImageUrl = null;

		String sAccountId = AppUtils.getAccountId();

		try
		{
			// Core stations and users without an account get the fixed art
			boolean bFixedArt = AppUtils.isCoreStation(sExtId) || sAccountId == null
					|| sAccountId.compareToIgnoreCase("0") == 0 || sAccountId.length() == 0;

			// Either template still contains %ACCOUNTID%, which expandUrlStatic fills, or refuses
			// with an HttpException that is turned into a null result below.
			String sImageUrlBldy;
			if (bFixedArt)
			{
				sImageUrlBldy = TEMPLATE_URL_STATION_FIXEDART_IMAGE;
			}
			else
			{
				sImageUrlBldy = TEMPLATE_URL_STATION_USERART_IMAGE;
			}

			int nCoreId = AppUtils.getEntityCoreId(sExtId);

			sImageUrlBldy = expandUrlStatic(sImageUrlBldy); // preprocess fixed string

			String sLastDigit = String.valueOf(nCoreId % 10); // last digit of core id
			sImageUrlBldy = expandVar(sImageUrlBldy, VAR_LASTDIGIT, sLastDigit);

			// Expand the cache token.  If cache token not given, get the default.
			String sCacheTokenOIC;
			if (sCacheToken != null)
			{
				sCacheTokenOIC = sCacheToken;
			}
			else
			{
				// With no token given, fixed art uses the weekly token, while user art uses "v"
				// plus the current seconds, so user art is requested under a new URL on each call.
				if (bFixedArt)
				{
					sCacheTokenOIC = getDefaultCacheToken();
				}
				else
				{
					sCacheTokenOIC = "v" + TimeUtils.nowSecs();
				}

			}

			sImageUrlBldy = expandVar(sImageUrlBldy, VAR_CACHETOKEN, sCacheTokenOIC);

			String sCoreId = String.valueOf(nCoreId);
			sImageUrlBldy = expandVar(sImageUrlBldy, VAR_COREID, sCoreId);

			sImageUrlBldy = expandVar(sImageUrlBldy, VAR_IMAGERES, String.valueOf(resourceIndex));
			sImageUrlBldy = expandAltClientBehavior(sImageUrlBldy);

			sImageUrl = sImageUrlBldy;
		}
		catch (HttpException ex)
		{
			log.warn("getStationArtUrl threw " + ex);
			sImageUrl = null;
		}

		return sImageUrl;
	}

	/**
	 * Builds the XML description of a custom station.
	 */
    private String getStationXml(Station station, String sImageUrl)
    {
    	// Serializes a custom station for create, save and update: sliders, description, artists,
    	// related artists and an optional image. A missing name is sent as "Unnamed Station". The
    	// id and sid attributes both carry the station id, and the type is always artistMix.
    	String sStationName = StrUtils.safeStr(station.getName(),"Unnamed Station");

    	StringBuffer strbldStation = new StringBuffer();

        strbldStation.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        strbldStation.append("<Station id='");
        strbldStation.append(station.getId());
        strbldStation.append("' sid='");
        strbldStation.append(station.getId());
        strbldStation.append("' name='");
        strbldStation.append(com.brivero.utils.XmlUtils.escapeXml(sStationName));
        strbldStation.append("' type='artistMix");
        strbldStation.append("' custom='true");
        strbldStation.append("' sync='false");
        strbldStation.append("' lmtime='");
        strbldStation.append(TimeUtils.english_gmt());

        strbldStation.append("'>\n");

        strbldStation.append("<Sliders>\n");

        if (station.getSliders() != null)
        {
            long timestampSecs = TimeUtils.nowSecs();
            int numSliders = station.getSliders().size();
            for (int indexSlider = 0; indexSlider < numSliders; indexSlider++)
            {
            	Station.Slider slider = station.getSliders().get(indexSlider);
                strbldStation.append("<Slider");
                strbldStation.append(" id='" + slider.sliderId + "'");
                strbldStation.append(" name='" + com.brivero.utils.XmlUtils.escapeXml(slider.name) + "'");
                strbldStation.append(" weight='" + slider.weight + "'");
                strbldStation.append(" ctime='" + timestampSecs + "'");

                strbldStation.append("/>\n");
            }
        }

        strbldStation.append("</Sliders>\n");

        strbldStation.append("<Description>");
        strbldStation.append(com.brivero.utils.XmlUtils.escapeXml(StrUtils.safeStr(station.getDescription(), "")));

        strbldStation.append("</Description>\n");

        strbldStation.append("<StationDefinition>\n");

        if (station.getArtists() != null)
        {
        	strbldStation.append("<Artists>\n");
            int numArtists = station.getArtists().size();

            // Go through and sort the core artists to the top.

            ArrayList<Artist> sortedArtists = new ArrayList<Artist>();

            // Two passes keep each group in its original order: artists A (core), B and C (core)
            // are listed as A, C, B. Unchecked artists are dropped in both passes.
            for (int indexArtist = 0; indexArtist < numArtists; indexArtist++)
            {
            	Artist artist = station.getArtists().get(indexArtist);
            	if (!artist.isUnchecked() && artist.isCore())
            	{
            		sortedArtists.add(artist);
            	}
            }

            for (int indexArtist = 0; indexArtist < numArtists; indexArtist++)
            {
            	Artist artist = station.getArtists().get(indexArtist);
            	if (!artist.isUnchecked() && !artist.isCore())
            	{
            		sortedArtists.add(artist);
            	}
            }

            // Now build the XML tags using the sorted array list
            numArtists = sortedArtists.size();
            for (int indexArtist = 0; indexArtist < numArtists; indexArtist++)
            {
            	Artist artist = sortedArtists.get(indexArtist);

                strbldStation.append("<Artist");
                strbldStation.append(" id='" + artist.getIntId() + "'");
                strbldStation.append(" name='" + com.brivero.utils.XmlUtils.escapeXml(artist.getName()) + "'");
                strbldStation.append(" core='" + ((artist.isCore()) ? "1" : "0") + "'");

                strbldStation.append("/>\n");
            }

            strbldStation.append("</Artists>\n");
        }

        if (station.getRelatedArtists() != null)
        {
        	strbldStation.append("<RelatedArtists>\n");

            int numArtists = station.getRelatedArtists().size();
            for (int indexArtist = 0; indexArtist < numArtists; indexArtist++)
            {
            	Artist artist = station.getRelatedArtists().get(indexArtist);
            	if (!artist.isUnchecked())
            	{
	                strbldStation.append("<Artist");
	                strbldStation.append(" id='" + artist.getIntId() + "'");
	                strbldStation.append(" name='" + com.brivero.utils.XmlUtils.escapeXml(artist.getName()) + "'");
	                strbldStation.append(" core='0'");

	                strbldStation.append("/>\n");
            	}
            }
            strbldStation.append("</RelatedArtists>\n");
        }

        strbldStation.append("</StationDefinition>\n");

        // The image URL is inserted without XML escaping.
        if (!StrUtils.safeEmpty(sImageUrl))
        {
        	strbldStation.append("<StationImage>");
        	strbldStation.append(sImageUrl);
        	strbldStation.append("</StationImage>\n");
        }

        strbldStation.append("</Station>\n");

        return strbldStation.toString();
    }

	//
	// Purchase URL-related methods below
	//

    private SubscriptionOffers getSubscriptionOffers(String sUrl, String sStyle)
    	throws HttpException, Exception
    {
	// Asks with retry-ota=true first. Only when the reply's code is 414 does it ask again without
	// it, and that second answer is returned whatever its code.
	SubscriptionOffers offers = null;
	SubscriptionOffers offers0 = getSubscriptionOffers(sUrl, sStyle, true); // with retry
	if (offers0.getCode() == 414) // URI too long
	{
		try
		{
			offers = getSubscriptionOffers(sUrl, sStyle, false);
		}
		catch (Throwable ex)
		{
			throw ex;
		}

	}
	else
	{
		offers = offers0;
	}
	return offers;
    }
	/**
	 * Builds the store API query from account, carrier, phone number, client and site. sStyle is
	 * appended as given with no separator added, so a non-empty value must begin with "&".
	 * Requires Session.infoResponse to be set, since the premium promo id is read from it.
	 */
	private SubscriptionOffers getSubscriptionOffers(String sUrl, String sStyle, boolean bRetryOTA)
    	throws HttpException, Exception
	{
		StringBuffer strbldUrl = new StringBuffer();
		strbldUrl.append("http://%STORE_DOMAIN%/store/api/" + sUrl);

		strbldUrl.append("?account=" + AppUtils.getAccountId());

		strbldUrl.append("&ods=true");

		strbldUrl.append("&partner=" + StrUtils.safeUrlArg(PlatformApp.getCarrier()));
		strbldUrl.append("&msisdn=" + PlatformApp.getPhoneNumber());

		strbldUrl.append("&api=embedded");
		strbldUrl.append("&client=" + (String) Constants.BRIVERO_CLIENT.get());
		strbldUrl.append("&site=" + (String) Constants.BRIVERO_SITE_ID.get());
		strbldUrl.append("&style=new");

		if (!StrUtils.safeEmpty(sStyle))
		{
			strbldUrl.append(sStyle);
		}

		if (bRetryOTA)
		{
			strbldUrl.append("&retry-ota=true");
		}

		if (AppUtils.inAnonymousLogin())
		{
			strbldUrl.append("&anonymous=true");
		}


		final String KEY_FIRSTRUN = "firstRun";
		AppUtils.assertTrue(Session.infoResponse != null);

		String sPPID = Session.infoResponse.getPremiumPromoId();

		// The premium promo id is consumed here unless in anonymous login
		if (!AppUtils.inAnonymousLogin())
		{
			Session.infoResponse.setPremiumPromoId("");
		}
		// Outside anonymous login the promo id was just cleared, so sPPID holds the only copy and
		// is sent on a first run at most once. In anonymous login the id stays in the session for
		// a later call.
		if (Session.getBool(KEY_FIRSTRUN, false))
		{
			if (!StrUtils.safeEmpty(sPPID))
			{	// There was a premium promo and this is the first run.
				strbldUrl.append("&premium-promo=");
				strbldUrl.append(sPPID);
				Session.infoResponse.setPremiumPromoId("");
			}
		}
		String sFullUrl = strbldUrl.toString();

		// Expand the vars in the full URL
		sFullUrl = expandUrl(sFullUrl);

		if (LOGGING_INFO) log.info("get upgrade offers: " + sFullUrl);

		// exceptionOnFailure is true, so a 401 left after the token retries is thrown rather than
		// parsed.
		HttpResponse response = httpGet(sFullUrl, null, true, true, true);
		ParseSubscriptionOffers parse = new ParseSubscriptionOffers();


		InputStream content =  response.getEntity().getContent();
		parse(parser, response, content, sFullUrl, parse, "getSubscriptionOffers.xml", true);

		closeConnection(response);

		return parse.getSubscriptionOffers();
	}

	/**
	 * Sends one DELETE with the web-service time-outs and the session headers. It bypasses
	 * executeRequest, so there are no connection retries and no 401 token refresh, and the status
	 * is not checked. Reply cookies are saved, and rethrow$ lets any throwable pass the narrower
	 * throws clause unchanged.
	 */
	private HttpResponse httpDelete(String url, Map<String, String> requestHeaders) throws com.brivero.ws.WebServices.HttpException,
			IOException {
		try {
			HttpResponse response;
			synchronized (mLock) {
				PerfUtils.Profile profile = new PerfUtils.Profile("HTTP-DELETE: " + url);
				try
				{
					try
					{
						// Create an http client with the web service timeouts
						BasicHttpParams params = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(params, Constants.BRIVERO_WS_TIMEOUT_CONNECT_MSECS);
						HttpConnectionParams.setSoTimeout(params, Constants.BRIVERO_WS_TIMEOUT_DATA_MSECS);
						HttpConnectionParams.setSocketBufferSize(params, 8192);
						BriveroHttpClient briveroHttpClient = new BriveroHttpClient(url, params);
						HttpClient httpClient = briveroHttpClient.getHttpClient();

						HttpDelete httpDel = new HttpDelete(url);
						httpSetup(httpDel);

						response = httpClient.execute(httpDel);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						throw e;
					}
				} catch (Throwable e) {
					saveCookies(null);
					profile.close();
					throw e;
				}
				saveCookies(response);
				profile.close();
			}
			return response;
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	/**
	 * The flag is passed to executeRequest as doRetry. Every GET response sets or clears
	 * disasterRecoveryMode, so the latest reply decides the mode.
	 */
	private HttpResponse httpGet(HttpClient httpClient, HttpGet httpGet, boolean gzip) throws HttpException, Exception {
	    HttpResponse result = executeRequest(httpClient, httpGet, gzip);
	    // Degraded mode is re-evaluated on every GET: it is set when the response has an
	    // X-Brivero-Degraded header and cleared when it does not.
	    Session.setBool("disasterRecoveryMode", result.getHeaders("X-Brivero-Degraded").length > 0);
	    return result;
	}

	@Override
	public void activateDevice() throws HttpException, Exception { 
		// Posts an activate request naming the account and the cached device id to the
		// device-status endpoint.
		String cacheDeviceId = AppUtils.getCacheDeviceId();
		final String SETTINGS_URL_FORMAT = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/player/devicestatus/%ACCOUNTID%/%CACHEDEVICEID%";

		String url = expandUrl(SETTINGS_URL_FORMAT);
		url = expandVar(url, "%CACHEDEVICEID%", cacheDeviceId);

		StringBuffer postRequest = new StringBuffer();
		postRequest.append("<Request>");
		postRequest.append("  <activate ");
		postRequest.append("acctid='" + AppUtils.getAccountId() + "' ");
		postRequest.append("deviceid='" + AppUtils.getCacheDeviceId() + "'/>");
		postRequest.append("</Request>");

		log.debug("activate: " + postRequest.toString());

		HttpResponse httpResponse = httpPostWithRetry(url, postRequest.toString(), true);

		// httpPostWithRetry has already thrown for every status other than 200 and 401, so this
		// branch only sees a 401 left after the token retries.
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode != 200) {
			closeConnection(httpResponse);
			throw new HttpException(httpResponse, statusCode, url, "");
		} else {
			log.debug("activate: status code: " + statusCode);
			closeConnection(httpResponse);
		}
	}	

	/**
	 * Posts a station's ratings to the ratings endpoint of the station's own account and core id,
	 * both parsed from the entity id rather than taken from the logged-in account. A null or empty
	 * list sends nothing.
	 */
	private void saveStationRatings(String entityId, List<Rating> stationRatings) throws HttpException, Exception {
		if ((stationRatings != null) && (stationRatings.size() > 0)) {
			String SETTINGS_URL_RATING_FORMAT = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/ratings/%STATIONACCOUNTID%/%STATIONCOREID%");
			String stationAccountId = Integer.toString(AppUtils.getEntityAccountId(entityId));
			String stationCoreId = Integer.toString(AppUtils.getEntityCoreId(entityId));
			SETTINGS_URL_RATING_FORMAT = expandVar(SETTINGS_URL_RATING_FORMAT, "%STATIONACCOUNTID%", stationAccountId, false);
			SETTINGS_URL_RATING_FORMAT = expandVar(SETTINGS_URL_RATING_FORMAT, "%STATIONCOREID%", stationCoreId, false);
			String url = SETTINGS_URL_RATING_FORMAT;

			StringBuffer postData = new StringBuffer();
			final int count = stationRatings.size();
			postData.append("<Request ");
			postData.append("acct='" + AppUtils.getAccountId() + "' ");
			postData.append("model='android'" + ">\n");
			for (int i = 0; i < count; i++) {
				Rating rating = stationRatings.get(i);
				
				// Type 1 is written as an artist rating and type 4 as a track rating; any other
				// type is skipped. Every element gets the current time as ctime.
				switch (rating.type) {
				case 1: // artist rating
					postData.append( "<ArtistRating ");
					postData.append( "artistid='" + rating.artistId + "' ");
					postData.append( "sid='" + rating.stationId + "' ");
					postData.append( "rating='" + rating.rating + "' ");	
					postData.append( "ctime='" + TimeUtils.nowSecs() + "' ");
					postData.append( "/>\n");
					break;
				case 4: // track rating
					postData.append( "<TrackRating ");
					postData.append( "tid='" + rating.trackId + "' ");
					postData.append( "pid='" + rating.perfId + "' ");
					postData.append( "sid='" + rating.stationId + "' ");
					postData.append( "rating='" + rating.rating + "' ");	
					postData.append( "ctime='" + TimeUtils.nowSecs() + "' ");
					postData.append( "/>\n");
					break;
				}
			}
			postData.append( "</Request>\n");

			HttpResponse httpResponse = httpPostWithRetry(url, postData.toString(), true);
			closeConnection(httpResponse);
		}
	}
	
	/**
	 * Drops the cached info so the next getMobileIdInfo(true) fetches it again.
	 */
	private static void resetMobileIdInfo() {
		synchronized(WebServices.class) {
			infoResponse = null;
		}
	}
	
	/**
	 * App versions whose name contains "99.99.99" use the "androiddev" source segment in Google+
	 * URLs instead of "android".
	 */
	private boolean isGooglePlusDebugMode() {
		if (appVersion == null) {
			appVersion = StrUtils.safeStr(PlatformApp.getAppVersionName());
		}
		if (appVersion.contains("99.99.99")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Always allows connection retries, and like the GET wrapper every POST response sets or
	 * clears disasterRecoveryMode from the degraded header.
	 */
	private HttpResponse httpPost(HttpClient httpClient, HttpPost httpPost) throws HttpException, Exception {
		HttpResponse httpResponse = executeRequest(httpClient, httpPost, true);

		// a degraded header from the server puts the app into disaster recovery mode
		if (httpResponse.getHeaders("X-Brivero-Degraded").length>0) {
			Session.setBool("disasterRecoveryMode", true);
		}else{
			Session.setBool("disasterRecoveryMode", false);
		}

		return httpResponse;
	}
	
	/**
	 * Adds the session headers to any request: the cookie string, the token as bbi-authorization,
	 * the app and native user agents, then the extra headers map. Empty values are left out.
	 * setHeader replaces an existing header of the same name, so extra headers applied later win.
	 */
	private void httpSetup(HttpRequestBase httpget) {
		String cookies = getCookies();
		if ((cookies != null) && (cookies.length() > 0)) {
			httpget.setHeader("cookie", cookies);
		}
		// A jar without the bbisticky cookie is only warned about; the request still goes out.
		if ((cookies != null) && !cookies.contains("bbisticky")) {
			if (LOGGING_WARN) log.warn("missing bbisticky cookie.");
		}

		if ((mWSToken != null) && (mWSToken.length() > 0)) {
			httpget.setHeader("bbi-authorization", mWSToken);
		}

		String USER_AGENT2 = AppUtils.getUserAgent();
		if ((USER_AGENT2 != null) && (USER_AGENT2.length() > 0)) {
			httpget.setHeader("user-agent", USER_AGENT2);
		}

		String nativeUserAgent = PlatformApp.getNativeUserAgentString();
		if ((nativeUserAgent != null) && (nativeUserAgent.length() > 0)) {
			httpget.setHeader("X-Native-UserAgent", nativeUserAgent);
		}
		
		// The extra headers map may be replaced by setHeaders or cleared by getMatchMusic and
		// getSearchMusic; it is read here for every request.
		if (headers != null) {
			if (headers.size() > 0) {
				for (String key : headers.keySet()) {
					httpget.setHeader(key, headers.get(key));
				}
			}
		}

		if (LOGGING_SECRET) {
			log.info("webservices: cookies: " + cookies);
			log.info("webservices: wstoken: " + mWSToken);
			log.info("webservices: user agent: " + USER_AGENT2);
		}
	}
	
	/**
	 * Loads the jar from cookieJarFile and then re-adds the device "B" cookie, so the loaded jar
	 * always carries this device's Android id.
	 */
	private void loadCookies() throws IOException {
		synchronized(cookieJar) {
			cookieJar.load(cookieJarFile);
			setBCookie();
		}
	}
	
	private void saveCookies() throws IOException {
		synchronized(cookieJar) {
			cookieJar.save(cookieJarFile);
		}
	}
	
	/**
	 * Resets the jar through CookieJar.reset on its file and re-adds the device "B" cookie.
	 * fetchWSToken uses this before its fallback login, and reset uses it at the end.
	 */
	private void resetCookies() throws IOException {
		synchronized(cookieJar) {
			cookieJar.reset(cookieJarFile);
			setBCookie();
		}
	}
	
	/**
	 * Every caller already holds the jar lock.
	 */
	private void setBCookie() {
		String deviceId = PlatformApp.getAndroidId();
		cookieJar.add("B", deviceId);
	}

	/**
	 * Test hook that returns statusOK most of the time. The dice value is nextInt() % 100, which
	 * ranges from -99 to 99, so only results 0 to 9 act and negative ones fall to default.
	 */
	private int randomNetworkError(int statusOK) throws ClientProtocolException, IOException {
		int statusCode = statusOK;
		
		/* toss the dice for corner case results */
		Random rnd = new Random(System.currentTimeMillis());

		// Cases: 0, 1 and 2 give 403, 444 and 401; 3 to 6 add 1 plus a remainder between -98 and
		// 98 to 200, 300, 400 or 500; 7 and 8 throw; 9 sets any int.
		switch (rnd.nextInt() % 100) {
		case 0:							
			statusCode = 403;
			break;
		case 1:
			statusCode = 444;
			break;
		case 2:
			statusCode = 401;
			break;
		case 3:
			statusCode = 200 + (1 + (rnd.nextInt() % (99)));
			break;
		case 4:
			statusCode = 300 + (1 + (rnd.nextInt() % (99)));
			break;
		case 5:
			statusCode = 400 + (1 + (rnd.nextInt() % (99)));
			break;
		case 6:
			statusCode = 500 + (1 + (rnd.nextInt() % (99)));
			break;
		case 7:
			throw new ClientProtocolException("RANDOM NETWORK ERROR");
		case 8:
			throw new IOException("RANDOM NETWORK ERROR");
		case 9:
			statusCode = rnd.nextInt();
		default:
			break;
		}

		if (statusCode != statusOK) {
			if (LOGGING_ERROR) log.error("RANDOM NETWORK ERROR: statusCode: " + statusCode);
		}
		return statusCode;
	}
	
	@SuppressLint("SdCardPath")
	private void parse(SAXParser parser, HttpResponse httpResponse, InputStream inputStream, String url, DefaultHandler handler,
			final String cacheFile, final boolean cacheResponse) throws SAXException, IOException, HttpException {
		FileOutputStream fileOutputStream = null;
		// Holds this instance's lock because every caller shares one parser. A null stream is
		// taken from the response entity.
		synchronized (this) {
			if (inputStream == null) {
				if (httpResponse != null) {
					HttpEntity entity = httpResponse.getEntity();
					inputStream = entity.getContent();
				}
			}

			// A URL containing this fixed marker string is refused with status 451 before any
			// parsing.
			if (StrUtils.safeStr(url).contains("asldfaklsjdhflkjhasdf")) {
				if (LOGGING_WARN) log.warn("unknown content type!");
				throw new HttpException(httpResponse, 451, url, "");
			}

			if (LOGGING_DEBUG) {
				log.debug("ws: parse()");
			}

			// The copy goes to cacheFile inside the cache dir. getUserContentCached reads such a
			// copy back later, so the file names act as cache keys.
			String file_path = PathUtils.add(Global.getCacheDir(), cacheFile);
			try {
				InputStream parseStream;
				// With cacheResponse the body is written to that file and parsed from the copy;
				// otherwise the stream is parsed directly and nothing is saved.
				if (cacheResponse) {
					// copy the response into the cache file and parse from there
					if (LOGGING_DEBUG) {
						log.debug("ws: parse: cache_file: " + cacheFile + ", file_path: " + file_path);
					}
					fileOutputStream = new FileOutputStream(file_path);
					StreamUtils.copy(inputStream, fileOutputStream);

					fileOutputStream.flush();
					fileOutputStream.close();
					if (LOGGING_DEBUG) {
						log.debug("ws: file output stream flushed: size: " + FileUtils.getFileSizeBytes(file_path));
					}
					parseStream = new FileInputStream(file_path);
				} else {
					parseStream = inputStream;
				}

				// Parsers that cannot reset are still used; the reset only clears state left from
				// the previous document.
				try {
					parser.reset();
				} catch (UnsupportedOperationException e) {
					if (LOGGING_WARN) log.warn("parser does not support the .reset() operation");
				} catch (Exception e) {
					AppUtils.catchException(e);
				}
				parser.parse(parseStream, handler);
			} catch (SAXException e) {
				if (LOGGING_ERROR) log.error("parsing exception: " + e.getMessage());
				// On a parse failure the saved copy is logged, copied to external storage when
				// verbose, and then deleted so it is not read again as a valid cache.
				if (LOGGING_ERROR) log.error(FileUtils.getFileAsString(file_path));
				if (LOGGING_ERROR) log.error(StrUtils.getLoggableString(FileUtils.getFileAsString(file_path)));
				if (Global.getVerbose()) {
					FileUtils.copyToFrom(PathUtils.add("/sdcard", cacheFile), file_path);
				}
				if (LOGGING_ERROR) log.error("deleting bad file: " + file_path);
				FileUtils.safeDelete(file_path);
				
				// report an unexpected content type instead of the parse error
				if (httpResponse != null) {
					// A reply that failed to parse is reclassified by its Content-Type. Anything
					// containing "html" becomes 451, and anything that is not exactly "text/plain"
					// or "text/xml" (compared ignoring case, as a whole value) becomes 450. Only
					// those two types, or a missing response, rethrow the original SAXException.
					String contentType = getContentType(httpResponse);
					if (contentType.contains("html")) {
						if (LOGGING_WARN) log.warn("unknown content type!");
						if (Global.getVerbose()) {
							AppUtils.toast("invalid response content type html: " + contentType);
						}
						throw new HttpException(httpResponse, 451, url, "");
					}
					// The whole header value is compared, so a value with parameters such as
					// "text/xml; charset=UTF-8" matches neither type and yields 450.
					if ((contentType.compareToIgnoreCase("text/plain") != 0) && (contentType.compareToIgnoreCase("text/xml") != 0)) {
						if (LOGGING_WARN) log.warn("unknown content type!");
						if (Global.getVerbose()) {
							AppUtils.toast("invalid response content type: " + contentType);
						}
						throw new HttpException(httpResponse, 450, url, "");
					}
				}
				throw (e);
			} finally {
				if (LOGGING_DEBUG) {
					log.debug("ws: close()");
				}
				// The output stream was already closed after the copy; this second close covers a
				// failure during the copy.
				StreamUtils.safeClose(fileOutputStream);
			}
		}
		if (LOGGING_DEBUG) {
			log.debug("ws: parse() call complete!");
		}
	}

	/**
	 * In verbose builds during anonymous login, shows a toast with the reply's play sequence
	 * number against the stored anonymous play limit, which defaults to 0.
	 */
	private void showAnonymousPlays(ParseNextTrackLegacy nextTrack) {
		if ((Global.getVerbose()) && (AppUtils.inAnonymousLogin())) {
			PlatformSettings settings = new PlatformSettings();
			int anonymousPlayLimit = settings.getInteger("anonymous_play_limit", 0);
			AppUtils.toast("anon plays: " + nextTrack.getSeqn() + "/" + anonymousPlayLimit);
		}
	}

	/**
	 * Uploads a local image as the art of a station or playlist and returns the message from the
	 * final call, which callers use as the server image path. Returns null when the local file
	 * does not exist.
	 */
	private String saveImageFileOnServer(String entityId, String fileName) throws Exception {
		String tempFileName = Global.getTempFile("tmp");
		final int MAXIMUM_ALLOWED_IMAGE_SIZE_BYTES = 204800;

		if (LOGGING_DEBUG) log.debug("saveImageFileOnServer: " + entityId + ", localFile: " + fileName + ", tempFile: " + tempFileName);
		if (FileUtils.safeExists(fileName)) {
			Bitmap bitmap = BitmapFactory.decodeFile(fileName);

			final int MAXIMUM_WIDTH = 200;
			final int MAXIMUM_HEIGHT = 300;
			boolean needsResizeWidth, needsResizeHeight;

			needsResizeWidth = bitmap.getWidth() > MAXIMUM_WIDTH;
			needsResizeHeight = bitmap.getHeight() > MAXIMUM_HEIGHT;

			// Images wider than 200 or taller than 300 are scaled and re-encoded as JPEG at
			// quality 80; smaller ones are copied to the temp file unchanged.
			if (needsResizeWidth || needsResizeHeight) {
				int oldWidth, oldHeight;
				int newWidth, newHeight;

				oldWidth = bitmap.getWidth();
				oldHeight = bitmap.getHeight();

				// scale to the limiting dimension, keeping the aspect ratio
				if (needsResizeWidth) {
					assert oldWidth != 0;
					newWidth = MAXIMUM_WIDTH;
					// Example: 400x600 is too wide, so it becomes 200 wide and 600*200/400 = 300
					// high. Integer division rounds down.
					newHeight = oldHeight * MAXIMUM_WIDTH / oldWidth;
				} else {
					assert oldHeight != 0;
					// Example: 150x600 fits the width but not the height, so it becomes
					// 150*300/600 = 75 wide and 300 high.
					newWidth = oldWidth * MAXIMUM_HEIGHT / oldHeight;
					newHeight = MAXIMUM_HEIGHT;
				}

				Bitmap newBitmap = AppUtils.resizeBitmap(bitmap, newWidth, newHeight);
				FileOutputStream fileOutputStream = new FileOutputStream(tempFileName);
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
				FileUtils.safeClose(fileOutputStream);
				bitmap.recycle();
				newBitmap.recycle();
			} else {
				FileUtils.copyToFrom(tempFileName, fileName);
			}

			assert (new File(tempFileName)).length() < MAXIMUM_ALLOWED_IMAGE_SIZE_BYTES;

			// 204800 bytes is 200 KiB; a larger result is refused before any upload.
			if ((new File(tempFileName)).length() > MAXIMUM_ALLOWED_IMAGE_SIZE_BYTES) {
				throw new Exception("file is too big!");
			} else {
				if (LOGGING_DEBUG) log.debug("saveImageFileOnServer: saving image to brivero servers.");

				String url = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/upload/stationimage/%ENTITYID%?ws=%WSTOKEN%";
				url = expandUrl(url);
				url = expandVar(url, "%ENTITYID%", entityId, false);
				// The token goes into the query string unencoded, in addition to the header that
				// httpSetup adds.
				url = expandVar(url, "%WSTOKEN%", mWSToken, false);

				// The multipart upload is followed by a GET of the same URL with "&final=true",
				// whose XML reply carries the result code and the stored image path.
				httpPostFileWithRetry(url, tempFileName, null, true);
				if (LOGGING_DEBUG) log.debug("saveImageFileOnServer: posting image: " + url + ", tempFile: " + tempFileName);

				if (LOGGING_DEBUG) log.debug("saveImageFileOnServer: finalizing image.");
				// The finalizing GET uses the default helper, so a 401 triggers the token retries.
				HttpResponse httpResponse = httpGet(url + "&final=true");

				ParseResponse parseResponse = new ParseResponse();
				parse(parser, httpResponse, null, url, parseResponse, "saveImageFileOnServer.xml", true);
				int resultCode = parseResponse.getCode();
				if (LOGGING_DEBUG) log.debug("saveImageFileOnServer: response code: " + resultCode);
				assert resultCode == 200;
				if (resultCode != 200) {
					throw new HttpException(httpResponse, resultCode, url, parseResponse.getMessage());
				}
				return parseResponse.getMessage();
			}
		} else {
			return null;
		}
	}

	/**
	 * Returns to unless it is empty or "0", in which case from is returned. fetchWSToken uses it
	 * so that an empty or "0" account id from the server keeps the stored one.
	 */
	private static String setIfNotEmpty(String to, String from) {
		if (StrUtils.safeEmpty(to)) {
			return from;
		} else if (to.compareToIgnoreCase("0") == 0) {
			return from;
		}
		return to;
	}

	/**
	 * Stores every Set-Cookie header of a reply in the jar and, when an "A" cookie holds a usable
	 * account id, saves that id. Null responses are ignored, so finally blocks can pass whatever
	 * response they have.
	 */
	private void saveCookies(HttpResponse httpResponse) {
		if (httpResponse != null) {
			Header[] headers;
			int count;
			String cookieAccountId = null;
			int setAccountId = 0;

			headers = httpResponse.getHeaders("set-cookie");
			count = headers.length;

			if (LOGGING_DEBUG) log.debug("cookie: login: parsing cookies: " + count);

			synchronized (cookieJar) {
				for (int i = 0; i < count; i++) {
					String cookie = headers[i].getValue();
					String name = "";
					String value = "";
					int index;

					if (LOGGING_VERBOSE) log.debug("cookie: cookie string: " + cookie);

					// The name is the text before the first "=", and the value is the text up to
					// the first ";" after it: "A=<v>; Path=/" gives name "A" and value "<v>". The
					// jar still receives the whole header, attributes included.
					index = cookie.indexOf("=");
					name = cookie.substring(0, index);
					String[] items = cookie.substring(index + 1).split(";");
					value = items[0];

					// the "A" cookie carries the base64 encoded account id
					if (name.equals("A")) {
						value = new String(B64.decode(value));
						// A decoded id of "" or "0" is not stored, but the cookie itself is still
						// added to the jar.
						if (!StrUtils.safeEmpty(value) && (value.compareToIgnoreCase("0") != 0)) {
							setAccountId = 1; 
							cookieAccountId = value;
						} else {
							if (LOGGING_WARN) log.warn("almost set invalid account id!  cookieAccountId: " + value);
						}
					}

					cookieJar.add(cookie);
				}
				
				// The device "B" cookie is added after the server's cookies, so no reply can
				// replace it.
				setBCookie();
			}
			// The account id is written after the jar lock is released, and settings are
			// committed.
			if (setAccountId > 0) {
				PlatformSettings settings = new PlatformSettings();
				if (cookieAccountId != null && cookieAccountId.length() != 0 && (cookieAccountId.compareToIgnoreCase("0") != 0)) {
					AppUtils.setAccountId(cookieAccountId);
				}
				settings.commit();
			}
		}
	}

	/**
	 * Routes the client through Android's system default proxy when one is configured and the
	 * internet is reachable. httpPostWithRetry calls it only when the caller asks.
	 */
	private static void setUseDefaultProxy(HttpClient httpClient) {
		if (PlatformSystem.isInternetAvailable()) {
			String host = Proxy.getDefaultHost();
			if (host != null) {
				HttpHost httpHost = new HttpHost(host, Proxy.getDefaultPort());
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
			}
		}
	}

    /*
     * Retrieve autocomplete search results corresponding to searchText from the
     * web.
     */
    @Override
    public List<SearchResult> autocomplete(String searchText, String searchFor, String includeFilter) throws HttpException, Exception
    {
        // build the URL
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/search/complete.do?searchFor=%SEARCHFOR%&includeFilter=%INCLUDEFILTER%&query=%SEARCHTEXT%&territory=%TERRITORY%&site=%SITEID%");
        // The search text is URL-encoded; searchFor and includeFilter default to "all" and are
        // inserted raw.
        url = expandVar(url, "%SEARCHTEXT%", searchText);

        if(StrUtils.safeEmpty(searchFor))
        searchFor = "all";
        url = expandVar(url, "%SEARCHFOR%", searchFor, false);

        if(StrUtils.safeEmpty(includeFilter))
        includeFilter = "all";
        url = expandVar(url, "%INCLUDEFILTER%", includeFilter, false);

        // always check explicit
        url += "&explicit=" + (AppUtils.getExplicit() ? "1" : "0");

        // get results
        HttpResponse response = httpGet(url);
        ParseSearchResults parseResults = new ParseSearchResults();
        parse(parser, response, null, url, parseResults, "autocomplete.xml", true);

        List<SearchResult> alStation = parseResults.getSearchResults();

        // close the url connection
        closeConnection(response);

        return alStation;
    }

    /*
     * Network error beacon stuff.
     */
    public void beacon_network_error(String location, String lastFile, String exception)
    {
        // Sends a networkError beacon with only the non-empty fields. Exceptions and errors inside
        // are caught and reported, so a beacon failure never breaks the request path that called
        // it.
        try
        {
            HashMap<String, String> params = new HashMap<String, String>();
            if(false == StrUtils.safeEmpty(location))
            params.put("location", location);

            if(false == StrUtils.safeEmpty(lastFile))
            params.put("detail", lastFile);

            if(false == StrUtils.safeEmpty(exception))
            params.put("retry", exception);

            // BeaconMgr.trigger_static is static, so this works the same for every instance.
            BeaconMgr.trigger_static("networkError", params);
        }
        catch(Exception e)
        {
            AppUtils.catchException(e);
        }
        catch(Error e)
        {
            AppUtils.catchError(e);
        }
    }

    /*
     * Issue a cancel in the web tier.
     */
    @Override
    public CancelResponse cancel(String cancelXML, boolean unused, boolean secure) throws HttpException, Exception
    {
        // Posts the caller's form-encoded cancel data plus the token to the store's versioned
        // Cancel endpoint over https, with the phone number in x-msisdn and the system proxy in
        // use.
        CancelResponse cancelResponse = null;
        try
        {
            // url construction, always over https
            StringBuffer url = new StringBuffer();
            String domain = "https://%STORE_DOMAIN%/store/api/";
            url.append(domain);
            
            url.append("Cancel" + Configure.SmuaVersion + ".do");

            // post data
            StringBuffer postData = new StringBuffer();
            postData.append(cancelXML);
            // The token is appended as one more form field after passing through
            // StrUtils.urlArgToString.
            postData.append("&wstoken=" + StrUtils.urlArgToString(getWSToken()));

            // header stuff
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("x-msisdn", PlatformApp.getPhoneNumber());

            // fetch
            String urlExpanded = expandUrl(url.toString());
            if(LOGGING_INFO) log.info("cancel: post url: " + urlExpanded + ", post data: " + cancelXML);

            // allowRetry is false, so a 401 is returned without a token refresh and then parsed
            // like any other reply.
            HttpResponse httpResponse = httpPostWithRetry(urlExpanded, postData.toString(), headers, false, true);

            // now parse
            ParseCancelResponse parseCancelResponse = new ParseCancelResponse();
            parse(parser, httpResponse, null, urlExpanded, parseCancelResponse, "cancel.xml", true);

            cancelResponse = parseCancelResponse.getCancelResponse();

            // close it and return response
            closeConnection(httpResponse);
        }
        catch(Throwable tthrow)
        {
            throw tthrow;
        }
        return cancelResponse;
    }

    /*
     * Create a new user account in the web tier.
     */
    @Override
    public String createAccount(String username, String password, String gender, int birthYear, String postalCode, boolean subscribe)
            throws HttpException, Exception
    {
        // The password is left out of the debug log.
        if(LOGGING_DEBUG) log.debug("createAccount(): username: " + username + ", password: [redacted], gender: " + gender + ", birthYear: " + birthYear
                + ", postalCode: " + postalCode);

        // <server>/register/api/Register.do?api=2.0&username=<email>&password=<password>&birthYear=<yyyy>&gender=<m|f>
        // &postalCode=<zipcode>&partner=<partner id>&newsletter=<yes|no>&termsVersion=<integer value>
        String url = expandUrl("%SECURE_PROTOCOL%://%STORE_DOMAIN%/register/api/Register.do?api=2.0&site=%SITEID%");

        // User-entered values are URL-encoded; the birth year, newsletter flag and network type go
        // in as they are. Anonymous users are marked with fromanon=true.
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(url);

        urlBuffer.append("&username=" + StrUtils.safeUrlArg(username));
        urlBuffer.append("&password=" + StrUtils.safeUrlArg(password));
        urlBuffer.append("&birthYear=" + birthYear);
        urlBuffer.append("&gender=" + StrUtils.safeUrlArg(gender));
        urlBuffer.append("&postalCode=" + StrUtils.safeUrlArg(postalCode));
        urlBuffer.append("&partner=" + StrUtils.safeUrlArg(PlatformApp.getCarrier()));
        urlBuffer.append("&newsletter=" + (subscribe ? "yes" : "no"));
        urlBuffer.append("&termsVersion=1");
        urlBuffer.append("&msisdn=" + PlatformApp.getPhoneNumber());
        // user registered anonymously
        if(AppUtils.inAnonymousLogin())
        urlBuffer.append("&fromanon=true");

        // network type, network type int and device id
        String stNetworkType = PlatformApp.getNetworkTypeAsString();
        if(false == StrUtils.safeEmpty(stNetworkType))
        urlBuffer.append("&nettype=" + stNetworkType);

        urlBuffer.append("&nettype_int=" + PlatformApp.getNetworkType());

        String deviceId = PlatformApp.getDeviceID();
        if(false == StrUtils.safeEmpty(deviceId))
        {
            urlBuffer.append("&deviceid=");
            urlBuffer.append(deviceId);
        }

        String requestUrl = urlBuffer.toString();
        
        HttpResponse response = httpGet(requestUrl);

        // parse it and throw error if error
        ParseCreateAccount parseCreateAccount = new ParseCreateAccount();
        // The reply is parsed whatever the HTTP status, and its code element decides success. A
        // missing or non-numeric code makes parseInt throw NumberFormatException.
        parse(parser, response, null, url, parseCreateAccount, "createAccount.xml", true);

        int status = Integer.parseInt(parseCreateAccount.getCode());

        if(200 == status) // good case
        {
            closeConnection(response);

            return parseCreateAccount.getThankYou();
        }

        // we have an error
        String message;
        message = parseCreateAccount.getMessage();

        // The server's message takes precedence; these fixed texts, keyed by code, only fill in
        // when the reply has none.
        if(StrUtils.safeEmpty(message))
        {
            switch(status)
            {
                case 400:
                    message = "An error has occured.  Please try your request again in a few minutes.";
                    break;
                case 401:
                    message = "Username must be a valid email address.";
                    break;
                case 402:
                    message = "Please choose a different password.  Passwords should be between 6 and 16 characters long.";
                    break;
                case 403:
                    message = "Account creation temporarily not available.  Please try again later or visit www.tunecast.example";
                    break;
                case 404:
                    message = "An account with this email already exists.  Visit www.tunecast.example if you need to retrieve your password, or choose a new email address.";
                    break;
                case 405:
                    message = "Unknown Error";
                    break;
                case 406:
                    message = "You must enter a valid US or Canada postal code.";
                    break;
                case 407:
                    message = "You must enter a valid year of birth.";
                    break;
                case 408:
                    message = "You must be over 13 years old to create a Tunecast account.";
                    break;
                default:
                    message = "Error Code: " + Integer.toString(status);
                    break;
            }
        }

        closeConnection(response);
        throw new HttpException(response, status, requestUrl, message);
    }

    /*
     * Create the account in the web tier. We already did our side (server side)
     * so we are going to get the response here so we can update our wstoken
     */
    @Override
    public void createAccountWithFacebook(String postData) throws HttpException, Exception
    {
        // <scheme>://<host>/wsv<version>/auth/sn/login
        String url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/sn/login");

        // The account is created by the post. fetchWSToken then gets a token for the new session
        // and saveCookies persists the jar.
        if(LOGGING_DEBUG) log.debug("facebook: create account: url: " + url);
        if(LOGGING_DEBUG) log.debug("facebook: create account: postdata: " + postData);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        // call it
        HttpResponse httpResponse = httpPostWithRetry(url, postData, headers, true, true);

        // extract wstoken
        if(LOGGING_DEBUG) log.debug("facebook: create: fetching wstoken");
        // The reply status is not checked here. httpPostWithRetry throws for anything but 200 or a
        // 401 left after its retries, so such a 401 reaches this line.
        fetchWSToken(sideload);

        if(LOGGING_SECRET) log.debug("facebook: create: wstoken: " + getWSToken());

        // extract cookies
        saveCookies();

        closeConnection(httpResponse);
    }

    @Override
    public void createAccountWithGooglePlus(String postData) throws HttpException, Exception
    {

        // <scheme>://<host>/wsv<version>/auth/sn/login/<site>
        String url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/sn/login/%SITE%");
        // The site id fills %SITE%. Unlike the Facebook variant, any non-200 left after the
        // retries is thrown below.
        url = expandVar(url, "%SITE%",
                Constants.BRIVERO_SITE_ID.get());

        if(LOGGING_DEBUG) log.debug("facebook: create account: url: " + url);
        if(LOGGING_DEBUG) log.debug("facebook: create account: postdata: " + postData);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        // call it
        HttpResponse httpResponse = httpPostWithRetry(url, postData, headers, true, true);
        int status = httpResponse.getStatusLine().getStatusCode();
        if(200 != status) {
            throw new HttpException(httpResponse, status, url, "failed to create account with Google+");
        }

        // extract wstoken
        if(LOGGING_DEBUG) log.debug("facebook: create: fetching wstoken");
        fetchWSToken(sideload);

        if(LOGGING_SECRET) log.debug("facebook: create: wstoken: " + getWSToken());

        // extract cookies
        saveCookies();

        closeConnection(httpResponse);
    }

    /*
     * Create a custom news station.
     */
    @Override
    public Station createCustomNewsStation(String type) throws HttpException, Exception
    {
        // get the url
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/news/%TYPE%/%ACCOUNTID%/%COREID%");
        // The news type goes into the path URL-encoded.
        url = expandVar(url, "%TYPE%", type);

        // finish url expansion
        String id = Long.toString(TimeUtils.nowSecs());
        // The new station's core id is the current time in seconds; the same value forms the
        // station id "stations/<account>/<seconds>" set below.
        url = expandVar(url, "%COREID%", id, false);

        // fetch the new station from the web
        if(LOGGING_DEBUG) log.debug("building custom news station: " + url);
        // The GET returns a template station for this type. It is parsed, given its new id and
        // type, and posted back to the same URL to save it.
        HttpResponse httpResponse = httpGet(url);

        // parse it
        ParseNewsStation parseNewsStation = new ParseNewsStation();
        parse(parser, httpResponse, null, url, parseNewsStation, "customNewsStation.xml", true);
        closeConnection(httpResponse);

        // fetch the station
        Station station = parseNewsStation.getStation();
        station.setId("stations/" + AppUtils.getAccountId() + "/" + id);
        station.type = type;

        // save it off
        httpResponse = httpPostWithRetry(url, getNewsStationAsXml(station), true);
        closeConnection(httpResponse);

        // return the station
        return station;
    }

    /*
     * Create a sports station.
     */
    @Override
    public Station createSportsStation() throws HttpException, Exception
    {
        // get the url
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/news/EspnSports/%ACCOUNTID%/%COREID%");

        // finish url expansion
        String id = Long.toString(TimeUtils.nowSecs());
        // Same flow as createCustomNewsStation with a fixed type in the path; the core id is again
        // the current seconds.
        url = expandVar(url, "%COREID%", id, false);

        // fetch the new station from the web
        if(LOGGING_DEBUG) log.debug("building sports station: " + url);
        HttpResponse httpResponse = httpGet(url);

        // parse it
        ParseSportsStation parseSportsStation = new ParseSportsStation();
        parse(parser, httpResponse, null, url, parseSportsStation, "sportsStation.xml", true);
        closeConnection(httpResponse);

        // fetch the station
        Station station = parseSportsStation.getStation();
        station.setId("stations/" + AppUtils.getAccountId() + "/" + id);
        station.type = "EspnSports";

        // save it off
        httpResponse = httpPostWithRetry(url, getNewsStationAsXml(station), true);
        closeConnection(httpResponse);

        // return the station
        return station;
    }

    /*
     * Create a sports talk station.
     */
    @Override
    public Station createSportsTalkStation() throws HttpException, Exception
    {
        // get the url
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/news/EspnTalk/%ACCOUNTID%/%COREID%");

        // finish url expansion
        String id = Long.toString(TimeUtils.nowSecs());
        // Same flow again for the talk variant.
        url = expandVar(url, "%COREID%", id, false);

        // fetch the new station from the web
        if(LOGGING_DEBUG) log.debug("building sports talk station: " + url);
        HttpResponse httpResponse = httpGet(url);

        // parse it
        ParseSportsTalkStation parseSportsTalkStation = new ParseSportsTalkStation();
        parse(parser, httpResponse, null, url, parseSportsTalkStation, "sportsTalkStation.xml", true);
        closeConnection(httpResponse);

        // fetch the station
        Station station = parseSportsTalkStation.getStation();
        station.setId("stations/" + AppUtils.getAccountId() + "/" + id);
        station.type = "EspnTalk";

        // save it off
        httpResponse = httpPostWithRetry(url, getNewsStationAsXml(station), true);
        closeConnection(httpResponse);

        // return the station
        return station;
    }

    /*
     * Create a users station in the web tier.
     */
    @Override
    public void createStation(Station station) throws HttpException, Exception
    {
        // make the station url
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/%STATIONID%");
        // The station id goes in raw because it contains slashes. The body is the full station XML
        // without an image.
        url = expandVar(url, "%STATIONID%", station.getId(), false);

        // fetch it and save ratings if fetch works
        HttpResponse response = httpPostWithRetry(url, getStationXml(station, null), true);
        // Ratings are saved only when the post did not throw.
        saveStationRatings(station.getId(), station.getRatings());

        // close the url connection
        closeConnection(response);
    }

    /*
     * Debug.
     */
    public void debug(String url) throws HttpException, Exception
    {
        // connection settings
        BasicHttpParams params = new BasicHttpParams();
        // Diagnostic download. It GETs the URL with connection retries, logs the status and every
        // header, and writes the body to a numbered .m4a file on external storage.
        HttpConnectionParams.setConnectionTimeout(params, Constants.BRIVERO_WS_TIMEOUT_CONNECT_MSECS);
        HttpConnectionParams.setSoTimeout(params, Constants.BRIVERO_WS_TIMEOUT_DATA_MSECS);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        BriveroHttpClient httpClient = new BriveroHttpClient(url, params);
        HttpGet httpRequest = new HttpGet(url);
        HttpResponse response = httpGet(httpClient.getHttpClient(), httpRequest, true);

        Header[] headers = response.getAllHeaders();
        int countHeaders = headers.length;

        log.debug("$$$ url: " + url);
        log.debug("$$$ status code: " + response.getStatusLine().getStatusCode());
        log.debug("$$$ count of headers: " + countHeaders);

        int iHeader = 0;
        for(; iHeader < countHeaders; iHeader++)
        {
            log.debug("$$$ headers: " + (iHeader + 1) + ", name: " + headers[iHeader].getName() + ", value: " + headers[iHeader].getValue());
        }

        String stFile = PlatformApp.getExternalStoragePath();
        // The shared static count numbers the files, so successive calls from any instance do not
        // overwrite each other.
        stFile = PathUtils.add(stFile, "brivero/debug" + count + ".m4a");
        FileUtils.checkCreatePath(stFile, true);
        File fCreate = new File(stFile);
        fCreate.createNewFile();
        FileOutputStream fos = new FileOutputStream(stFile);

        StreamUtils.copy(response.getEntity().getContent(), fos, 32768);
        count++;

        closeConnection(response);
    }

    /*
     * Delete a playlist.
     */
    @Override
    public void deletePlaylist(String id) throws HttpException, Exception
    {
        // The playlist id goes in raw.
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/%PLAYLISTID%?delete=true");
        url = expandVar(url, "%PLAYLISTID%", id, false);

        // fetch it
        HttpResponse response = httpGet(url);

        // close the url connection
        closeConnection(response);
    }

    /*
     * Delete push id.
     */
    @Override
    public void deletePushId() throws HttpException, Exception
    {
        // Calls the push receiver's register with the flag true, where sendPushId passes false.
        // Without a push id nothing happens.
        String id = PlatformApp.getInAppMessagingId();
        if(false == StrUtils.safeEmpty(id)) UrbanAirshipBroadcastReceiver.register(id, true);
    }

    /*
     * Delete a station.
     */
    @Override
    public void deleteStation(String stationId) throws HttpException, Exception
    {
        // we don't care if it is a non custom station
        if(false == StrUtils.safeEmpty(stationId) && AppUtils.getEntityCoreId(stationId) < 100000) return;

        // make the url
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/%STATIONID%?delete=true");
        // Only stations whose core id is 100000 or more reach this request; lower ids returned
        // early above. An empty id skips that test and is sent.
        url = expandVar(url, "%STATIONID%", stationId, false);

        // fetch it
        HttpResponse response = httpGet(url);

        // close the url connection
        closeConnection(response);
    }

    /**
     * Perform a string substitution on a url providing the actual parameters.
     *
     * @param url The url to expand.
     *
     * @return The expanded url.
     *
     * @throws HttpException
     */
    @Override
    public String expandUrl(String url) throws HttpException
    {
        // Instance form used by almost every method. It takes the client id, protocols and format
        // from this instance.
        return expandUrl(url, clientId, protocol, secureProtocol, format);
    }

    /*
     * Set the explicit setting on the account.
     */
    @Override
    public void explicit(boolean info) throws HttpException, Exception
    {
        // The flag is sent as "1" or "0".
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/account/%ACCOUNTID%?explicit=%EXPLICIT%");
        String explicit = info ? "1" : "0";
        url = expandVar(url, "%EXPLICIT%", explicit);

        // fetch it
        HttpResponse response = httpGet(url);

        // close the url connection
        closeConnection(response);
    }

    /*
     * Favorite a station.
     */
    @Override
    public int favoriteStation(String stationId, boolean checkList) throws HttpException, Exception
    {
        // Same as the three-argument form with no comment.
        return favoriteStation(stationId, null, checkList);
    }

    /*
     * Favorite a station phase 2.
     */
    @Override
    public int favoriteStation(String stationId, String comment, boolean checkList) throws HttpException, Exception
    {
        // build the url
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationordering/%ACCOUNTID%");

        // fetch the max number we can use in our favorite order to be unique
        int order = -1;
        // The station list is locked while the favorites category is scanned for the highest
        // numeric fave value.
        synchronized(Session.stationList)
        {
            int countList = Session.stationList.size();
            if(checkList)
            {
                int maxValue = 0;
                for(int iItem = 0; iItem < countList; iItem++)
                {
                    StationCategory list = Session.stationList.get(iItem);
                    if(list.getId().compareToIgnoreCase("favorites") != 0) continue;

                    int countChildren = list.size();
                    for(int iChild = 0; iChild < countChildren; iChild++)
                    {
                        Station child = list.getStation(iChild);
                        // Unparsable fave values default to the running maximum, so they never
                        // raise it.
                        int childValue = StrUtils.safeParseInt(child.fave, maxValue);
                        if(childValue > maxValue)
                        {
                            maxValue = childValue;
                        }
                    }
                    break;
                }
                // Worked example: favorites with fave "3", "7" and "5" give order 7, so the entry
                // is sent with id 8 and 8 is returned. Without checkList order stays -1, so the id
                // sent and returned is 0.
                order = maxValue;
            }
        }

        if(LOGGING_DEBUG) log.debug("favorite: num: " + order);

        // make the XML
        StringBuffer xml = new StringBuffer();
        xml.append("<StationOrder>");
        xml.append("<Order id='" + Integer.toString(order + 1) + "' sid='"
                + stationId + "'");

        // A non-null comment appends an empty string, so the XML is the same either way.
        if(null != comment)
        {
            xml.append("");
        }

        xml.append("/>");
        xml.append("</StationOrder>");

        if(LOGGING_DEBUG) log.debug("favorite: sid: " + stationId + ", xml: " + xml.toString());

        // fetch it
        HttpResponse response = httpPostWithRetry(url, xml.toString(), true);

        // close the url connection
        closeConnection(response);

        return order + 1;
    }

    @Override
    public String fetchWSToken(boolean announce) throws HttpException, Exception {
        // Holds mLock for the whole exchange, including the recursive retries, so only one thread
        // fetches a token at a time and other requests wait.
        synchronized (mLock) {
            // Gets a new token for the current account. The aid query is passed through
            // AppUtils.signClientRequest and sent to the sideload endpoint when announce is true,
            // otherwise to the main one. 401, 409 and 412 each have a branch below.
            String accountId = AppUtils.getAccountId();
            // With no stored account id, the id is decoded from the "A" cookie set by the login
            // reply.
            if (StrUtils.safeEmpty(accountId)) {
                accountId = new String(B64.decode(getCookieValue("A")));
            }

            // announce selects both the endpoint and, in setWSToken below, whether the token is
            // kept only in memory.
            String url = announce ? expandUrl("%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/wstoken") : expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/wstoken2");

            String query = "aid=" + accountId;
            url += "?" + AppUtils.signClientRequest(query);

            if (LOGGING_DEBUG) {
                log.debug("wstoken: sideload: " + announce + ", retry: " + mWSTokenRetry + ", url: " + url);
            }

            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.BRIVERO_WS_TIMEOUT_CONNECT_MSECS);
            HttpConnectionParams.setSoTimeout(httpParameters, Constants.BRIVERO_WS_TIMEOUT_DATA_MSECS);
            HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
            HttpClient httpClient = new BriveroHttpClient(url, httpParameters).getHttpClient();

            HttpGet method = new HttpGet(url);
            httpSetup(method);

            int statusCode = 200;
            HttpResponse response = null;

            try {
                // Goes through executeRequest with connection retries but without the 401 handling
                // of httpGetWithRetry, so a 401 reply arrives here as an ordinary response.
                response = httpGet(httpClient, method, true);
            } catch (ClientProtocolException cpe) {
                if (LOGGING_ERROR) {
                    log.error("wstoken: client protocol exception: " + cpe.getMessage());
                }
                throw cpe;
            } catch (IOException ioe) {
                if (LOGGING_ERROR) {
                    log.error("wstoken: io exception: " + ioe.getMessage());
                }
                throw ioe;
            } finally {
                if (LOGGING_INFO) {
                    log.info("wstoken: saving cookies from response...");
                }
                if ((null != response) && (null != response.getStatusLine())) {
                    statusCode = response.getStatusLine().getStatusCode();

                    if (LOGGING_INFO)
                        log.info("wstoken: response login rc: " + statusCode);
                }
                // Cookies are saved only from a 200 reply. When the request threw, statusCode is
                // still its initial 200, but response is null and saveCookies ignores it.
                if (200 == statusCode) {
                    saveCookies(response);
                } else if (LOGGING_ERROR) {
                    log.error("wstoken: cookies not saved, bad status code: " + statusCode);
                }
            }

            statusCode = response.getStatusLine().getStatusCode();

            if (LOGGING_DEBUG) {
                log.debug("wstoken: status code: " + statusCode);
            }

            if (randomNetworkError) {
                statusCode = randomNetworkError(200);
            }

            ParseWSToken h = new ParseWSToken(announce);
            InputStream inputStream = getHttpInputStream(response, "wstoken.xml");
            parse(parser, response, inputStream, url, h, "wstoken.xml", true);

            closeConnection(response);

            // Only a 200 reply updates state: account id, token, tier and explicit flag.
            if (statusCode == HttpStatus.SC_OK) {
                //Save account info only if all previous steps are successful.
                String aid = AppUtils.getAccountId();
                int oldTier = AppUtils.getTier();
                boolean exp = AppUtils.getExplicit();

                //If server returns null, keep the old setting.
                aid = setIfNotEmpty(h.getAccountID(), aid);

                // announce is passed as the temp flag, so sideload tokens stay in memory and are
                // not written to settings.
                setWSToken(h.getWSToken(), announce);

                int tier = h.getTier();
                exp = h.getExplicit();

                // A tier change refetches user content so the session policy matches the new tier.
                // This is another network call made while mLock is held.
                if (tier != oldTier) {
                    UserContent uc = getUserContent();

                    synchronized (Session.userPolicy) {
                        Session.userPolicy = uc.mUserPolicy;
                    }
                }

                if (LOGGING_SECRET) {
                    log.debug("wstoken: new token fetched:" //
                            + " wstoken: " + mWSToken //
                            + ", accountId: " + aid //
                            + ", tier: " + tier //
                            + ", explicit: " + exp //
                    );
                }

                PlatformSettings settings = new PlatformSettings();

                String username = h.getUsername();
                if (StrUtils.safeEmpty(AppUtils.getUsername())) {
                    settings.setString("username", username);
                }

                // Account id, token, tier and explicit are persisted only for a token that
                // AppUtils accepts as valid, and never for sideload; otherwise a toast is shown.
                if (AppUtils.isValidWSToken(mWSToken) && !announce) {
                    AppUtils.setAccountId(aid);
                    settings.setString("wstoken", mWSToken);
                    settings.setInteger("tier", tier);
                    settings.setBoolean("explicit", exp);
                    settings.commit();
                } else {
                    AppUtils.toast("INVALID WSTOKEN DETECTED!!!");
                }

                // From here the body's own status code decides the branches below, so a 200 HTTP
                // reply can still lead to the 401, 409 or 412 handling.
                statusCode = h.getStatusCode();
            }

            //try again
            if ((statusCode == 401) && mWSTokenRetry) {
                // Last resort on 401: clear the jar, log in again with the stored username and
                // password, and call this method once more with mWSTokenRetry off, so a second 401
                // ends the chain.
                String username = AppUtils.getUsername();
                String password = AppUtils.getPassword();

                if (LOGGING_DEBUG) {
                    log.debug("wstoken: username: " + username);
                }

                // Without stored credentials the code falls through and returns the current token
                // unchanged.
                if (!StrUtils.safeEmpty(username) && !StrUtils.safeEmpty(password)) {
                    if (LOGGING_INFO) {
                        log.info("wstoken: resetting cookie jar: " + cookieJarFile);
                    }

                    resetCookies();

                    if (LOGGING_WARN) {
                        log.warn("wstoken: unable to get a new wstoken on first try.");
                    }

                    url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/login?un=%USERNAME%&pw=%PASSWORD%&al=%AUTOLOGIN%");
                    url = expandVar(url, "%USERNAME%", username);
                    url = expandVar(url, "%PASSWORD%", password);
                    url = expandVar(url, "%AUTOLOGIN%", "1");

                    httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.BRIVERO_WS_TIMEOUT_CONNECT_MSECS);
                    HttpConnectionParams.setSoTimeout(httpParameters, Constants.BRIVERO_WS_TIMEOUT_DATA_MSECS);
                    HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
                    httpClient = new BriveroHttpClient(url, httpParameters).getHttpClient();

                    method = new HttpGet(url);
                    httpSetup(method);

                    HttpResponse loginResponse = null;

                    try {
                        loginResponse = httpClient.execute(method);
                    } catch (Exception e) {
                        if (LOGGING_ERROR) {
                            log.error("wstoken: user login failed: " + e.getMessage());
                        }
                    } finally {
                        if (LOGGING_INFO) {
                            log.info("wstoken: saving cookies from user login response.");
                        }
                        if (LOGGING_INFO && loginResponse != null) {
                            log.info("wstoken: response login rc: " + loginResponse.getStatusLine().getStatusCode());
                        }
                        // The login reply's status is not checked. Its cookies are saved even if
                        // the login failed, and a null reply is ignored.
                        saveCookies(loginResponse);

                        // close connection and release related connection resources.
                        closeConnection(loginResponse);
                    }
                    if (LOGGING_INFO) {
                        log.info("wstoken: recursive call to get new wstoken.");
                    }
                    // Cleared only for the nested call; it is set back to true when that call
                    // finishes normally.
                    mWSTokenRetry = false;
                    return fetchWSToken(announce);
                } else {
                    if (LOGGING_WARN) {
                        log.warn("wstoken: can't do last gasp wstoken fetch because username or password are empty!");
                    }
                }
            } else if (statusCode == 409) {
                // 409 returns null at once and leaves both retry flags as they are.
                if (LOGGING_ERROR) {
                    log.error("wstoken: key revocation.");
                }
                return null;
            } else if (statusCode == 412 && mWSTokenRetryTimestamp) { // time stamp
                if (LOGGING_WARN) {
                    log.warn("wstoken: invalid time stamp.");
                }

                // On 412 the server time from the reply and the local clock are saved as
                // serverTime and clientTime. The fetch is then retried once with the time-stamp
                // retry off and the login fallback back on.
                long serverTime = h.getServerTime();

                PlatformSettings settings = new PlatformSettings();
                settings.setLong("serverTime", serverTime);
                settings.setLong("clientTime", System.currentTimeMillis());

                settings.commit();

                if (LOGGING_INFO) {
                    log.info("wstoken: recursive call to get new wstoken.");
                }

                mWSTokenRetry = true;
                mWSTokenRetryTimestamp = false;
                return fetchWSToken(announce);
            }

            // Both flags are restored before returning, so the next top-level call again gets one
            // login fallback and one time-stamp retry.
            mWSTokenRetry = true;
            mWSTokenRetryTimestamp = true;

            if (LOGGING_INFO) {
                log.info("wstoken: new wstoken retrieved.");
            }

            return mWSToken;
        }
    }

    @Override
    public void fillAlbum(Album album, boolean includeImage, int xpixel) throws HttpException, Exception {
        // Fetches only when the album has no tracks, or art is wanted but missing; fillWith then
        // copies the fetched album in.
        boolean fetchArt = (StrUtils.safeEmpty(album.getArtFile()) && includeImage);
        if ((album.getTracks().isEmpty()) || fetchArt) {
            album.fillWith(getAlbum(album.getIntId(), fetchArt, xpixel));
        }
    }

    @Override
    public void fillArtist(Artist artist, boolean addRelated, boolean addAlbums, boolean addTracks) throws HttpException, Exception {
        // Each part is requested only if asked for and still empty. getArtist is called even when
        // all three flags end up false.
        addRelated = artist.getRelatedArtists().isEmpty() && addRelated;
        addAlbums = artist.getAlbums().isEmpty() && addAlbums;
        addTracks = artist.getTracks().isEmpty() && addTracks;

        artist.fillWith(getArtist(artist.getIntId(), addRelated, addAlbums, addTracks));
    }

    @Override
    public void fillStation(Station s, String specialMode, boolean includeImage, boolean newStation) throws HttpException, Exception {
        String searchId = s.getId();
        // Art is requested only when asked for and the station has no art file yet; newStation is
        // passed on as getStation's fetchRatings.
        boolean includeArt = (includeImage && StrUtils.safeEmpty(s.getArtFile()));
        s.fillWith(getStation(searchId, specialMode, includeArt, newStation));
    }

    @Override
    public void fillTrack(Track t, boolean fetchArt, int xpixel) throws HttpException, Exception {
        // The song id is passed as getTrack's songId and the track's own id as trackId. Art is
        // fetched only when asked for and missing.
        int trackId = t.songId;
        int intId = t.getIntId();
        boolean getArt = (fetchArt && StrUtils.safeEmpty(t.getArtFile()));

        t.fillWith(getTrack(trackId, intId, getArt, xpixel));
    }

    @Override
    public ActivityStationTree getActivityTree(int dayPart, String timeStamp) throws HttpException, Exception {
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/xslte/activityDayPartTree?domain=%PLAYER_DOMAIN%&day=%DAY%&time=%TIME%");
        // Day part and time are URL-encoded into the query.
        url = expandVar(url, "%DAY%", "" + dayPart);
        url = expandVar(url, "%TIME%", "" + timeStamp);

        if (LOGGING_DEBUG) {
            log.debug("getting activity tree: " + url);
        }
        HttpResponse res = httpGet(url);

        ParseActivityStationTree h = new ParseActivityStationTree();
        parse(parser, res, null, url, h, "activityStationTree.xml", true);

        closeConnection(res);

        return h.getActivityStationTree();
    }

    @Override
    public String getAdImageFile(String url) throws HttpException, Exception {
        // Downloads an ad image into a temp file and returns its path; the caller owns the file.
        String imgFile = Global.getTempFile("ad");

        if (LOGGING_DEBUG) {
            log.debug("get ad image file: " + imgFile);
        }

        HttpResponse res = httpGet(url);
        InputStream inputStream = res.getEntity().getContent();
        OutputStream outputStream = new FileOutputStream(imgFile);

        StreamUtils.copy(inputStream, outputStream);

        closeConnection(res);

        if (LOGGING_DEBUG) {
            log.debug("image file exists: " + (new File(imgFile)).exists());
        }
        return imgFile;
    }

    @Override
    public Album getAlbum(int albumId, boolean includeImage, int xpixel) throws HttpException, Exception {
        // Album data comes from WebServicesCache when present. Otherwise the albumFull reply is
        // written into the cache and read back, so the returned object always comes from the
        // cache.
        Album a = wscache.getAlbum(albumId);
        if (null == a) {
            String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/xslte/albumFull?albumId=%ALBUMID%&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&site=%SITEID%");
            url = expandVar(url, "%ALBUMID%", Integer.toString(albumId));

            if (LOGGING_DEBUG) {
                log.debug("getAlbumInfo: fetching album info.");
            }

            HttpResponse res = httpGet(url);
            InputStream inputStream = getHttpInputStream(res, "getAlbumData.xml");
            wscache.writeAlbum(inputStream, albumId);

            closeConnection(res);
            a = wscache.getAlbum(albumId);
        }

        // The art file is attached on every call when includeImage is set, even when the album
        // itself came from the cache.
        if (includeImage) {
            a.setArtFile(getAlbumArtFile(albumId, xpixel, a.getCacheToken()));
        }
        return a;
    }

    @Override
    public String getAlbumArtFile(int albumId, int xpixel, String cachedToken) throws HttpException, Exception {
        // Looks up the cached image for this album and size, downloads it only when missing, and
        // returns the cache's file path.
        String file = WebServicesCache.getAlbumImage(albumId, xpixel);
        if (null == file) {
            HttpResponse res = httpGet(getAlbumArtUrl(albumId, xpixel, cachedToken));
            InputStream inputStream = res.getEntity().getContent();
            wscache.writeAlbumImage(inputStream, albumId, xpixel);

            file = WebServicesCache.getAlbumImage(albumId, xpixel);

            closeConnection(res);
        }
        return file;
    }

    @Override
    public String getAlbumStation(int albumId) throws HttpException, Exception {
        // Asks the station builder for a station seeded by the album and returns the station id
        // from its reply.
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?albumid=%SEARCHID%");
        url = expandVar(url, "%SEARCHID%", Integer.toString(albumId));

        if (LOGGING_SECRET) {
            log.debug("build album station: " + url);
        }
        HttpResponse res = httpGet(url);
        ParseStationBuilder h = new ParseStationBuilder();
        parse(parser, res, null, url, h, "getAlbumStation.xml", true);

        closeConnection(res);
        return h.getStationId();
    }

    @Override
    public Artist getArtist(int artistId, boolean getRelated, boolean getAlbums, boolean getTracks) throws HttpException, Exception {
        // Art is looked up or fetched before the data, so it is attached even when the data comes
        // from the cache.
        String strArtFilename = getArtistArt(artistId, null);
        Artist a = wscache.getArtistData(artistId);

        if (null == a) { // not cached yet.
            String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/xslte/artistFull?artistId=%ARTISTID%&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&site=%SITEID%");
            url = expandVar(url, "%ARTISTID%", Integer.toString(artistId));

            if (LOGGING_DEBUG) {
                log.debug("getArtistInfo: fetching artist info.");
            }
            HttpResponse res = httpGet(url);

            InputStream inputStream = getHttpInputStream(res, "getArtistData.xml");
            wscache.writeArtistData(inputStream, artistId);
            StreamUtils.safeClose(inputStream);

            a = wscache.getArtistData(artistId);
            closeConnection(res);
        }
        a.setArtFile(strArtFilename);
        return a;
    }

    @Override
    public String getArtistArt(int artistId, String cachedToken) throws HttpException, Exception {
        String strArtFilename = WebServicesCache.getArtistImage(artistId);

        if (StrUtils.safeEmpty(strArtFilename)) {
            String url = getArtistArtUrl(artistId, cachedToken);
            if (LOGGING_DEBUG) {
                log.debug("getArtistInfo: fetching artist art.");
            }

            HttpResponse res = httpGet(url);
            InputStream inputStream = res.getEntity().getContent();
            wscache.writeArtistImage(inputStream, artistId);

            StreamUtils.safeClose(inputStream);

            strArtFilename = WebServicesCache.getArtistImage(artistId);
            closeConnection(res);
        }
        return strArtFilename;
    }

    @Override
    public String getArtistStation(int artistId) throws HttpException, Exception {
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?artistid=%SEARCHID%");
        url = expandVar(url, "%SEARCHID%", Integer.toString(artistId));
        if (LOGGING_SECRET)
            log.debug("build artist station: " + url);

        HttpResponse res = httpGet(url);

        ParseStationBuilder h = new ParseStationBuilder();

        parse(parser, res, null, url, h, "getArtistStation.xml", true);

        closeConnection(res);

        return h.getStationId();
    }

    @Override
    public List<CachedObject> getCachedObjects() throws HttpException, Exception {
        String cachedDeviceId = AppUtils.getCacheDeviceId();
        if (LOGGING_DEBUG) {
            log.debug("getCachedObjects: cachedDeviceID: " + cachedDeviceId);
        }

        // Without a cache device id nothing is registered for this device, so an empty list is
        // returned with no request.
        if (StrUtils.safeEmpty(cachedDeviceId)) {
            return new ArrayList<CachedObject>();
        }

        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/player/cacheditems/%ACCOUNTID%/%CACHEDEVICEID%");
        url = expandVar(url, "%CACHEDEVICEID%", cachedDeviceId);
        HttpResponse res = httpGet(url);

        // alwaysReadResponse is true, so the body is first copied to cachedItems.xml in the debug
        // dir and parsed from that copy.
        InputStream inputStream = getHttpInputStream(res, "cachedItems.xml", true);

        ParseCachedItems h = new ParseCachedItems();
        parse(parser, res, inputStream, url, h, "getCachedObjects.xml", true);
        List<CachedObject> cachedObjects = h.getCachedObjects();
        closeConnection(res);
        log.debug("getCachedObjects size: " + cachedObjects.size());
        return cachedObjects;
    }

    @Override
    public Captcha getCaptchaImage() throws HttpException, Exception {
        // Always writes the same temp file, deleting any previous image first.
        String captchaFile = PathUtils.add(Global.getTempDir(), "captcha.jpg");
        if (LOGGING_DEBUG)
            log.debug("captchaFile: " + captchaFile);
        File file = new File(captchaFile);
        file.delete();

        String captchaId = null;

        // The random number makes each request a new captcha URL.
        int rnd = (new Random(System.currentTimeMillis())).nextInt();
        String strUrlCaptchaImage = expandUrl("%SECURE_PROTOCOL%://%STORE_DOMAIN%/register/NewCaptchaImage.do?rnd=%RANDOM_NUMBER%&site=%SITEID%");
        strUrlCaptchaImage = expandVar(strUrlCaptchaImage, "%RANDOM_NUMBER%", Integer.toString(rnd));
        if (LOGGING_DEBUG) {
            log.debug("strUrlCaptchaImage: " + strUrlCaptchaImage);
        }

        HttpResponse res = httpGet(strUrlCaptchaImage);
        if (LOGGING_DEBUG) {
            log.debug("status code: " + res.getStatusLine().getStatusCode());
        }

        // On 200 the X-Captcha-Id header must be present, or indexing [0] throws. A 401 left after
        // the retries returns the file path with a null id and no image written.
        if (200 == res.getStatusLine().getStatusCode()) {
            captchaId = res.getHeaders("X-Captcha-Id")[0].getValue();
            if (LOGGING_DEBUG) {
                log.debug("captchaFile: " + captchaFile);
            }
            InputStream inputStream = res.getEntity().getContent();
            FileUtils.checkCreatePath(captchaFile, true);
            OutputStream outputStream = new FileOutputStream(captchaFile);

            if (LOGGING_DEBUG) {
                log.debug("inputStream: " + inputStream + ", outputStream: " + outputStream);
            }
            StreamUtils.copy(inputStream, outputStream);

            closeConnection(res);
        }
        Captcha c = new Captcha();
        c.imageFile = captchaFile;
        c.id = captchaId;
        return c;
    }

    @Override
    public String getCookieJarFile() {
        return cookieJarFile;
    }

	/**
	 * The whole jar as one Cookie header value, or null before any jar is set.
	 */
	public String getCookies()
	{
		if (this.cookieJar != null)
			synchronized(this.cookieJar)
			{
				return this.cookieJar.string();
			}
		return null;
	}

	public String getDefaultAlbumArt(int nImageSize, String cacheToken) throws WebServices.HttpException, Exception
	{
		// Returns the default art file when it already exists. Otherwise album 0's image at this
		// size is downloaded into that path.
		String defaultArtFilename = Global.getDefaultAlbumArt(nImageSize);
		if (FileUtils.safeExists(defaultArtFilename))
			return defaultArtFilename;
		AppUtils.assertTrue(!StrUtils.safeEmpty(defaultArtFilename));

		String url = expandUrl("%PROTOCOL%://i-%LASTDIGIT%.images.example/e1/isv1/album/%CACHETOKEN%/%ALBUMID%/%ALTCLIENTBEHAVIOR%/1,0/%IMAGERES%.jpg");
		// Album 0 gives host digit 0.
		url = expandVar(url, "%LASTDIGIT%", "0");
		if (cacheToken == null)
			cacheToken = getDefaultCacheToken();
		url = expandVar(url, "%CACHETOKEN%", cacheToken);
		url = expandVar(url, "%ALBUMID%", Integer.toString(0));
		url = expandVar(url, "%IMAGERES%", Integer.toString(nImageSize));
		String urlMod = expandAltClientBehavior(url);

		getFile
		(
			defaultArtFilename,
			urlMod,
			null,
			true,
			null
		);
		return defaultArtFilename;
	}

	public void getDeviceStatus() throws WebServices.HttpException, Exception
	{
		// Checks the device registration. The code in the XML body must be 200, or an
		// HttpException with the body's message is thrown.
		String deviceId = AppUtils.getCacheDeviceId();
		String url = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/player/devicestatus/%ACCOUNTID%/%CACHEDEVICEID%";
		url = expandUrl(url);
		url = expandVar(url, "%CACHEDEVICEID%", deviceId);
		HttpResponse response = httpGet(url);
		ParseResponse pr = new ParseResponse();
		parse(this.parser, response, null, url, pr, "deviceStatus.xml", true);

		int statCode = pr.getCode();
		if (statCode != 200)
			throw new WebServices.HttpException(response, statCode, url, pr.getMessage());
		else
			log.debug("devicestatus: status code: " + statCode);
		closeConnection(response);
	}

	public String getFavoritesStation() throws WebServices.HttpException, Exception
	{
		String url = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?favs=true";
		url = expandUrl(url);
		HttpResponse response = httpGet(url);
		ParseStationBuilder pbs = new ParseStationBuilder();
		parse(this.parser, response, null, url, pbs, "getFavoritesStation.xml", true);
		closeConnection(response);
		String favStationId = pbs.getStationId();
		if (LOGGING_DEBUG)
			log.debug("ws: getFavoritesStation: " + favStationId);
		return favStationId;
	}

	public WordPressParser.FeaturedMusic getFeaturedMusicFeed(String tempFileName) throws WebServices.HttpException, Exception
	{
		// Downloads the feed to tempFileName and parses it with its own parser rather than the
		// shared SAX parser. If the download or parse fails, a copy left at that path by an
		// earlier call is parsed instead.
		FileInputStream fisForParser = null;
		HttpResponse response = null;
		WordPressParser parser = new WordPressParser();
		String feedUrl = "%PROTOCOL%://wp.%PLAYER_DOMAIN%.example/feed/atom/";
		feedUrl = feedUrl.replace("%PROTOCOL%", this.protocol);
		// The host is one of two fixed names, chosen by whether the player domain contains
		// ".stg.".
		if (Global.getProperty("PLAYER_DOMAIN", WebServices.Domains.getPlayerDomain()).contains(".stg."))
			feedUrl = feedUrl.replace("%PLAYER_DOMAIN%", "stg.sdradio");
		else
			feedUrl = feedUrl.replace("%PLAYER_DOMAIN%", "radio");
		try
		{
			response = httpGet(feedUrl);
			InputStream fisHttp = response.getEntity().getContent();
			File fileFeedFeaturedMusic = new File(tempFileName);
			fileFeedFeaturedMusic.delete();
			FileOutputStream fos = new FileOutputStream(tempFileName);
			StreamUtils.copy(fisHttp, fos);
			FileUtils.safeClose(fos);
			WordPressParser.FeaturedMusic fm = (WordPressParser.FeaturedMusic)parser.parse(new FileInputStream(tempFileName));
			if (fm == null)
			{
				// An unparsable download is deleted, so the catch below finds no file and
				// rethrows.
				new File(tempFileName).delete();
				throw new Exception("Error while parsing featured music feed from httpGet");
			}
			return fm;
		}
		catch (Exception e)
		{
			if (!new File(tempFileName).exists())
			{
				log.error("Exception while fetching the featured music wordfeed: " + e.getMessage());
				throw e;
			}
			// Fall back to the feed saved by an earlier call
			fisForParser = new FileInputStream(tempFileName);
			// Parses the copy saved by an earlier successful call; both the response and this
			// stream are closed in the finally block.
			WordPressParser.FeaturedMusic fmFeedCached = (WordPressParser.FeaturedMusic)parser.parse(fisForParser);
			if (fmFeedCached == null)
				throw new Exception("Cannot parse cached featured music feed !!!");
			return fmFeedCached;
		}
		finally
		{
			closeConnection(response);
			FileUtils.safeClose(fisForParser);
		}
	}

	/**
	 * Downloads a URL by GET, or by POST with postPacket, into toFilename, creating its directory
	 * and replacing any existing file.
	 */
	public void getFile(String toFilename, String url, String postPacket, boolean isGet, String ifModifedSince) throws WebServices.HttpException, Exception
	{
		HttpResponse response;
		if (isGet)
			response = httpGet(url, ifModifedSince, true, true, false);
		else
			response = httpPostWithRetry(url, postPacket, true);
		// The file is written only after the request has returned; a thrown request leaves the old
		// file in place.
		FileUtils.checkCreatePath(toFilename, true);
		File file = new File(toFilename);
		if (file.exists())
			file.delete();
		if (LOGGING_DEBUG)
			log.debug("getFile: file: " + toFilename + ", url: " + url + ", lmtime: " + ifModifedSince);
		FileOutputStream baos = new FileOutputStream(toFilename);
		StreamUtils.copy(response.getEntity().getContent(), baos);
		closeConnection(response);
	}

	public void getHttp(String url) throws WebServices.HttpException, Exception
	{
		httpGet(url);
	}

	/**
	 * Same as the three-argument form without forcing a copy.
	 */
	public InputStream getHttpInputStream(HttpResponse response, String debugFile) throws Exception
	{
		return getHttpInputStream(response, debugFile, false);
	}

	/**
	 * Returns the reply body, or null for a null response, an empty debugFile name or a missing
	 * entity.
	 */
	public InputStream getHttpInputStream(HttpResponse response, String debugFile, boolean alwaysReadResponse) throws Exception
	{
		if (response == null)
			return null;

		if (StrUtils.safeEmpty(debugFile))
			return null;

		if (LOGGING_DEBUG)
			log.debug("getHttpInputStream: response status code: " + response.getStatusLine().getStatusCode());

		if (response.getEntity() == null)
		{
			if (LOGGING_WARN)
				log.warn("getHttpInputStream: null response entity");
			return null;
		}

		InputStream inputStream = response.getEntity().getContent();

		// Without a debugger and without alwaysReadResponse, the live network stream is returned
		// as is.
		if (!(Debug.isDebuggerConnected()) && !(alwaysReadResponse))
			return inputStream;

		String debugFileName = debugFile;
		// Relative debug names go under the debug dir. The network stream is consumed into that
		// file, and a stream over the copy is returned instead.
		if ((StrUtils.safeEmpty(debugFile)) || (!(debugFile.startsWith("/"))))
			debugFileName = PathUtils.add(Global.getDebugDir(), debugFile);
		if (inputStream != null)
		{
			StreamUtils.copy(inputStream, new FileOutputStream(debugFileName));
			return new FileInputStream(debugFileName);
		}

		return inputStream;
	}

	/**
	 * Asks the store for app and partner info for this device, including push registration details
	 * when there is a push id.
	 */
	public InfoResponse getInfoResponse(boolean otaSpecified)
			throws WebServices.HttpException, Exception
			{
		synchronized (this.mLock)
		{
			InfoResponse infoResp = null;
			StringBuffer uri = new StringBuffer();
			uri.append("http://%STORE_DOMAIN%/wsv1");
			uri.append("/");
			uri.append("appinfo");
			uri.append("?account=" + AppUtils.getAccountId());
			uri.append("&partner=" + StrUtils.safeUrlArg(PlatformApp.getCarrier()));
			uri.append("&msisdn=" + PlatformApp.getPhoneNumber());
			uri.append("&model=" + StrUtils.safeUrlArg(PlatformApp.getDeviceModel()));
			uri.append("&ods=true");
			uri.append("&api=" + "embedded");
			uri.append("&client=" + Constants.BRIVERO_CLIENT.get());
			uri.append("&retry-ota=" + otaSpecified);

			String pushId = PlatformApp.getInAppMessagingId();
			if (!StrUtils.safeEmpty(pushId))
			{
				String propEnv = Global.getProperty("pushEnvironment", "production");

				// Production push is reported only in a production environment whose
				// pushEnvironment property is "production", the default; every other case reports
				// development.
				final String pushEnvironment = Domains.isProductionEnvironment() && "production".equalsIgnoreCase(propEnv) ? "production" : "development";
				uri.append("&push-env=").append(pushEnvironment);
				uri.append("&pushid=");
				uri.append(pushId);
				uri.append("&push-features=legacy");
			}

			String netType = PlatformApp.getNetworkTypeAsString();
			if (!StrUtils.safeEmpty(netType))
				uri.append("&nettype=" + netType);
			uri.append("&nettype_int=");
			uri.append(PlatformApp.getNetworkType());

			String deviceId = PlatformApp.getDeviceID();
			if (!(StrUtils.safeEmpty(deviceId)))
			{
				uri.append("&deviceid=");
				uri.append(deviceId);
			}

			if (AppUtils.inAnonymousLogin())
				uri.append("&anonymous=true");
			String urlString = expandUrl(uri.toString());

			if (LOGGING_INFO)
				log.info("SMUA getInfo: " + urlString);

			// exceptionOnFailure is set, and the cache file name is empty with caching off, so the
			// body is parsed straight from the network.
			HttpResponse response = httpGet(urlString, null, false, true, true);
			ParseInfoResponse pinr = new ParseInfoResponse();
			parse(this.parser, response, null, urlString, pinr, "", false);
			infoResp = pinr.getInfoResponse();
			// A 414 code switches on MMS connectivity to the store domain and asks again with
			// retry-ota=false, returning that answer. If connectivity cannot start, the 414 info
			// itself is returned.
			if ((infoResp != null) && (infoResp.getCode() == 414))
			{
				try
				{
					// The connectivity is ended in every case by the finally block below.
					int connectionStatus = PlatformApp.beginMmsConnectivity(Domains.getStoreDomain());
					if (connectionStatus >= 0)
						return getInfoResponse(false);
				}
				catch (Exception e)
				{
					AppUtils.catchException(e);
				}
				finally
				{
					PlatformApp.endMmsConnectivity();
				}
			}
			closeConnection(response);
			return infoResp;
		}
			}

	/**
	 * Returns the open body stream; the caller must close it, which also frees the connection.
	 */
	public InputStream getInputStream(String url, String postPacket, boolean isGet, String ifModifedSince)
			throws WebServices.HttpException, Exception
	{
		HttpResponse response;
		if (isGet)
			response = httpGet(url, ifModifedSince, true, true, false);
		else
			response = httpPostWithRetry(url, postPacket, true);
		return response.getEntity().getContent();
	}

	/**
	 * Lists the tracks recorded for a song. getOnDemandUrl uses it to find a playable alternative
	 * after a 405.
	 */
	public List<Track> getLicensed(int songId) throws WebServices.HttpException, Exception
	{
		String url = "%PROTOCOL%://%PLAYER_DOMAIN%/meta/songTracks?songId=%SONGID%&territory=%TERRITORY%&site=%SITEID%";
		url = expandUrl(url);
		url = expandVar(url, "%SONGID%", Integer.toString(songId));
		HttpResponse response = httpGet(url);
		ParseSongTracks pli = new ParseSongTracks();
		parse(this.parser, response, null, url, pli, "getLicensed.xml", true);
		closeConnection(response);
		return pli.getTracks();
	}

	/**
	 * Needs getMobileIdInfo(true) to have run and the partner to support song purchase. Partner
	 * and mobile id come from that info and are inserted unencoded.
	 */
	public String getMatchMusic(String searchType, int id) throws WebServices.HttpException, Exception
	{
		InfoResponse info = getMobileIdInfo();
		if (info == null)
			throw new Exception("Must get device info prior to making this call");
		if (!(info.getSupportsBuySong()))
			throw new Exception("Radio store is not supported");

		String partner = info.getPartner();
		String mobileId = info.getMobileId();
		StringBuffer uri = new StringBuffer();
		uri.append("http://%STORE_DOMAIN%/store/api/");
		uri.append("musicstore/MatchTrack.do");
		uri.append("?account=" + AppUtils.getAccountId());
		uri.append("&partner=" + partner);
		uri.append("&msisdn=" + mobileId);
		uri.append("&client=" + Constants.BRIVERO_CLIENT.get());
		uri.append("&api=" + "embedded");
		// searchType prefixes the id parameter: "track" with id 9 gives "&trackid=9".
		uri.append("&" + searchType + "id=" + id);

		// The extra headers map is created if needed, carries the token as BBI-AUTHORIZATION for
		// this one request in production, and is cleared afterwards, leaving the field an empty
		// map.
		if (this.headers == null)
			this.headers = new HashMap<String, String>();
		if (Domains.isProductionEnvironment())
		{
			if (this.mWSToken == null)
				fetchWSToken(false);
			this.headers.put("BBI-AUTHORIZATION", this.mWSToken);
		}

		String url = expandUrl(uri.toString());
		HttpResponse response = httpGet(url);
		this.headers.clear();
		String result = TextHelper.getText(response);
		closeConnection(response);
		return result;
	}

	/**
	 * Fetches once per process when update is true and nothing is cached; otherwise returns what
	 * is cached, possibly null. The class lock is held across the fetch, so concurrent callers
	 * wait rather than fetch twice.
	 */
	public InfoResponse getMobileIdInfo(boolean update) throws WebServices.HttpException, Exception
	{
		synchronized (WebServices.class)
		{
			if ((update) && (infoResponse == null))
				infoResponse = getInfoResponse(true);
			return infoResponse;
		}
	}

	/**
	 * Only the first id in the list is looked up; the host is fixed in the template, so expandUrl
	 * only fills placeholders.
	 */
	public List<WebServices.MusicId> getMusicIds(List<WebServices.MusicId> ids) throws WebServices.HttpException, Exception
	{
		String url = "http://www.radio.example/search/artistSongs.do?artistId=%ARTISTID%&songId=%SONGID%&maxSongs=1";
		url = expandUrl(url);
		url = expandVar(url, "%ARTISTID%", Integer.toString(ids.get(0).artistId));
		url = expandVar(url, "%SONGID%", Integer.toString(ids.get(0).songId));
		HttpResponse response = httpGet(url);
		ParseTrackIds pts = new ParseTrackIds();
		parse(this.parser, response, null, url, pts, "getMusicIds.xml", true);
		closeConnection(response);
		return pts.getMusicIds();
	}

	/**
	 * type is the template station's entity id, used for its core id and art; newsType fills the
	 * path segment.
	 */
	public Station getNewsStation(String type, String newsType, boolean getArt) throws WebServices.HttpException, Exception
	{
		String url = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/news/%TYPE%/%ACCOUNTID%/%COREID%";
		url = expandUrl(url);
		url = expandVar(url, "%TYPE%", newsType);
		// The core id goes in raw.
		url = expandVar(url, "%COREID%", Integer.toString(AppUtils.getEntityCoreId(type)), false);

		if (LOGGING_DEBUG)
			log.debug("building custom news station: " + url);

		HttpResponse response = httpGet(url);
		ParseNewsStation pnews = new ParseNewsStation();
		parse(this.parser, response, null, url, pnews, "newsStation.xml", true);
		Station s = pnews.getStation();

		if (getArt)
			s.setArtFile(getStationArt(type, 0, 383, null));

		closeConnection(response);
		return s;
	}

	/**
	 * Fills currentTrack and nextTrack with playable media for on-demand play. A reply without
	 * media is retried with the MP3_128 format, and a 405 for a current track that has a song id
	 * tries a licensed alternative.
	 */
	public void getOnDemandUrl(Track currentTrack, Track nextTrack, int quality, int format, String cacheToken, int channels, int bitrate)
			throws WebServices.HttpException, Exception
			{
		HttpResponse response = null;

		// Arguments are passed by position: quality fills lastTrackId, format fills lastMarker,
		// cacheToken the end reason, channels the elapsed seconds and bitrate the length. The
		// final null leaves the format to expandUrl.
		String odurl = getOnDemandWebServiceUrl(currentTrack, nextTrack, quality, format, cacheToken, channels, bitrate, null);
		try
		{
			response = httpGetWithRetry(odurl, null, true, true, false);

			ParseOnDemand parser = new ParseOnDemand();
			parse(this.parser, response, null, odurl, parser, "ondemand.xml", true);
			// Without a current track, the reply's entry fills nextTrack alone; otherwise
			// fillTrack's flag is false for the current track and true for the next one.
			if (currentTrack == null)
				parser.fillTrack(nextTrack, false);
			else
			{
				parser.fillTrack(currentTrack, false);
				parser.fillTrack(nextTrack, true);
			}
			if (!(parser.hasMedia()))
			{
				// try to heal transcoding hole if any
				if (LOGGING_WARN)
					log.warn("ods: hole in transcoding found: " + odurl);
				AppUtils.toast("Using alternate audio format...");
				// Same request again, with MP3_128 as the format; if this reply also has no media,
				// SorryNoMediaException is thrown.
				odurl = getOnDemandWebServiceUrl(currentTrack, nextTrack, quality, format, cacheToken, channels, bitrate, "MP3_128");
				response = httpGetWithRetry(odurl, null, true, true, false);

				ParseOnDemand retryParser = new ParseOnDemand();
				parse(this.parser, response, null, odurl, retryParser, "ondemand.xml", true);
				retryParser.fillTrack(currentTrack, false);
				retryParser.fillTrack(nextTrack, true);
				if (!(retryParser.hasMedia()))
					throw new WebServices.SorryNoMediaException(retryParser.getUrl(0));
			}
		}
		catch (WebServices.HttpException ex)
		{
			// Track not licensed for on demand: look through its licensed alternatives
			if ((ex.getStatusCode() == HttpStatus.SC_METHOD_NOT_ALLOWED) && (currentTrack != null) && ((currentTrack.songId != 0)))
			{
				// Only a 405 with a current track that has a song id reaches this search; every
				// other HttpException is rethrown below.
				assert currentTrack.songId != 0;
				if (LOGGING_INFO)
					log.info("Got a 405 back: go get a licensed track!  songId: " + currentTrack.songId);
				// Only the first licensed track that can play on demand is tried. Its reply fills
				// both the original current and next tracks, and the method returns. If none can
				// play, the original 405 is rethrown.
				List licensedTracks = getLicensed(currentTrack.songId);
				if ((licensedTracks != null) && (licensedTracks.size() > 0))
				{
					int cnt = licensedTracks.size();
					if (LOGGING_DEBUG)
						log.debug("Number of tracks got back: " + cnt);
					for (int i = 0; i < cnt; ++i)
					{
						Track licensedTrack = (Track)licensedTracks.get(i);
						if (licensedTrack.canPlayOnDemand())
						{
							if (LOGGING_DEBUG)
								log.debug("found a licensed track: " + i);
							odurl = getOnDemandWebServiceUrl(licensedTrack, null, quality, format, cacheToken, channels, bitrate, null);
							if (LOGGING_DEBUG)
								log.debug("new on demand web service url: " + odurl);
							response = httpGetWithRetry(odurl, null, true, true, false);

							ParseOnDemand retryParser = new ParseOnDemand();
							parse(this.parser, response, null, odurl, retryParser, "ondemand.xml", true);
							retryParser.fillTrack(currentTrack, false);
							retryParser.fillTrack(nextTrack, true);
							return;
						}
					}
				}
			}
			throw ex;
		}
		finally
		{
			// Runs on every exit, including the early return after a licensed retry.
			closeConnection(response);
		}
			}

  @Override
  public Playlist getPlaylist(String playlistId, boolean downloadArt) throws HttpException, Exception {
    // The playlist id goes in raw so its slashes stay path segments.
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/%PLAYLISTID%");
    url = expandVar(url, "%PLAYLISTID%", playlistId, false);

    HttpResponse fullResponse = httpGet(url);

    ParsePlaylist parseHandler = new ParsePlaylist();
    parse(this.parser, fullResponse, null, url, parseHandler, "getPlaylist.xml", true);

    Playlist playlist = parseHandler.getPlaylist();
    // Art is fetched here using the id from the reply, before the caller's id is set on the
    // playlist.
    playlist.setArtFile(getPlaylistArtFile(playlist.getId(), playlist.artUrl, playlist.getCacheToken()));
    playlist.setId(playlistId);
    closeConnection(fullResponse);

    if (downloadArt) {
      if (playlist != null) {
        String artFile = getPlaylistArtFile(playlistId, playlist.artUrl, playlist.getCacheToken());
        playlist.setArtFile(artFile);
      }
    }

    return playlist;
  }

  @Override
  public String getPlaylistArtFile(String playlistId, String playlistArtUrl, String cacheToken) throws HttpException, Exception {
    // The art is always saved as <playlistId>.scd in the playlist cache dir, and that path is
    // returned even when there is no art URL and nothing is downloaded.
    String artFile = PathUtils.add(Global.getCachePlaylistDir(), playlistId + ".scd");

    if (!StrUtils.safeEmpty(playlistArtUrl)) {
      if (LOGGING_DEBUG) {
        log.debug("getPlaylist: playlistArtUrl: " + playlistArtUrl);
      }

      // A value that is not an http URL is either a positive artist id, whose artist image is
      // used, or a server-relative path resolved by getImageFileOnServer. Example: "1234" gives
      // the artist art URL for artist 1234.
      if (!playlistArtUrl.startsWith("http://")) {
        int artistId = StrUtils.safeParseInt(playlistArtUrl, -1);
        if (LOGGING_DEBUG) {
          log.debug("getPlaylist: artistId: " + artistId);
        }

        if (artistId > 0) {
          if (LOGGING_DEBUG) {
            log.debug("getPlaylist: artist id pull.");
          }
          playlistArtUrl = getArtistArtUrl(artistId, cacheToken);
        } else {
          if (LOGGING_DEBUG) {
            log.debug("getPlaylist: custom image upload");
          }
          playlistArtUrl = getImageFileOnServer(playlistId, playlistArtUrl);
        }
      }

      // The alt-client-behavior segment is appended as a final path part and then filled.
      StringBuffer buffer = new StringBuffer();
      buffer.append(playlistArtUrl);
      buffer.append("/%ALTCLIENTBEHAVIOR%");

      playlistArtUrl = expandAltClientBehavior(buffer.toString());
      if (LOGGING_DEBUG) {
        log.debug("getPlaylist: " + playlistId + ", artfile: " + artFile + ", arturl: " + playlistArtUrl);
      }
      getFile(artFile, playlistArtUrl, null, true, null);
    }
    return artFile;
  }

  @Override
  public List<PlaylistNode> getPlaylistList() throws com.brivero.ws.WebServices.HttpException, Exception {
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/playlists/%ACCOUNTID%");
    HttpResponse fullResponse = httpGet(url);

    ParsePlaylistList parseHandler = new ParsePlaylistList();
    parse(this.parser, fullResponse, null, url, parseHandler, "getPlaylistList.xml", true);
    List<PlaylistNode> list = parseHandler.getPlaylistList();

    // Nodes whose art was saved earlier by getPlaylistArtFile get that local file as their image.
    for (PlaylistNode node : list) {
      String playlistArtFile = PathUtils.add(Global.getCachePlaylistDir(), node.playlistId + ".scd");
      if (FileUtils.safeExists(playlistArtFile)) {
        node.image = playlistArtFile;
      }
    }
    closeConnection(fullResponse);
    return list;
  }

  @Override
  public String getPlaylistStation(String playlistId) throws HttpException, Exception {
    // The playlist id goes in raw.
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?pl=%SEARCHID%");
    url = expandVar(url, "%SEARCHID%", playlistId, false);
    if (LOGGING_SECRET) {
      log.debug("build album station: " + url);
    }

    HttpResponse fullResponse = httpGet(url);

    ParseStationBuilder parseHandler = new ParseStationBuilder();
    parse(this.parser, fullResponse, null, url, parseHandler, "getPlaylistStation.xml", true);
    closeConnection(fullResponse);
    return parseHandler.getStationId();
  }

  @Override
  public List<Preset> getPresets() throws com.brivero.ws.WebServices.HttpException, Exception {
    // The presets belong to this account and cache device id.
    String cachedeviceId = AppUtils.getCacheDeviceId();
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/devicepresets/%ACCOUNTID%/%CACHEDEVICEID%");
    url = expandVar(url, "%CACHEDEVICEID%", cachedeviceId);

    HttpResponse fullResponse = httpGet(url);

    // Save the response to the cached list file, then parse it from there.
    String cachedListFile = Global.getCachedListFile();
    // The reply is saved to the cached list file and then parsed from that file.
    StreamUtils.copy(fullResponse.getEntity().getContent(), new FileOutputStream(cachedListFile));

    ParsePresets parseHandler = new ParsePresets();
    FileInputStream input = new FileInputStream(cachedListFile);
    parse(this.parser, fullResponse, input, url, parseHandler, "presets.xml", true);
    FileUtils.safeClose(input);

    List<Preset> list = parseHandler.getPresets();
    closeConnection(fullResponse);
    return list;
  }

  @Override
  public Recommendation getRecommendations(String recommendationsFile) throws HttpException, Exception {
    // Copies the feed into recommendationsFile and parses it with a dedicated parser, not the
    // shared SAX parser.
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/xslte/feeds/recommended?acctId=%ACCOUNTID%&client=%CLIENTID%&desc=true");
    HttpResponse fullResponse = null;
    InputStream content = null;
    FileOutputStream output = null;
    FileInputStream input = null;

    try {
      fullResponse = httpGet(url);
      content = fullResponse.getEntity().getContent();
      output = new FileOutputStream(recommendationsFile);
      StreamUtils.copy(content, output);
      FileUtils.safeClose(output);
      input = new FileInputStream(recommendationsFile);
      // The response and the reading stream are closed on every exit by the finally block.
      return (Recommendation) new ParseRecommendations().parse(input);
    } finally {
      closeConnection(fullResponse);
      FileUtils.safeClose(input);
    }
  }

  @Override
  public Playlist getSEOPlaylist(String seoPath) throws HttpException, Exception {
    // seoPath is "<searchFor>/<query>"; everything before the first slash is the search type. A
    // path without a slash makes substring throw.
    String searchFor = seoPath.substring(0, seoPath.indexOf('/'));
    String searchQuery = seoPath.substring(seoPath.indexOf('/') + 1);

    // Just encode the part after _/
    if (searchQuery.startsWith("_/")) {
      // Only the part after a leading "_/" is encoded; the marker itself stays literal.
      String encodeablePart = searchQuery.substring(0, 2) + StrUtils.safeUrlArg(searchQuery.substring(2));
      searchQuery = encodeablePart;
    } else {
      searchQuery = StrUtils.safeUrlArg(searchQuery);
    }

    // Unencode in the following special cases:
    // - /
    searchQuery = searchQuery.replaceAll("%2F", "/");
    // Example: "Artist/_/Title" is encoded, its encoded slashes are restored, and "/_/" then
    // collapses, so the server receives "Artist/Title".
    searchQuery = searchQuery.replaceAll("/_/", "/");

    // Try to find a result based on the seo search.
    try {
      String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/search/seo.do?maxResults=1&searchFor=%SEARCHFOR%" +
          "&query=%SEARCHQUERY%&minSimilarity=1&site=%SITEID%");
      url = expandVar(url, "%SEARCHFOR%", searchFor);
      // The query is already encoded, so it is inserted with String.replace rather than expandVar,
      // which would encode it a second time.
      url = url.replace("%SEARCHQUERY%", searchQuery);
      HttpResponse fullResponse = httpGet(url);

      if (LOGGING_DEBUG) {
        log.debug("seo: " + url);
      }

      ParseSEOPlaylist parseHandler = new ParseSEOPlaylist(this);
      parse(this.parser, fullResponse, null, url, parseHandler, "parseSEOPlaylist.xml", true);

      closeConnection(fullResponse);

      Playlist playlist = parseHandler.getPlaylist();

      // An empty SEO result is turned into an exception so that the catch below falls back to a
      // normal search; any other failure in the SEO attempt does the same.
      if (playlist == null || playlist.getObjects().size() == 0) {
        throw new Exception();
      }

      return parseHandler.getPlaylist();
    }
    // If no result found based on SEO search, try the normal search.
    catch (Exception e) {
      if (LOGGING_INFO) {
        log.info("seo: seo search failed, now trying regular search!");
      }
    }

    // Fallback search over albums and songs. Only the first result is used, turned into an album
    // playlist or a one-track playlist; other result types give null.
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/search/search.do?searchFor=%SEARCHFOR%&includeFilter=" +
        "%INCLUDEFILTER%&query=%SEARCHTEXT%&maxResults=%MAXRESULTS%&territory=%TERRITORY%&site=%SITEID%");
    url = url.replace("%SEARCHTEXT%", searchQuery);
    url = expandVar(url, "%SEARCHFOR%", "album,song", false);
    url = expandVar(url, "%INCLUDEFILTER%", "data", false);
    url = expandVar(url, "%MAXRESULTS%", "10");
    url += "&explicit=";
    url += AppUtils.getExplicit() ? "1" : "0";

    HttpResponse fullResponse = httpGet(url);

    ParseSearchResults parseHandler = new ParseSearchResults();
    parse(this.parser, fullResponse, null, url, parseHandler, "parseSearchResults.xml", true);
    closeConnection(fullResponse);

    List<SearchResult> results = parseHandler.getSearchResults();
    if (results == null || results.size() == 0) {
      return null;
    }

    SearchResult result = results.get(0);
    // An album result is loaded through getAlbum without art, and its tracks and review text fill
    // the playlist.
    if (result.type.compareTo("album") == 0) {
      AppUtils.toast("Loading album...");

      Album album = getAlbum(StrUtils.safeParseInt(result.attributes.get("id"), 0), false, 0);

      Playlist playlist = new Playlist();
      playlist.setName(album.getName());
      playlist.setDescription(album.getReviewText());
      playlist.setPlaylistType(Playlist.PlaylistType.ALBUM);
      playlist.getTracks().addAll(album.getTracks());
      return playlist;
    } else if (result.type.compareTo("song") == 0) {
      Track track = getTrack(StrUtils.safeParseInt(result.attributes.get("id"), 0), 0, false, 0);

      Playlist playlist = new Playlist();
      playlist.setName(track.getName());
      playlist.setDescription(track.copyright);
      playlist.setPlaylistType(Playlist.PlaylistType.PLAYLIST);
      playlist.getTracks().add(track);
      return playlist;
    }

    return null;
  }

  @Override
  public Station getSEOStation(String seoPath) throws HttpException, Exception {
    // Same path handling as getSEOPlaylist.
    String searchFor = seoPath.substring(0, seoPath.indexOf('/'));
    String searchQuery = seoPath.substring(seoPath.indexOf('/') + 1);

    // Any query string after "?" is dropped before encoding.
    if (searchQuery.contains("?")) {
      searchQuery = searchQuery.substring(0, searchQuery.indexOf('?'));
    }

    // Just encode the part after _/
    if (searchQuery.startsWith("_/")) {
      String encodeablePart = searchQuery.substring(0, 2) + StrUtils.safeUrlArg(searchQuery.substring(2));
      searchQuery = encodeablePart;
    } else {
      searchQuery = StrUtils.safeUrlArg(searchQuery);
    }

    // Unencode in the following special cases:
    // - /
    searchQuery = searchQuery.replaceAll("%2F", "/");
    searchQuery = searchQuery.replaceAll("/_/", "/");

    // Try to find a result based on the seo search.
    try {
      String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/search/seo.do?maxResults=1&searchFor=%SEARCHFOR%" +
          "&query=%SEARCHQUERY%&minSimilarity=1&site=%SITEID%");
      url = expandVar(url, "%SEARCHFOR%", searchFor);
      url = url.replace("%SEARCHQUERY%", searchQuery);
      HttpResponse fullResponse = httpGet(url);

      if (LOGGING_DEBUG) {
        log.debug("seo: " + url);
      }

      ParseSEOStation parseHandler = new ParseSEOStation(this);
      parse(this.parser, fullResponse, null, url, parseHandler, "parseSEOStation.xml", true);

      closeConnection(fullResponse);

      if (StrUtils.safeEmpty(parseHandler.getStationName()) ||
          StrUtils.safeEmpty(parseHandler.getStationURI())) {
        throw new Exception();
      }

      Station station = new Station();
      station.setName(parseHandler.getStationName());
      station.setId(parseHandler.getStationURI());
      return station;
    }
    // If no result found based on SEO search, try the normal search.
    catch (Exception e) {
      if (LOGGING_INFO) {
        log.info("seo: seo search failed, now trying regular search!");
      }
    }

    // Fallback search. The first result becomes a station id directly for stations, or through the
    // station builder for artists, albums and songs; other types give null.
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/search/search.do?searchFor=%SEARCHFOR%&includeFilter=" +
        "%INCLUDEFILTER%&query=%SEARCHTEXT%&maxResults=%MAXRESULTS%&territory=%TERRITORY%&site=%SITEID%");
    url = url.replace("%SEARCHTEXT%", searchQuery);
    url = expandVar(url, "%SEARCHFOR%", "station,artist,album,song", false);
    url = expandVar(url, "%INCLUDEFILTER%", "data", false);
    url = expandVar(url, "%MAXRESULTS%", "10");
    url += "&explicit=";
    url += AppUtils.getExplicit() ? "1" : "0";

    HttpResponse fullResponse = httpGet(url);

    ParseSearchResults parseHandler = new ParseSearchResults();
    parse(this.parser, fullResponse, null, url, parseHandler, "parseSearchResults.xml", true);
    closeConnection(fullResponse);

    List<SearchResult> results = parseHandler.getSearchResults();
    if (results == null || results.size() == 0) {
      return null;
    }

    SearchResult result = results.get(0);

    // A station result is addressed under the current account id.
    if (result.type.compareTo("station") == 0) {
      String stationId = result.attributes.get("id");
      Station station = new Station();
      station.setName(result.attributes.get("name"));
      station.setId("stations/" + AppUtils.getAccountId() + "/" + stationId);
      return station;
    } else if (result.type.compareTo("artist") == 0) {
      int artistId = StrUtils.safeParseInt(result.attributes.get("id"), 0);

      Station station = new Station();
      station.setName(result.attributes.get("name"));
      station.setId(getArtistStation(artistId));
      return station;
    } else if (result.type.compareTo("album") == 0) {
      int albumId = StrUtils.safeParseInt(result.attributes.get("id"), 0);

      Station station = new Station();
      station.setName(result.attributes.get("name"));
      station.setId(getAlbumStation(albumId));
      return station;
    } else if (result.type.compareTo("song") == 0) {
      int titleId = StrUtils.safeParseInt(result.attributes.get("id"), 0);

      Station station = new Station();
      station.setName(result.attributes.get("name"));
      // A song result is passed as getTitleStation's trackId, so the songid builder builds it.
      station.setId(getTitleStation(0, 0, titleId));
      return station;
    }

    return null;
  }

  @Override
  public String getSearchMusic(String query) throws HttpException, Exception {
    // Same preconditions and header handling as getMatchMusic: stored device info with song
    // purchase support.
    InfoResponse info = getMobileIdInfo();

    if (info == null) {
      throw new Exception("Must get device info prior to making this call");
    }
    if (!info.getSupportsBuySong()) {
      throw new Exception("Brivero Music Store is not supported");
    }

    String partner = info.getPartner();
    String mobileId = info.getMobileId();

    StringBuffer buffer = new StringBuffer();
    buffer.append("http://%STORE_DOMAIN%/store/api/");
    buffer.append("musicstore/MusicStore.do");
    buffer.append("?account=" + AppUtils.getAccountId());
    buffer.append("&partner=" + partner);
    buffer.append("&msisdn=" + mobileId);
    buffer.append("&client=" + Constants.BRIVERO_CLIENT.get());
    buffer.append("&api=embedded");
    buffer.append("&query=" + StrUtils.safeUrlArg(query));

    if (headers == null) {
      headers = new HashMap<String, String>();
    }

    // In production the token is sent for this request only, through the extra headers map, which
    // is cleared right after.
    if (Domains.isProductionEnvironment()) {
      if (mWSToken == null) {
        fetchWSToken(false);
      }
      headers.put("BBI-AUTHORIZATION", mWSToken);
    }

    HttpResponse response = httpGet(expandUrl(buffer.toString()));

    headers.clear();

    String result = TextHelper.getText(response);
    closeConnection(response);
    return result;
  }

  @Override
  public String getServerTime() throws HttpException, Exception {
    // Returns the server time from the reply as a decimal string.
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/time");

    HttpResponse fullResponse = httpGet(url);

    ParseServerTime parseHandler = new ParseServerTime();
    InputStream content = fullResponse.getEntity().getContent();
    parse(this.parser, fullResponse, content, url, parseHandler, "serverTime.xml", true);

    closeConnection(fullResponse);
    return Long.toString(parseHandler.getServerTime());
  }

  @Override
  public SimpleSettings getSimpleSettings() throws HttpException, Exception {
    // Posts the device profile to the settings endpoint, saves the reply to the web-services
    // settings file and parses it. Any HttpException returns getSettingsDefault instead.
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/player/simplesettings");
    String webServicesSettingsFile = Global.getWebServicesSettingsFile();

    PlatformSettings platform = new PlatformSettings();
    SimpleSettings settings = new SimpleSettings();

    String lmtime = platform.getString("serverSettingsLmTime", "");
    // When no lmtime was saved but an old settings file exists, the lmtime is recovered from that
    // file; a failure clears it.
    if (StrUtils.safeEmpty(lmtime) && FileUtils.safeExists(webServicesSettingsFile)) {
      try {
        // Get the old LMTime.
        FileInputStream input = new FileInputStream(webServicesSettingsFile);
        // skip XML declaration.
        for (int c = input.read(); c != '\n' && c != -1; c = input.read()) {
        }
        ParseSettings parseHandler = new ParseSettings();
        parse(this.parser, null, input, url, parseHandler, "getSettings.xml", true);
        FileUtils.safeClose(input);
        settings = parseHandler.getServerSettings();
        lmtime = parseHandler.getLmtime();
        platform.setString("serverSettingsLmTime", lmtime);
      } catch (Exception e) {
        e.printStackTrace();
        // On failure the recovered lmtime is dropped, so the next call tries the recovery again.
        platform.remove("serverSettingsLmTime");
        lmtime = "";
      }
    }

    ParseSettings parseHandler = null;
    FileInputStream input = null;
    try {
      parseHandler = new ParseSettings();
      // getFile replaces the settings file with the reply before it is parsed below.
      getFile(webServicesSettingsFile, url, getSettingsPostXml(), false, lmtime);
      input = new FileInputStream(webServicesSettingsFile);

      // skip XML declaration.
      for (int c = input.read(); c != '\n' && c != -1; c = input.read()) {
      }

      parse(this.parser, null, input, url, parseHandler, "getSettings.xml", true);
      FileUtils.safeClose(input);

      return parseHandler.getServerSettings();
    } catch (HttpException e) {
      e.printStackTrace();
      // A 304 also ends in the default settings returned below.
      if (e.getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
        AppUtils.toast("unable to get settings file");
        settings.changed = false;
      }

      return getSettingsDefault();
    }
  }

  @Deprecated
  @Override
  public List<SocialNetwork> getSocialNetworks() throws HttpException, Exception {
    // The reply is saved to the social network settings file and parsed from there, only when the
    // status is 200.
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/snmessage/%ACCOUNTID%");
    HttpResponse fullResponse = httpGet(url);

    if (LOGGING_DEBUG) {
      log.debug("response: " + fullResponse);
    }
    if (LOGGING_DEBUG) {
      log.debug("status code: " + fullResponse.getStatusLine().getStatusCode());
    }

    List<SocialNetwork> networks = null;

    // networks stays null unless the status is SC_OK.
    if (fullResponse != null && fullResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
      String socialSettingsFile = Global.getSocialNetworkSettingsFile();
      if (LOGGING_DEBUG) {
        log.debug("network settings file: " + socialSettingsFile);
      }
      FileOutputStream fs = new FileOutputStream(socialSettingsFile);
      StreamUtils.copy(fullResponse.getEntity().getContent(), fs);
      FileUtils.safeClose(fs);

      if (LOGGING_DEBUG) {
        log.debug("done copying stream to file.");
      }
      ParseSocialNetworkStatus parseHandler = new ParseSocialNetworkStatus();
      FileInputStream stream = null;
      try {
        stream = new FileInputStream(socialSettingsFile);
        parse(this.parser, fullResponse, stream, url, parseHandler, "getSocialNetworks.xml", true);
        FileUtils.safeClose(stream);
      } catch (Exception e) {
        if (LOGGING_ERROR) {
          log.error("exception parsing social network settings: " + e.getMessage());
        }

        String str = StrUtils.getLoggableString(FileUtils.getFileAsString(socialSettingsFile));

        if (LOGGING_ERROR) {
          log.error("social network settings xml: \n" + str);
        }
      }

      // A parse failure is logged with the saved XML, and whatever networks were parsed so far are
      // still returned.
      networks = parseHandler.getSocialNetworks();
      if (LOGGING_DEBUG) {
        log.debug("networks loaded: " + networks);
      }
      if (LOGGING_DEBUG) {
        log.debug("networks: size: " + networks.size());
      }
    }

    closeConnection(fullResponse);
    return networks;
  }

  @Override
  public Station getSportsStation(String coreEntityId, boolean getImage) throws HttpException, Exception {
    // The core id comes from coreEntityId and goes in raw.
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/news/EspnSports/%ACCOUNTID%/%COREID%");

    url = expandVar(url, "%COREID%", Integer.toString(AppUtils.getEntityCoreId(coreEntityId)), false);

    if (LOGGING_DEBUG) {
      log.debug("building sports talk station: " + url);
    }
    HttpResponse fullResponse = httpGet(url);

    ParseSportsStation parseHandler = new ParseSportsStation();
    parse(this.parser, fullResponse, null, url, parseHandler, "sportsStation.xml", true);

    Station station = parseHandler.getStation();

    if (getImage) {
      station.setArtFile(getStationArt(coreEntityId, 0, 383, null));
    }

    closeConnection(fullResponse);
    return station;
  }

  @Override
  public Station getSportsTalkStation(String playerid, boolean downloadArt) throws WebServices.HttpException, Exception {
    // Same as getSportsStation, using the talk template.
    int coreid = AppUtils.getEntityCoreId(playerid);
    String stationUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/news/EspnTalk/%ACCOUNTID%/%COREID%");
    stationUrl = expandVar(stationUrl, "%COREID%", Integer.toString(coreid), false);
    if (LOGGING_DEBUG) log.debug("building sports talk station: " + stationUrl);
    HttpResponse response = httpGet(stationUrl);
    ParseSportsTalkStation handler = new ParseSportsTalkStation();
    parse(parser, response, null, stationUrl, handler, "sportsTalkStation.xml", true);
    Station station = handler.getStation();
    if (downloadArt) {
      String artFile = getStationArt(playerid, 0, 383, null);
      station.setArtFile(artFile);
    }
    closeConnection(response);
    return station;
  }

  @Override
  public Station getStation(String stationId, String stationType, boolean downloadArt, boolean fetchRatings) throws WebServices.HttpException, Exception {
    // Returns station data from the cache or from stationFull, then optionally resolves art and
    // ratings.
    Station station;
    // Note: if there is already station art but if it's from a live stream station, we want to download the provided station art.. 
    boolean isLiveStreamStation = AppUtils.isLiveStreamStation(stationType);
    if (LOGGING_DEBUG) log.debug("getStationData: " + stationId + ", art: " + downloadArt + ", ratings: " + fetchRatings);
    // Live stream stations skip the cached data.
    if (isLiveStreamStation) station = null;
    else station = wscache.getStationData(stationId);
    // A station whose image should not be cached is refetched even when its data is cached.
    if (station == null || !wscache.shouldCacheStationImage(stationId)) {
      if (LOGGING_DEBUG) log.debug("getStationData: unable to find station data in wscache.");
      String stationUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/xslte/stationFull?sid=%STATIONID%&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&site=%SITEID%");
      stationUrl = expandVar(stationUrl, "%STATIONID%", stationId, false);
      if (LOGGING_DEBUG) log.debug("getStationData: fetching station data.");
      HttpResponse response = httpGet(stationUrl);
      if (LOGGING_DEBUG) log.debug("getStationData: writing station data to cache.");
      InputStream inputStream = getHttpInputStream(response, "getStationData.xml");
      wscache.writeStationData(inputStream, stationId);
      closeConnection(response);
      station = wscache.getStationData(stationId);
      closeConnection(response);
    }
    // After this point the station must exist and have an id.
    AppUtils.assertTrue(station != null);
    AppUtils.assertTrue(!StrUtils.safeEmpty(station.getId()));
    if (downloadArt) {
      if (LOGGING_DEBUG) log.debug("getStationData: fetching art: " + stationId);
      String stationImage = wscache.getStationImage(stationId);
      if (LOGGING_DEBUG) log.debug("getStationData: station image: " + stationImage + ", exists: " + FileUtils.safeExists(stationImage));
      // A cached image is reused only for non-live stations whose image may be cached.
      if (FileUtils.safeExists(stationImage) && !isLiveStreamStation && wscache.shouldCacheStationImage(stationId)) {
        station.setArtFile(stationImage);
      } else {
        String stationImageFile = getStationArtCached(stationId);
        if (LOGGING_DEBUG) log.debug("getStationData: stationImageFile: " + stationImageFile);
        String stationArt = station.art;
        // The art field decides the source. A number is an artist id whose image is used; an http
        // URL is downloaded into the cache; a name ending in jpg or png is a server-relative path;
        // anything else falls back to the cached image or a generated station art URL.
        if (StrUtils.isInteger(stationArt)) {
          if (LOGGING_DEBUG) log.debug("getStationData: artist url from xml is an integer, so must be an artist id: " + stationArt);
          int artistId = StrUtils.safeParseInt(stationArt, -1);
          if (artistId > 0) {
            if (LOGGING_DEBUG) log.debug("getStationData: getting artist art as station image: " + artistId);
            String artistArt = getArtistArt(artistId, null);
            station.setArtFile(artistArt);
          }
        } else if (!StrUtils.safeEmpty(stationArt) && stationArt.toLowerCase(Locale.US).startsWith("http://")) {
          // A failed download clears the art file, so the thumbnail fallback below takes over.
          try {
            if (LOGGING_DEBUG) log.debug("getStationData: pulling station image from network: file: " + stationImageFile + ", url: " + stationArt);
            HttpResponse response = httpGet(stationArt);
            InputStream inputStream = response.getEntity().getContent();
            wscache.writeStationImage(inputStream, stationId);
            StreamUtils.safeClose(inputStream);
            station.setArtFile(wscache.getStationImage(stationId));
          } catch (Exception e) {
            station.setArtFile(null);
            e.printStackTrace();
          }
        } else if (!StrUtils.safeEmpty(stationArt) && (stationArt.toLowerCase(Locale.US).endsWith("jpg") || stationArt.toLowerCase(Locale.US).endsWith("png"))) {
          if (LOGGING_DEBUG) log.debug("getStationData: pulling station image from partial network url: file: " + stationImageFile + ", url: " + stationArt);
          // The server-relative path is fetched into the station's art file, then copied into the
          // cache.
          String imageFromServer = getImageFileOnServer(station.getId(), stationArt);
          if (LOGGING_DEBUG) log.debug("getStationData: image file on server: " + imageFromServer);
          getFile(stationImageFile, imageFromServer, null, true, null);
          FileInputStream inputStream = new FileInputStream(stationImageFile);
          wscache.writeStationImage(inputStream, stationId);
          FileUtils.safeClose(inputStream);
          station.setArtFile(wscache.getStationImage(stationId));
        } else {
          // Live stations, and stations with no cached image, get station art generated from the
          // URL scheme, seeded with the first artist.
          station.setArtFile(wscache.getStationImage(stationId));
          boolean stationHasImage = FileUtils.safeExists(station.getArtFile());
          if (!stationHasImage || isLiveStreamStation) {
            int firstArtistId = 0;
            if (station.getArtists() != null && station.getArtists().size() > 0)
              firstArtistId = ((Artist) station.getArtists().get(0)).getIntId();
            String artfile = getStationArt(station.getId(), firstArtistId, 383, station.getCacheToken());
            station.setArtFile(artfile);
          }
        }
      }
      if (LOGGING_DEBUG) log.debug("getStationData: station.artlocal: " + station.getArtFile() + ", exists: " + FileUtils.safeExists(station.getArtFile()));
      // If all of that left no file, the cached thumbnail is tried, and then a single-station tile
      // request.
      if (!FileUtils.safeExists(station.getArtFile())) {
        // As a last result, use the thumbnail for the icon...
        if (LOGGING_WARN) log.warn("getStationData: pulling station thumbnail since I can't find station art!");
        station.setArtFile(wscache.getStationThumbnail(stationId));
        if (LOGGING_WARN) log.warn("getStationData: station.artlocal: " + station.getArtFile());
        if (station.getArtFile() == null) {
          List<Station> stations = new ArrayList<Station>();
          stations.add(station);
          if (LOGGING_WARN) log.warn("getStationData: get station tile: " + stationId);
          Map<String, BriveroTile> tiles = getStationTiles(stations, 383);
          if (tiles.containsKey(stationId))
            station.setArtFile(tiles.get(stationId).file);
        }
      }
      if (LOGGING_INFO) log.info("getStationData: station.artlocal: " + station.getArtFile());
    }
    if (LOGGING_DEBUG) log.info("getStationData: ratings: " + fetchRatings);
    // Ratings are replaced, not merged, with a fresh fetch.
    if (fetchRatings) {
      station.getRatings().clear();
      station.getRatings().addAll(getStationRatings(stationId));
    }
    return station;
  }

  @Override
  public String getStationArt(String stationId, int artistId, int size, String cacheToken) throws WebServices.HttpException, Exception {
    // Downloads the station image into the cache. On any failure it downloads the artist image
    // into a temp file instead, and returns that file without caching it for the station.
    String file = null;
    try {
      String stationArtUrl = getStationArtUrl(stationId, size, cacheToken);
      if (LOGGING_DEBUG) log.debug("getStationArt: fetching station art: " + stationArtUrl);
      HttpResponse response = httpGet(stationArtUrl);
      InputStream inputStream = response.getEntity().getContent();
      wscache.writeStationImage(inputStream, stationId);
      closeConnection(response);
      file = wscache.getStationImage(stationId);
    } catch (Exception e) {
      // artistId may be 0 when the caller has no artist.
      String artistArtUrl = getArtistArtUrl(artistId, cacheToken);
      if (LOGGING_DEBUG) log.debug("getStationArt: fetching station art (backup).");
      HttpResponse response = httpGet(artistArtUrl);
      InputStream inputStream = response.getEntity().getContent();
      String stationArtFile = Global.getTempFile("jpg");
      if (LOGGING_DEBUG) log.debug("getStationArt: stationArtFile: " + stationArtFile);
      FileOutputStream outputStream = new FileOutputStream(stationArtFile);
      StreamUtils.copy(inputStream, outputStream);
      FileUtils.safeClose(outputStream);
      closeConnection(response);
      file = stationArtFile;
    }
    return file;
  }

  @Override
  public String getStationArtCached(String stationId) throws WebServices.HttpException, Exception {
    // Returns the cached image path when that file exists, otherwise the path
    // <cacheDir>/<stationId>.jpg, which may not exist yet.
    String artFile = wscache.getStationImage(stationId);
    if (!FileUtils.safeExists(artFile)) {
      String stationArtFile = PathUtils.add(Global.getCacheDir(), stationId + ".jpg");
      artFile = stationArtFile;
    }
    return artFile;
  }

  @Override
  public List<StationCategory> getStationList(String fname) throws WebServices.HttpException, Exception {
    // The full reply is kept in fname and parsed from there.
    String url = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/mobile/stationTreeMobile?&client=%CLIENTID%&domain=%PLAYER_DOMAIN%&acctId=%ACCOUNTID%&territory=%TERRITORY%&site=%SITEID%";
    url = expandUrl(url);
    HttpResponse response = httpGet(url);
    FileOutputStream output = new FileOutputStream(fname);
    StreamUtils.copy(response.getEntity().getContent(), output);
    FileUtils.safeClose(output);
    ParseStationList handler = new ParseStationList();
    FileInputStream istream = new FileInputStream(fname);
    parse(parser, response, istream, url, handler, "getStationList.xml", true);
    FileUtils.safeClose(istream);
    List<StationCategory> stations = handler.getStationList();
    closeConnection(response);
    return stations;
  }

  @Override
  public List<Rating> getStationRatings(String stationId) throws WebServices.HttpException, Exception {
    // Ratings belong to the station's owner: both the account id and the core id come from the
    // station id, not from the logged-in account.
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/ratings/%STATIONACCOUNTID%/%STATIONCOREID%");
    AppUtils.assertTrue(stationId.length() > 0);
    String accountId = Integer.toString(AppUtils.getEntityAccountId(stationId));
    String coreId = Integer.toString(AppUtils.getEntityCoreId(stationId));
    url = expandVar(url, "%STATIONACCOUNTID%", accountId, false);
    url = expandVar(url, "%STATIONCOREID%", coreId, false);
    HttpResponse response = httpGet(url);
    ParseStationRatings parser = new ParseStationRatings();
    parse(this.parser, response, null, url, parser, "stationRatings.xml", true);
    closeConnection(response);
    return parser.getRatings();
  }

  @Override
  public Map<String, BriveroTile> getStationTiles(List<Station> stations, int imageRes) throws WebServices.HttpException, Exception {
    // Returns one tile image per station. Local thumbnails are reused except for live stream
    // stations, and the rest are requested together as one horizontal strip and cut apart.
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/isv1/filmstrip/%ALTCLIENTBEHAVIOR%/fit/1,0/%IMAGERES%.jpg");
    url = expandVar(url, "%IMAGERES%", Integer.toString(imageRes));
    url = expandAltClientBehavior(url);
    Profile prof = new Profile("getStationTiles()");
    Map<String, BriveroTile> stationImages = new HashMap<String, BriveroTile>();
    // Create the post data listing the stations whose tiles are not cached locally...
    List<String> stationIds = new ArrayList<String>();
    if (LOGGING_DEBUG) log.debug("getStationTiles: creating post data");
    prof.start("create post data");
    StringBuffer sb = new StringBuffer();
    sb.append("<cells>");
    // Each station either gets a local tile right away or is added both to stationIds and to the
    // post body, in the same order.
    int size = stations.size();
    for (int i = 0; i < size; i++) {
      boolean isLiveStreamStation = AppUtils.isLiveStreamStation(stations.get(i));
      String localPath = PathUtils.add(Global.getThumbnailDir(), stations.get(i).getId() + ".jpg");
      File localThumbnail = new File(localPath);
      Station st = stations.get(i);
      if (localThumbnail.exists() && !isLiveStreamStation) {
        BriveroTile tile = new BriveroTile();
        tile.id = st.getId();
        tile.file = localPath;
        tile.local = true;
        stationImages.put(st.getId(), tile);
      } else {
        String stationId = stations.get(i).getId();
        String type = stations.get(i).type;
        stationIds.add(stationId);
        String substring = stationId.substring(stationId.lastIndexOf('/') + 1);
        sb.append("<cell>station/");
        // A station with a type other than "stream" is addressed with the current account id:
        // "stations/77/1234567" becomes "station/<account>/1234567". A station with no type, or
        // type "stream", is just "station/1234567".
        if (!StrUtils.safeEmpty(type) && !StrUtils.safeCompareIgnoreCase(type, "stream")) {
          sb.append(AppUtils.getAccountId()).append("/").append(substring);
        } else {
          sb.append(substring);
        }
        sb.append("</cell>");
      }
    }
    sb.append("</cells>");
    prof.end("create post data");
    // With a debugger attached, the post body is also written to the debug dir.
    if (android.os.Debug.isDebuggerConnected()) {
      String filename = PathUtils.add(Global.getDebugDir(), "stationListPost.xml");
      FileUtils.writeToFile(filename, sb.toString());
    }
    // Call the API and download the image...
    int imgcount = stationIds.size();
    if (LOGGING_DEBUG) log.debug("station images cached: " + (stations.size() - imgcount) + ", station images to fetch: " + imgcount);
    // With every tile local, no request is made.
    if (imgcount > 0) {
      if (LOGGING_DEBUG) log.debug("making http request to get station tile strip, must fetch: " + imgcount + " station images.");
      try {
        // receive it as a large image file...
        prof.start("http call");
        HttpResponse response = httpPostWithRetry(url, sb.toString(), true);
        prof.end("http call");
        prof.start("write station tiles file");
        String tilesFile = PathUtils.add(Global.getThumbnailDir(), "tileStrip.jpg");
        if (LOGGING_DEBUG) log.debug("tilesFile: " + tilesFile);
        FileUtils.checkCreatePath(tilesFile, true);
        FileOutputStream fileStream = new FileOutputStream(tilesFile);
        StreamUtils.copy(response.getEntity().getContent(), fileStream);
        FileUtils.safeClose(fileStream);
        prof.end("write station tiles file");
        // cut each station's assumed image from the file...
        if (LOGGING_DEBUG) log.debug("cutting up tiles file: " + imgcount);
        prof.start("cut up tiles");
        // The strip is decoded as one bitmap and recycled in the finally block after cutting.
        Bitmap bmap = BitmapFactory.decodeFile(tilesFile);
        try {
          for (int i = 0; i < imgcount; i++) {
            // Tile i sits at x = i * imageRes in the returned strip, so for imageRes = 383 the third
            // tile (i = 2) spans x 766 to 1148. This only works while stationIds keeps the same
            // order as the <cell> entries in the post body.
            Bitmap tileBmap = Bitmap.createBitmap(bmap, i * imageRes, 0, imageRes, imageRes, null, false);
            if (tileBmap != null) {
              String tilePath = PathUtils.add(Global.getThumbnailDir(), stationIds.get(i) + ".jpg");
              FileUtils.checkCreatePath(tilePath, true);
              FileOutputStream outputStream = new FileOutputStream(tilePath);
              tileBmap.compress(CompressFormat.JPEG, 80, outputStream);
              FileUtils.safeClose(outputStream);
              AppUtils.unloadBitmap(tileBmap);
              BriveroTile tile = new BriveroTile();
              tile.id = stationIds.get(i);
              tile.file = tilePath;
              tile.local = false;
              stationImages.put(tile.id, tile);
            }
          }
          prof.end("cut up tiles");
          prof.close();
        } finally {
          bmap.recycle();
          closeConnection(response);
        }
        if (LOGGING_DEBUG) log.debug("getStationTiles:\n\n" + prof.toString());
        return stationImages;
      } catch (Throwable e) {
        // On any failure, stations not yet cut get a tile pointing at their usual thumbnail path,
        // which may not exist. Tiles cut before the failure are kept.
        if (LOGGING_ERROR) log.error("getStationTiles: exception: " + e.getMessage());
        // Be safe and just provide a default thumbnail if the bmap load failed...
        for (int i = 0; i < imgcount; i++) {
          try {
            if (!stationImages.containsKey(stationIds.get(i))) {
              String tilePath = PathUtils.add(Global.getThumbnailDir(), stationIds.get(i) + ".jpg");
              BriveroTile tile = new BriveroTile();
              tile.id = stationIds.get(i);
              tile.file = tilePath;
              tile.local = false;
              stationImages.put(stationIds.get(i), tile);
            }
          } catch (Exception e1) {
            if (LOGGING_ERROR) log.error("getStationTiles: exception trying to set default: " + e1.getMessage());
            return stationImages;
          }
        }
      }
    }
    return stationImages;
  }

  @Override
  public SubscriptionOffers getSubscriptionInfo() throws WebServices.HttpException, Exception {
    // Uses the versioned SubscriptionInfo endpoint with no extra style parameters.
    return getSubscriptionOffers("SubscriptionInfo" + Configure.SmuaVersion + ".do", "");
  }

  @Override
  public String getTinyUrl(String url) throws WebServices.HttpException, Exception {
    // Posts the URL in an alias request for this site and returns the short form from the reply.
    String apiUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/geturlalias/%ACCOUNTID%");
    StringBuffer xml = new StringBuffer();
    xml.append("<urlaliasrequest>");
    // The URL is XML-escaped before it goes into the body.
    xml.append("<url id=\"1\" site=\"" + Constants.BRIVERO_SITE_ID.get() + "\">");
    // The URL is passed through XmlUtils.escapeXml before it goes into the XML body.
    xml.append(XmlUtils.escapeXml(url));
    xml.append("</url>");
    xml.append("</urlaliasrequest>");
    if (LOGGING_DEBUG) log.debug("tinyurl: url: " + apiUrl);
    if (LOGGING_DEBUG) log.debug("tinyurl: xml: " + xml.toString());
    HttpResponse response = httpPostWithRetry(apiUrl, xml.toString(), true);
    ParseTinyUrl handler = new ParseTinyUrl();
    parse(parser, response, null, url, handler, "getTinyUrl.xml", true);
    closeConnection(response);
    return handler.getTinyUrl();
  }

  @Override
  public String getTitleStation(int songId, int programId, int trackId) throws WebServices.HttpException, Exception {
    // Builds a station from the first nonzero id among trackId, programId and songId. With all
    // three zero, apiUrl stays null and expandVar throws.
    String apiUrl = null;
    int searchId = 0;
    if (trackId != 0) {
      apiUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?songid=%SEARCHID%");
      searchId = trackId;
    } else if (programId != 0) {
      apiUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?pid=%SEARCHID%");
      searchId = programId;
    } else if (songId != 0) {
      // A song id is first resolved through getTrackMeta, and the song id in its reply is used.
      TrackMeta meta = getTrackMeta(songId);
      apiUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?songid=%SEARCHID%");
      searchId = meta.songid;
    }
    apiUrl = expandVar(apiUrl, "%SEARCHID%", Integer.toString(searchId));
    if (LOGGING_SECRET) log.debug("build track station: " + apiUrl);
    HttpResponse response = httpGet(apiUrl);
    ParseStationBuilder handler = new ParseStationBuilder();
    parse(parser, response, null, apiUrl, handler, "getTitleStation.xml", true);
    closeConnection(response);
    return handler.getStationId();
  }

  @Override
  public Track getTrack(int songId, int trackId, boolean download, int size) throws WebServices.HttpException, Exception {
    // Track data comes from the cache by song id and is fetched from songFull only when missing.
    Track track = wscache.getTrackData(songId);
    if (track == null) {
      String trackUrl = null;
      trackUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/xslte/songFull?songId=%SONGID%&trackId=%TRACKID%&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&beacon=expand&site=%SITEID%");
      trackUrl = expandVar(trackUrl, "%SONGID%", Integer.toString(songId));
      trackUrl = expandVar(trackUrl, "%TRACKID%", Integer.toString(trackId));
      if (LOGGING_DEBUG) log.debug("getArtistInfo: fetching artist info.");
      HttpResponse response = httpGet(trackUrl);
      InputStream inputStream = getHttpInputStream(response, "getTrackData.xml");
      wscache.writeTrackData(inputStream, songId);
      track = wscache.getTrackData(songId);
      closeConnection(response);
    }
    // With download set, the album art at the given size is attached.
    if (download) {
      String artFile = getAlbumArtFile(track.getAlbumId(), size, null);
      track.setArtFile(artFile);
    }
    return track;
  }

	@Override
	public String getTrackListStation(List<Track> tracks) throws HttpException, Exception {
		// Creates a custom station from a list of tracks. Its id uses the current seconds as the
		// core id, and createStation posts it along with its ratings.
		Station station = new Station();
		station.setId("stations/" + AppUtils.getAccountId() + "/"
				+ Long.toString(TimeUtils.nowSecs()));
		int ntracks = tracks.size();
		
		HashSet<String> artistIds = new HashSet<String>();
		for (int i = 0; i < ntracks; i++) {
			Track t = tracks.get(i);
			// The set holds artist ids as strings, so each nonzero artist is added once, as a core
			// artist, in first-seen order.
			if (t.getArtistId() != 0 && !artistIds.contains(Integer.valueOf(t.getArtistId()).toString())) {
				artistIds.add(Integer.valueOf(t.getArtistId()).toString());
				Artist a = new Artist();
				a.setIntId(t.getArtistId());
				a.setName(t.getArtistName());
				a.setCore(true);
				station.getArtists().add(a);
			}
		}

		// Every track adds a rating of 100 for its artist, duplicates and zero ids included.
		for (int i = 0; i < ntracks; i++) {
			Track t = tracks.get(i);
			Rating r = new Rating();
			r.artistId = t.getArtistId();
			r.stationId = station.getId();
			r.rating = 100;
			station.getRatings().add(r);
		}
		createStation(station);
		return station.getId();
	}

	@Override
	public TrackLyrics getTrackLyrics(int trackId) throws HttpException, Exception {
		
		// Lyrics are cached per track and account in the lyrics dir and fetched only when that
		// file is missing.
		String localLyricsFile = PathUtils.add(Global.getLyricsDir(), "v2."+Integer.toString(trackId)+"."+AppUtils.getAccountId()+".xml");
		ParseTrackLyrics ptl;
		InputStream lyricsStream;
		
		if (!(new File(localLyricsFile)).exists()) {
			String urlStr = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/xslte/songFull?trackId=%TRACKID%&lyricsType=full&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&beacon=expand&site=%SITEID%");
			urlStr = expandVar(urlStr, "%TRACKID%", Integer.toString(trackId));
			HttpResponse httpResponse = httpGet(urlStr);
			
			InputStream in = httpResponse.getEntity().getContent();
			FileOutputStream out = new FileOutputStream(localLyricsFile);
			StreamUtils.copy(in, out);
			closeConnection(httpResponse);
		}
		lyricsStream = new FileInputStream(localLyricsFile);
		ptl = new ParseTrackLyrics();
		// Parsed from the local file with caching on, so parse also copies it to
		// getTrackLyrics.xml in the cache dir.
		parse(this.parser, null, lyricsStream, localLyricsFile, ptl, "getTrackLyrics.xml", true);
		FileUtils.safeClose(lyricsStream);
		
		TrackLyrics tl = new TrackLyrics();
		tl.lyrics = ptl.getLyrics();
		tl.publishers = ptl.getPublishers();
		tl.writers = ptl.getWriters();
		tl.type = ptl.getType();
		tl.reportingId = ptl.getReportingId();
		tl.credit = ptl.getCredit();
		return tl;
	}

	@Override
	public TrackMeta getTrackMeta(int trackId) throws HttpException, Exception {
		// Returns track metadata, including the song id that getTitleStation uses.
		String urlStr = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/meta/track?trackId=%TRACKID%&site=%SITEID%");
		urlStr = expandVar(urlStr, "%TRACKID%", Integer.toString(trackId));
		HttpResponse httpResponse = httpGet(urlStr);
		ParseTrackMeta ptm = new ParseTrackMeta();
		parse(this.parser, httpResponse, null, urlStr, ptm, "getTrackMeta.xml", true);
		closeConnection(httpResponse);
		return ptm.getTrackMeta();
	}

	@Override
	public SubscriptionOffers getUpgradeOffers(String tier) throws HttpException, Exception {
		// The tier string is appended to the query as given.
		return getSubscriptionOffers("UpgradeOffers" + Configure.SmuaVersion + ".do", tier);
	}

	@Override
  public UserContent getUserContent() throws HttpException, Exception {
		// Fetches the user's content and policy. parse saves the reply as getUserContent.xml in
		// the cache dir, which getUserContentCached reads later.
		String urlStr = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/xslte/userContent?acctId=%ACCOUNTID%&client=%CLIENTID%&domain=%PLAYER_DOMAIN%&site=%SITEID%&partner=%SITEID%&desc=true&stubs=1");

        if (Configure.FeatureLiveStream) {
          urlStr += "&live=1";
        }
	  	// The catmap flag is always added; the live flag depends on the FeatureLiveStream setting.
	  	urlStr += "&catmap=1";
		HttpResponse httpResponse = httpGet(urlStr);
		ParseUserContent puc = new ParseUserContent();
		parse(this.parser, httpResponse, null, urlStr, puc, "getUserContent.xml", true);
		closeConnection(httpResponse);
		return puc.getUserContent();
	}
	
	@Override
  public UserContent getUserContentCached() throws HttpException, Exception {
		ParseUserContent puc;
		
		// Reads the copy that getUserContent saved in the cache dir.
		String localCache = PathUtils.add(Global.getCacheDir(), "getUserContent.xml");
		
      if (LOGGING_DEBUG) log.debug("getUserContentCached(): "+localCache);
		if (FileUtils.safeExists(localCache)) {
          if (LOGGING_DEBUG) log.debug("getUserContentCached(): file exists!");
			puc = new ParseUserContent();
			InputStream inputStream = new FileInputStream(localCache);
			// cacheResponse is false, so parse reads the file directly instead of copying it onto
			// itself. Returns null when there is no copy.
			parse(this.parser, null, inputStream, localCache, puc, "getUserContent.xml", false);
			return puc.getUserContent();
		} else return null;
	}
	
	@Override
  public UserRatings getUserRatings(boolean ignoreExpiration) throws HttpException, Exception {

		if (ignoreExpiration == false) wscache.getUserRatings();
		
		UserRatings ratings = null;

		if (ratings == null) {
			// ratings is null at this point, so the ratings are fetched from the network.
			String urlStr = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/xslte/userRatingsFull?acctId=%ACCOUNTID%&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&site=%SITEID%");
			HttpResponse httpResponse = httpGet(urlStr);
			
			InputStream inputStream = httpResponse.getEntity().getContent();
			// The reply is written into the cache, and the returned object is read back from it.
			wscache.writeUserRatings(inputStream, null);
			closeConnection(httpResponse);
			
			ratings = wscache.getUserRatings();
		}
		
		return ratings;

	}

	@Override
	public String getWSToken() {
      // Loads the stored token into the field the first time it is needed; returns "" when none
      // was saved.
      synchronized (this) {
        if (StrUtils.safeEmpty(mWSToken)) {
          PlatformSettings settings = new PlatformSettings();
          mWSToken = settings.getString("wstoken", "");
        }
        return mWSToken;
      }
  }

	@Override
	public void headlineNews(boolean enable) throws HttpException, Exception {
		String urlStr = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/account/%ACCOUNTID%?headlinenews=%ONOFF%");
		// The switch is sent as "on" or "off".
		String str = enable ? "on" : "off";
		urlStr = expandVar(urlStr, "%ONOFF%", str);
		HttpResponse httpResponse = httpGet(urlStr);
		closeConnection(httpResponse);
	}

	@Override
	public void headlineSports(boolean enable) throws HttpException, Exception {
		String urlStr = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/account/%ACCOUNTID%?headlinesports=%ONOFF%");
		// Same as headlineNews, for the sports headline switch.
		String str = enable ? "on" : "off";
		urlStr = expandVar(urlStr, "%ONOFF%", str);
		HttpResponse httpResponse = httpGet(urlStr);
		closeConnection(httpResponse);
	}

	@Override
	public String helloWorld() throws HttpException, Exception {
		String urlStr = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/helloworld");
		HttpResponse httpResponse = httpGet(urlStr);
		// Returns the raw reply text.
		String str = TextHelper.getText(httpResponse);
		closeConnection(httpResponse);
		return str;
	}

	@Override
	public HttpResponse httpGet(String url) throws HttpException, Exception {
		// Defaults: no beacon type, Brivero client, retry on 401, no exception on failure.
		return httpGet(url, null /*beaconType*/, true /*useBriveroHttpClient*/, true /*retry*/, false /*exceptionOnFailure*/);
	}
	
	@Override
    public HttpResponse httpGet(String url, String beaconType, boolean useBriveroHttpClient, boolean retry, boolean exceptionOnFailure) throws HttpException, Exception {
		// Delegates to httpGetWithRetry.
		return httpGetWithRetry(url, beaconType, useBriveroHttpClient, retry, exceptionOnFailure);
	} 

	/**
	 * GETs the URL with the request headers and cookies. A 200 is returned. A 401 fetches a new
	 * token and tries again while retry is set (at most twice in a row); a 401 that is left is
	 * returned, or thrown when exceptionOnFailure is set. Any other status is thrown as an
	 * HttpException, reported as a network-error beacon under beaconType (default HTTP-GET).
	 * useBriveroHttpClient gives the request the web-service time-outs and connection retries;
	 * without them it makes one attempt.
	 */
	private HttpResponse httpGetWithRetry(String url, String beaconType, boolean useBriveroHttpClient, boolean retry, boolean exceptionOnFailure) throws HttpException, Exception {
		// Holds mLock for the whole exchange, including the token fetch and the resend.
		synchronized (mLock) {
			HttpResponse response = null;
			int statusCode = 200;
			PerfUtils.Profile perf = new PerfUtils.Profile("HTTP-GET: " + url);
			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				// Without useBriveroHttpClient the client gets no time-outs from here, and
				// executeRequest is told not to retry connection failures.
				if (useBriveroHttpClient) {
					HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.BRIVERO_WS_TIMEOUT_CONNECT_MSECS);
					HttpConnectionParams.setSoTimeout(httpParameters, Constants.BRIVERO_WS_TIMEOUT_DATA_MSECS);
					HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
				}
				HttpClient client = new BriveroHttpClient(url, httpParameters).getHttpClient();
				HttpGet get = new HttpGet(url);
				httpSetup(get);
				// The extra headers were already applied by httpSetup; setHeader replaces by name,
				// so applying them again leaves the same values.
				if (headers != null) {
					for (Map.Entry<String, String> entry : headers.entrySet()) {
						get.setHeader(entry.getKey(), entry.getValue());
					}
				}

				response = httpGet(client, get, useBriveroHttpClient);
				statusCode = response.getStatusLine().getStatusCode();
				// The simulated status replaces the real one only for the decisions below; the
				// response itself is unchanged.
				if (randomNetworkError) {
					statusCode = randomNetworkError(200);
				}
				if (LOGGING_DEBUG) log.debug("httpGet: status code: " + statusCode + ", url: " + url);

				// A 200 ends any run of token refreshes.
				if (200 == statusCode) {
					wstokenRetryCount = 0;
					return response;
				}
				// Every status other than 200 and 401 is thrown with its reason phrase.
				if (401 != statusCode) {
					throw new HttpException(response, statusCode, url, response.getStatusLine().getReasonPhrase());
				}
				if (retry) {
					try {
						if (LOGGING_WARN) log.warn("httpGetWithRetry: call failed, attemping wstoken fetch...");
						fetchWSToken(sideload);
						wstokenRetryCount++;
						if (LOGGING_WARN) log.warn("httpGetWithRetry: retry http call: retry count: " + wstokenRetryCount);
						closeConnection(response);
						// Trace: a first 401 fetches a token and resends with retry (count 1); a
						// second does the same (count 2); a third resends with retry off (count
						// 3); a fourth 401 is returned or thrown. The count persists across calls
						// until a 200.
						return httpGetWithRetry(url, beaconType, useBriveroHttpClient, wstokenRetryCount <= 2, exceptionOnFailure);
					} catch (HttpException e) {
						if (LOGGING_ERROR) log.error("failed retry attempt, re-throwing old http exception!");
						// A failed resend is reported with the original 401 response instead of
						// the resend's error.
						throw new HttpException(response, statusCode, url, response.toString());
					}
				}
				// With retry off, a 401 is returned unless the caller asked for an exception.
				if (exceptionOnFailure) {
					throw new HttpException(response, statusCode, url, response.getStatusLine().getReasonPhrase());
				}
				return response;
			} catch (HttpException e) {
				if (LOGGING_ERROR) log.error("httpGet: http exception: " + e.getStatusCode() + ", " + e.getMessage());
				// Every HttpException, including those from nested resends, is reported as a
				// beacon before it propagates.
				beacon_network_error(beaconType == null ? "HTTP-GET" : beaconType, e.getStatusCode() + ":" + e.getMessage(), "");
				throw e;
			} finally {
				try {
					// Cookies are saved on every exit, including 401 and error replies; a null
					// response is ignored.
					saveCookies(response);
				} catch (Exception e) {
					if (LOGGING_ERROR) log.error("exception trying to save cookies!");
				}
				perf.close();
			}
		}
	}

	/**
	 * Throws t as it is, checked or not (for a method whose throws clause names less).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T {
		// The unchecked cast to T makes the compiler treat the throw as unchecked, so a checked
		// exception passes through unchanged.
		throw (T) t;
	}
	
	@Override
  public HttpResponse httpGetForBeaconing(String url) throws HttpException, Exception {
      // Separate plain client for beacon URLs. It follows redirects and sends cookies and user
      // agents but no token, skips mLock and executeRequest, and does not save reply cookies.
      HttpParams httpParams = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(httpParams, Constants.BRIVERO_WS_TIMEOUT_CONNECT_MSECS);
      HttpConnectionParams.setSoTimeout(httpParams, Constants.BRIVERO_WS_TIMEOUT_DATA_MSECS);
      HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

        // tell the http client to handle redirects
        HttpClientParams.setRedirecting(httpParams, true);
        httpParams.setParameter(ClientPNames.HANDLE_REDIRECTS, true);

      // A new DefaultHttpClient is built per call, with the web-service time-outs.
      HttpClient httpClient = new DefaultHttpClient(httpParams);
      HttpGet get = new HttpGet(url);

      // set cookies
      String sc = getCookies();
      if (sc != null && sc.length() > 0) {
        get.setHeader("cookie", sc);
      }

      // set user agent
      String userAgent = AppUtils.getUserAgent();
      if (userAgent != null && userAgent.length() > 0) {
        get.setHeader("user-agent", userAgent);
      }

      // set native user-agent
      String nativeUserAgent = PlatformApp.getNativeUserAgentString();
      if (nativeUserAgent != null && nativeUserAgent.length() > 0) {
        get.setHeader("X-Native-UserAgent", nativeUserAgent);
      }
      
      // The caller must close the returned response.
      return httpClient.execute(get);
  }
	
	@Override
	public HttpResponse httpPostFileWithRetry(String url, String file, Map<String,String> headers, boolean retry) throws HttpException, Exception {
		// Posts a file as a single-part multipart body, with the same 401 token retry as
		// httpPostWithRetry.
		synchronized (mLock) {

          if (LOGGING_VERBOSE) log.debug("ws: http post: url: " + url + ", file: " + file + ", retry: " + retry);
          // The file must exist, or the app assertion fails.
          AppUtils.assertTrue(FileUtils.safeExists(file));

          // Local variables
          HttpResponse httpResponse = null;

          try {

              BasicHttpParams httpParams = new BasicHttpParams();
              HttpConnectionParams.setConnectionTimeout(httpParams, Constants.BRIVERO_WS_TIMEOUT_CONNECT_MSECS);
              HttpConnectionParams.setSoTimeout(httpParams, Constants.BRIVERO_WS_TIMEOUT_DATA_MSECS);
              HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

              BriveroHttpClient briveroHttpClient = new BriveroHttpClient(url, httpParams);
              HttpClient httpClient = briveroHttpClient.getHttpClient();
              HttpPost post = new HttpPost(url);

              if (LOGGING_SECRET) log.info("webservices: http post: url: " + url);

              httpSetup(post);

              if (headers != null) {
                  Iterator<Map.Entry<String, String>> itr = headers.entrySet().iterator();
                  while (itr.hasNext()) {
                      Map.Entry<String, String> entry = itr.next();
                      post.setHeader(entry.getKey(), entry.getValue());
                  }
              }

              // Set after the caller's headers, so this Content-Type replaces any given, such as
              // the multipart/form-data one from uploadLog.
              post.setHeader("Content-Type", "multipart/mixed; boundary=AaB03x");
              post.setHeader("method", "POST");

              StringBuffer data = new StringBuffer();

              // The body is assembled in a temp file: CRLF and boundary, part headers naming the
              // field customimage and the file playlist.jpg, a blank line, the file bytes, then
              // CRLF and the closing boundary.
              data.append("\r\n--AaB03x\r\n");
              data.append("Content-Disposition: form-data; name=\"customimage\"; filename=\"playlist.jpg\"\r\n");
              data.append("Content-Type: image/jpeg\r\n\r\n");

              String dest = Global.getTempFile("playlistImage");
              FileOutputStream f = new FileOutputStream(dest);
              f.write(data.toString().getBytes());

              FileInputStream fis = new FileInputStream(file);
              StreamUtils.copyNoClose(fis, f);

              f.write(new String("\r\n--AaB03x--").getBytes());

              FileUtils.safeClose(f);
              FileUtils.safeClose(fis);

              FileInputStream fisFinal = new FileInputStream(dest);
              // The entity length is the size of the assembled file, so the request carries a
              // Content-Length.
              InputStreamEntity inputStreamEntity = new InputStreamEntity(fisFinal, FileUtils.getFileSizeBytes(dest));
              post.setEntity(inputStreamEntity);

              // Execute HTTP Post Request
              httpResponse = httpPost(httpClient, post);

              // Cookies are saved right after the reply arrives, before the status is examined.
              saveCookies(httpResponse);

              FileUtils.safeClose(fisFinal);

              int statusCode = httpResponse.getStatusLine().getStatusCode();

              if (randomNetworkError) {
                  statusCode = randomNetworkError(200);
              }

              if (LOGGING_DEBUG) {
                  log.debug("httpPost: status code: " + statusCode + ", response: " + httpResponse.toString());
              }

              if (200 == statusCode) {    // success!
                  wstokenRetryCount = 0;
                  return httpResponse;
              }

              if (401 != statusCode) {
                  throw new HttpException(httpResponse, statusCode, url, httpResponse.toString());
              }

              // 401 without retry hands the response back to the caller
              if (!retry) {
                  return httpResponse;
              }

              try {
                  if (LOGGING_WARN) log.warn("httpGetWithRetry: call failed, attemping wstoken fetch...");
                  fetchWSToken(sideload);
                  wstokenRetryCount++;
                  if (LOGGING_WARN) log.warn("httpGetWithRetry: retry http call: retry count: " + wstokenRetryCount);

                  // Same limit as the GET helper: resends keep retry on while the shared count is
                  // at most 2.
                  boolean allowRetry = wstokenRetryCount > 2 ? false : true;
                  HttpResponse retryResponse = httpPostFileWithRetry(url, file, headers, allowRetry); // retry
                  
                  if (LOGGING_WARN) {
                      log.warn("httpGetWithRetry: retry response: status code: "+retryResponse.getStatusLine().getStatusCode()); 
                  }
                  return retryResponse;

              } catch (HttpException e2) {
                  if (LOGGING_ERROR) log.error("failed retry attempt, re-throwing old http exception!");
                  // A failed resend is reported with the original 401 response.
                  throw new HttpException(httpResponse, statusCode, url, httpResponse.toString());
              } catch (Exception e2) {
                  if (LOGGING_ERROR) log.error("failed retry attempt, re-throwing old exception!");
                  throw e2;
              }

          } catch (HttpException e) {
              if (LOGGING_ERROR) log.error("httpPost: http exception: " + e.getStatusCode() + ", " + e.getMessage());
              beacon_network_error("HTTP-POST", "" + e.getStatusCode() + ":" + e.getMessage(), "");
              throw e;
          } catch (ClientProtocolException e) {
              if (LOGGING_ERROR) log.error("httpPost: client protocol exception: " + e.getMessage());
              throw e;
          } catch (IOException e) {
              if (LOGGING_ERROR) log.error("httpPost: io exception: " + e.getMessage());
              throw e;
          }
      } // synchronized
  }
	
	@Override
	public HttpResponse httpPostNoThrow(String url, String body, Map<String,String> headers) {
		// POST without token retries and without exceptions. Failures are logged or beaconed and
		// null is returned, so callers must check for null.
		synchronized (mLock) {
			// Local variables
	        HttpResponse httpResponse = null;

	        BasicHttpParams httpParams = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(httpParams, Constants.BRIVERO_WS_TIMEOUT_CONNECT_MSECS);
	        HttpConnectionParams.setSoTimeout(httpParams, Constants.BRIVERO_WS_TIMEOUT_DATA_MSECS);
	        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

	        BriveroHttpClient briveroHttpClient = new BriveroHttpClient(url, httpParams);
	        HttpClient httpClient = briveroHttpClient.getHttpClient();
	        HttpPost post = new HttpPost(url);
	        
	        if (LOGGING_SECRET) log.info("webservices: http post: url: " + url);

	        httpSetup(post);

	        if (headers != null) {
	            Iterator<Map.Entry<String, String>> itr = headers.entrySet().iterator();
	            while (itr.hasNext()) {
	                Map.Entry<String, String> entry = itr.next();
	                post.setHeader(entry.getKey(), entry.getValue());
	            }
	        }
	        
	        try {
	        	// An empty or null body sends no entity.
	        	if (body != null && body.length() != 0) {
		        	StringEntity se = new StringEntity(body);
		        	post.setEntity(se);
		        }
	        	
	            // Execute HTTP Post Request
	            httpResponse = httpPost(httpClient, post);

	        } catch (HttpException e) {
	        	e.printStackTrace();
	        	beacon_network_error("HTTP-POST", "" + e.getStatusCode() + ":" + e.getMessage(), "");
	        } catch (Exception e) {
	        	if (LOGGING_ERROR) log.error("httpPostNoThrow: exception: " + e);
	        } finally {
	        	try {
	        		saveCookies(httpResponse);
	        	} catch (Exception e) {
	        		if (LOGGING_ERROR) log.error("exception trying to save cookies!");
	        	}
	        }
	        
	        // Any status is returned as received; no status is checked here.
	        return httpResponse;
		}
	}

	/**
	 * Resets this instance's URL settings: bare schemes, the configured or stored client id, and
	 * the Format property, which drops any setAudioFormat value.
	 */
	public void init() {
		// Domains.init runs before any domain is read by expandUrl.
		Domains.init();
        protocol = "http";
        secureProtocol = "https";
        clientId = Global.getProperty("CLIENTID", AppUtils.getClientID());
        // The Format property defaults to "", which makes expandUrl use the stored audio format.
        format = Global.getProperty("Format", "");
    }

    // headers: map of extra headers to be added in the http request, or null for none
    @Override
	public HttpResponse httpPostWithRetry(String url, String postData, Map<String, String> headers, boolean allowRetry, boolean useDefaultProxy) throws HttpException, Exception {
		// Holds mLock for the whole exchange, including the token fetch and the resend.
		synchronized (mLock) {
			// A "%" left in the URL usually means a placeholder was not filled; it is logged, but
			// the request is still sent.
			if (url.contains("%")) {
				if (LOGGING_WARN) log.warn("httpPost: url may be missing parameters being filled in.");
				if (LOGGING_SECRET) log.debug("url: " + url);
			}

			HttpResponse mResp = null;
			PerfUtils.Profile perf = new PerfUtils.Profile("HTTP-POST: " + url);

			// NOTE: retry functionality:
			//	if http call returns a 401 and allowRetry is true then try and fetch the wstoken and call again,
			//	allowing further retries only while the retry count is at most 2.
			//	if allowRetry flag false then a 401 response is returned as is.
			//	if a retry fails with an http exception then an http exception for the original response is thrown.

			int statusCode = 200;
			try {
				BasicHttpParams httpParameters = new BasicHttpParams();

				// Set the timeout in milliseconds until a connection is established.
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.BRIVERO_WS_TIMEOUT_CONNECT_MSECS);

				// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.BRIVERO_WS_TIMEOUT_DATA_MSECS);
				HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

				HttpClient c = new BriveroHttpClient(url, httpParameters).getHttpClient();

				// The system proxy is used only when the caller asks for it.
				if (useDefaultProxy) {
					setUseDefaultProxy(c);
				}

				HttpPost mPostReq = new HttpPost(url);

				if (LOGGING_SECRET) log.info("webservices: http post: url: "+url);
                httpSetup(mPostReq);

				if(headers != null) {
					for(Map.Entry<String, String> entry : headers.entrySet()) {
						mPostReq.setHeader(entry.getKey(), entry.getValue());
					}
				}

				perf.start("http post");
				// The body is sent as a UTF-8 string entity.
				mPostReq.setEntity(new StringEntity(postData, "UTF-8"));

				mResp = httpPost(c, mPostReq);
				statusCode = mResp.getStatusLine().getStatusCode();

				perf.end("http post");
				if (randomNetworkError) {
					statusCode = randomNetworkError(200);
				}

				if (LOGGING_DEBUG) log.debug("httpPost: status code: " + statusCode + ", response: "+mResp.toString());

				if (200 == statusCode) {
					wstokenRetryCount = 0;
					return mResp;		// response processing done below
				}


				// With allowRetry off, a 401 is returned as is.
				if (401 == statusCode) {
					if (allowRetry) {
						try {
							if (LOGGING_WARN) log.warn("httpGetWithRetry: call failed, attemping wstoken fetch...");
							fetchWSToken(sideload);
							wstokenRetryCount ++;
							if (LOGGING_WARN) log.warn("httpGetWithRetry: retry http call: retry count: " + wstokenRetryCount);
							// recall the http call to fetch the url
							HttpResponse resp = httpPostWithRetry(url, postData, headers, wstokenRetryCount <= 2 ? true : false, useDefaultProxy);
							// The resend's response replaces mResp, so the finally block saves its
							// cookies.
							mResp = resp;
							if (LOGGING_WARN) log.warn("httpGetWithRetry: retry response: status code: " + resp.getStatusLine().getStatusCode());
							return resp;
						} catch (HttpException e) {
							if (LOGGING_ERROR) log.error("failed retry attempt, re-throwing old http exception!");
							// A failed resend is reported with the original 401 response.
							throw new HttpException(mResp, statusCode, url, mResp.toString());
						} catch (Exception e) {
							if (LOGGING_ERROR) log.error("failed retry attempt, re-throwing old exception!");
							throw e;
						}
					}
					return mResp;
				} else {
					// Any status other than 200 and 401 is logged along with the post data, then
					// thrown.
					if (LOGGING_ERROR) log.error("url: " + url);
					if (LOGGING_ERROR) log.error("post-data: " + postData);
					throw new HttpException(mResp, statusCode, url, mResp.toString());
				}

			} catch (HttpException e) {
				if (LOGGING_ERROR) log.error("httpPost: http exception: "+ e.getStatusCode() + ", " + e.getMessage());
				beacon_network_error("HTTP-POST", e.getStatusCode() + ":" + e.getMessage(), "");
				throw e;
			} catch (ClientProtocolException e) {
				if (LOGGING_ERROR) log.error("httpPost: client protocol exception: " + e.getMessage());
				throw e;
			} catch (IOException e) {
				if (LOGGING_ERROR) log.error("httpPost: io exception: " + e.getMessage());
				throw e;
			} finally {
				try {
					// Cookies are saved on every exit; a null response is ignored.
					saveCookies(mResp);
				} catch (Exception e) {
					if (LOGGING_ERROR) log.error("exception trying to save cookies!");
				}

				perf.close();
				if (LOGGING_DEBUG) log.debug("httpPost: call complete (" + statusCode + "):\n\n" + perf.toString());
			}
		}
	}


	@Override
	public HttpResponse httpPostWithRetry(String url, String postData, boolean allowRetry) throws HttpException, Exception {
		// No extra headers and no proxy.
		return httpPostWithRetry(url, postData, null, allowRetry, false);
	}



	@Override
	public void login() throws HttpException, Exception {
		// Resumes a session from stored cookies. A new token is fetched only when
		// AppUtils.getLastCheckTime returns true for lctime_wstoken, and an empty result fails the
		// login.
		sideload = false;

        if (LOGGING_DEBUG) log.debug("trying to auto login with cookies.");

		if (LOGGING_DEBUG) log.debug("login: fetching wstoken");
        // Clearing sideload first makes fetchWSToken use the main endpoint and persist the token.
        if (AppUtils.getLastCheckTime("lctime_wstoken",0L)) {
			if (StrUtils.safeEmpty(fetchWSToken(sideload))) {
				throw new HttpException(null, -1, "", "auto login failed!");
			}
		}

        if (LOGGING_SECRET) log.debug("login: wstoken: " + getWSToken());

		// The jar is saved so the session survives a restart.
		saveCookies();
	}

    @Override
	public void login(String sessionId) throws HttpException, Exception {
		// Sideload login. The session id is not sent; the token comes from the sideload endpoint
		// and is kept in memory only.
		sideload = true;
		fetchWSToken(sideload);
	}


    @Override
	public void login(String username, String password, boolean autoLogin) throws HttpException, Exception {
		// Logs in with username and password, takes the account id from the reply's cookie,
		// fetches a token and saves the jar.
		HttpResponse mResp = null;
		sideload = false;
        String url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/login?un=%USERNAME%&pw=%PASSWORD%&al=%AUTOLOGIN%");
		url = expandVar(url, "%USERNAME%", username);
		url = expandVar(url, "%PASSWORD%", password);
		// Username and password are URL-encoded into the query.
		url = expandVar(url, "%AUTOLOGIN%", autoLogin ? "1" : "0");

        // Anonymous users are marked so the server can move the anonymous account's data.
        if(AppUtils.inAnonymousLogin()) {
            url += "&fromanon=true";
        }

        // The cookie reset transaction is aborted if the login request fails, and committed only
        // after a 200.
        Transaction transaction = newResetTransaction();// setup transaction
		transaction.prepare();
		try {
			// No web-service time-outs and no connection retries; a 401 still triggers the token
			// retries.
			mResp = httpGet(url, null, false, true, false);
			int statusCode = mResp.getStatusLine().getStatusCode();
			if (200 != statusCode) {
				throw new HttpException(mResp, statusCode, url, "login failed");
			}
		} catch (Exception e) {
			// Abort restores the jar state from before the attempt, then the error propagates.
			transaction.abort();
			throw e;
		}

		transaction.commit();

        // The account id must be set before fetchWSToken, which puts it into its request.
        extractAndWriteAccountId();

		if (LOGGING_DEBUG) log.debug("login: fetching wstoken");
		fetchWSToken(sideload);
		if (LOGGING_SECRET) log.debug("login: wstoken: " + getWSToken());

		// The jar is saved before the response is closed.
		saveCookies();

		closeConnection(mResp);
	}

    @Override
    public void login(String id, String password, boolean autoLogin, String captchaId,
                      String captchaGuess) throws HttpException, Exception
    {
        // Same flow as the password login, with the captcha id and guess added.
        sideload = false;
        String url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/login?"
                + "un=%USERNAME%&pw=%PASSWORD%&al=%AUTOLOGIN%&captchaId=%CAPTCHAID%"
                + "&captchaGuess=%CAPTCHAGUESS%");

        // Each nested expandVar URL-encodes one value.
        String urlWithParms = expandVar(expandVar(
                expandVar(expandVar(url, "%USERNAME%", id), "%PASSWORD%", password), "%AUTOLOGIN%",
                (autoLogin ? "1" : "0")), "%CAPTCHAID%", captchaId);
        urlWithParms = expandVar(urlWithParms, "%CAPTCHAGUESS%", captchaGuess);

        if (AppUtils.inAnonymousLogin()) {
            urlWithParms += "&fromanon=true";
        }

        // The transaction is aborted on any failure and committed only after a 200.
        Transaction cookieTransaction = newResetTransaction();
        cookieTransaction.prepare();

        HttpResponse response = null;
        try
        {
            response = httpGet(urlWithParms, null, false, true, false);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                throw new HttpException(response, statusCode, urlWithParms, "("
                        + statusCode + ") captcha login failed");
            }
        } catch (Exception e) {
            cookieTransaction.abort();
            throw e;
        }
        cookieTransaction.commit();

        extractAndWriteAccountId();

        if (LOGGING_DEBUG) {
            log.debug("login: fetching wstoken");
        }

        // Fetch web services token (1 web services call),
        // takes care that only one instance is fetching the token.
        fetchWSToken(sideload);

        if (LOGGING_SECRET) {
            log.debug("login: wstoken: " + getWSToken());
        }

        // Remember the cookies to recover session after reboot.
        saveCookies();
        closeConnection(response);
    }

    @Override
    @SuppressWarnings("resource")
    public void loginAndPairWithFacebook(String token) throws HttpException, Exception
    {
        // The form-encoded token body is posted with token retries and the system proxy; any
        // failure aborts the cookie transaction.
        String url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/sn/login");

        // The transaction is prepared before the request, so abort can undo cookie changes from a
        // failed attempt.
        Transaction transaction = newResetTransaction();
        transaction.prepare();

        HttpResponse response = null;
        try {
            if (LOGGING_DEBUG) {
                log.debug("facebook: login and pair: url: " + url);
            }

            if (LOGGING_SECRET) {
                log.debug("facebook: login and pair: postdata: " + token);
            }

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            // The status check below turns a 401 left after the retries into an exception.
            response = httpPostWithRetry(url, token, headers, true, true);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                throw new HttpException(response, statusCode, url,
                        response.getStatusLine().getReasonPhrase());
            }
        } catch (Exception e) {
            transaction.abort();
            throw e;
        }
        transaction.commit();

        if (LOGGING_DEBUG) {
            log.debug("facebook: login and pair: fetching wstoken");
        }

        // Fetch web services token (1 web services call),
        // takes care that only one instance is fetching the token.
        fetchWSToken(sideload);

        if (LOGGING_SECRET) {
            log.debug("facebook: login and pair: wstoken: " + getWSToken());
        }

        // Remember the cookies to recover session after reboot.
        saveCookies();
        closeConnection(response);
    }

    @Override
    @SuppressWarnings("resource")
    public void loginAndPairWithGooglePlus(String androidToken) throws HttpException, Exception
    {
        // The site id fills %SITE%.
        String url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/sn/login/%SITE%");
        url = expandVar(url, "%SITE%", Constants.BRIVERO_SITE_ID.get());

        Transaction transaction = newResetTransaction();
        transaction.prepare();

        HttpResponse response = null;

        if (LOGGING_DEBUG) {
            log.debug("googleplus: login and pair: url: " + url);
        }

        if (LOGGING_SECRET) {
            log.debug("googleplus: login and pair: postdata: " + androidToken);
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // Retries are off, so a 401 comes back as a response and is thrown below with its reason
        // phrase.
        response = httpPostWithRetry(url, androidToken, headers, false, true);

        // The transaction is committed before the status is checked.
        transaction.commit();
        int statusCode = response.getStatusLine().getStatusCode();
        String reason = response.getStatusLine().getReasonPhrase();
        if (statusCode != HttpStatus.SC_OK) {
            throw new HttpException(response, statusCode, url, reason);
        }

        if (LOGGING_DEBUG) {
            log.debug("googleplus: login and pair: fetching wstoken");
        }

        // Fetch web services token (1 web services call),
        // takes care that only one instance is fetching the token.
        fetchWSToken(sideload);

        if (LOGGING_SECRET) {
            log.debug("googleplus: login and pair: wstoken: " + getWSToken());
        }

        // Remember the cookies to recover session after reboot.
        saveCookies();
        closeConnection(response);
    }

    @Override
    @SuppressWarnings("resource")
    public void loginAnonymous() throws HttpException, Exception
    {
        // Gets credentials for a new anonymous account; the reply's "A" cookie carries the new
        // account id.
        String url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/credential");
        HttpResponse response = null;
        try
        {
            // No time-outs from here, no connection retries and no token retries.
            response = httpGet(url, null, false, false, false);

            // With a debugger attached, the reply is copied into an existing temp file and logged.
            if (Debug.isDebuggerConnected()) {
                String responseFile = Global.getTempFile("loginAnonymous.xml");
                if (FileUtils.safeExists(responseFile)) {
                    StreamUtils.copy(response.getEntity().getContent(), new FileOutputStream(
                            responseFile));

                    if (LOGGING_DEBUG) {
                        log.debug("response: " + FileUtils.getFileAsString(responseFile));
                    }
                }
            }
            // The account id is read from the "A" cookie saved by the GET.
            extractAndWriteAccountId();
        } catch (HttpException e) {
            // an SC_MOVED_TEMPORARILY redirect after a response was received is tolerated, anything else is rethrown
            if (e.getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY && null != response) {
                // Only a 302 with a response object takes this branch; every other HttpException
                // is rethrown.
                Header[] locations = response.getHeaders("Location");
                if (LOGGING_DEBUG) {
                    log.debug("redirect.");
                }

                if (LOGGING_DEBUG) {
                    log.debug("ANONYMOUS LOGIN: HTTP HEADERS: Location");
                    // This block runs only when debug logging is on, and the username update below
                    // is part of it.
                    boolean siteRedirect = false;
                    for (Header location : locations)
                    {
                        log.debug("name: " + location.getName() + ", value: " + location.getValue());

                        // detect a redirect to the main site
                        if (location.getValue().compareToIgnoreCase("http://www.acme.example") == 0) {
                            siteRedirect = true;
                        }
                    }
                    if (siteRedirect) {
                        // set the persistent username to the anonymous one
                        final PlatformSettings settings = new PlatformSettings();
                        final String anonymousString = "Anonymous";
                        settings.setString("username", anonymousString);

                    }
                }

            } else {
                throw e;
            }
        }
        // A normal token is then fetched for the new account, and the jar is saved.
        sideload = false;
        // Fetch web services token (1 web services call),
        // takes care that only one instance is fetching the token.
        fetchWSToken(sideload);

        // Remember the cookies to recover session after reboot.
        saveCookies();
        closeConnection(response);
    }

    @Override
    public void loginWithFacebook(String fbid, String access_token) throws HttpException, Exception
    {
        // The Facebook id and access token are URL-encoded into the URL.
        String url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/fb/login/wp/%FACEBOOKID%"
                + "?access_token=%FACEBOOK_ACCESS_TOKEN%&xml=true");

        url = expandVar(url, "%FACEBOOKID%", fbid);
        url = expandVar(url, "%FACEBOOK_ACCESS_TOKEN%", access_token);

        // Uses the sideload flag left by the last login call, since this method does not set it.
        HttpResponse response = httpGet(url, null, false, true, false);
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode != HttpStatus.SC_OK) {
            throw new HttpException(response, statusCode, url, "captcha login failed");
        }

        if (LOGGING_DEBUG) {
            log.debug("login: fetching wstoken");
        }

        // Fetch web services token (1 web services call),
        // takes care that only one instance is fetching the token.
        fetchWSToken(sideload);

        if (LOGGING_SECRET) {
            log.debug("login: wstoken: " + getWSToken());
        }

        // Remember the cookies to recover session after reboot.
        saveCookies();
        closeConnection(response);
    }

    @Override
    public void loginWithGooglePlus(String email, String access_token) throws HttpException,
            Exception
    {
        // The site id, source, account email and token are filled in turn; the email and token are
        // URL-encoded.
        String url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/gp/login"
                + "/%SITE%/%SOURCE%/%GOOGLEUID%?token=%GOOGLE_ACCESS_TOKEN%&xml=true");

        url = expandVar(url, "%SITE%", Constants.BRIVERO_SITE_ID.get());

        {
            // call the specific GP login from Android
            String source = "android";
            // Debug app versions use the androiddev source.
            if (isGooglePlusDebugMode()) {
                source = "androiddev";
            }

            url = expandVar(url, "%SOURCE%", source);
        }

        url = expandVar(url, "%GOOGLEUID%", email);
        url = expandVar(url, "%GOOGLE_ACCESS_TOKEN%", access_token);

        HttpResponse response = httpGet(url, null, false, true, false);
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode != HttpStatus.SC_OK) {
            throw new HttpException(response, statusCode, url, response.getStatusLine()
                    .getReasonPhrase());
        }

        if (LOGGING_DEBUG) {
            log.debug("login: fetching wstoken");
        }

        // Fetch web services token (1 web services call),
        // takes care that only one instance is fetching the token.
        fetchWSToken(sideload);

        if (LOGGING_SECRET) {
            log.debug("login: wstoken: " + getWSToken());
        }

        // Remember the cookies to recover session after reboot.
        saveCookies();
        closeConnection(response);
    }

    @Override
    public void logout() throws IOException
    {
        if (LOGGING_DEBUG) {
            log.debug("logout: calling init.");
        }
        // Only resets the URL settings and saves the jar; the token and cookies stay.
        this.init();
        // Remember the cookies to recover session after reboot.
        saveCookies();
    }

    @Override
    public Transaction newResetTransaction()
    {
        // The transaction covers the jar file. mResetCookiesObserver resets the token retry state
        // when the transaction reports a change with null data.
        return cookieJar.newResetTransaction(cookieJarFile, mResetCookiesObserver);
    }

    @Override
    public void next(Track playing, Track upcoming, int lastTrackId, int lastFileId, String endTrack, int elapsedSecs, int lengthSecs) throws HttpException, Exception
    {
        // A stream offset of 0 adds no video ad parameter.
        next(playing, upcoming, lastTrackId, lastFileId, endTrack, elapsedSecs, lengthSecs, 0L);
    }
    @Override
    public void next(Track playing, Track upcoming, int lastTrackId, int lastFileId, String endTrack, int elapsedSecs, int lengthSecs, long streamOffsetSecs) throws HttpException, Exception
    {
        // Asks for the next track on the current station, reporting how the last one ended, and
        // fills playing and upcoming from the reply.
        final PlatformSettings settings = new PlatformSettings();
        // The user level comes from the stored tier, defaulting to 0.
        int userLevel = settings.getInteger("tier", 0);
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/session/next2?"
                + "aid=%ACCOUNTID%&client=%CLIENTID%&ul=%USERLEVEL%&sid=%STATIONID%&format=%FORMAT%&"
                + "last=%LASTTRACKID%&fid=%LASTFILEID%&end=%ENDTRACK%&len=%LENSECS%&elapsed=%ELAPSEDSECS%"
                + "&site=%SITEID%");

        url = expandVar(url, "%ELAPSEDSECS%", Integer.toString(elapsedSecs));
        url = expandVar(url, "%ENDTRACK%", endTrack);
        url = expandVar(url, "%LASTFILEID%", Integer.toString(lastFileId));
        url = expandVar(url, "%LASTTRACKID%", Integer.toString(lastTrackId));
        url = expandVar(url, "%LENSECS%", Integer.toString(lengthSecs));
        // stationId is the field set by tune, inserted raw.
        url = expandVar(url, "%STATIONID%", stationId, false);
        url = expandVar(url, "%USERLEVEL%", Integer.toString(userLevel));
        // Reporting parameters are added before the ad parameter, so they fall inside the part
        // that addVideoAdParam re-signs.
        url = addReportingParams(url);
        // Only a positive offset adds and signs a vad parameter.
        url = addVideoAdParam(url, streamOffsetSecs);

        if (LOGGING_SECRET) {
            log.debug("next: url: " + url);
        }

        // Verbose builds show the format in use, falling back to the stored audio format.
        if (Global.getVerbose()) {
            String theFormat = StrUtils.safeStr(format);
            if (StrUtils.safeEmpty(theFormat)) {
                theFormat = AppUtils.getAudioFormat();
            }
            AppUtils.toast("audio format: " + theFormat);
        }

        if (LOGGING_DEBUG) {
            log.debug("next: fetching track.");
        }

        HttpResponse response = httpGet(url);
        if (LOGGING_INFO) {
            log.info("next: status code: " + response.getStatusLine().getStatusCode());
        }

        if (LOGGING_DEBUG) {
            log.debug("next: getting input stream.");
        }

        @SuppressWarnings("resource")
        InputStream inputStream = response.getEntity().getContent();
        // With a debugger attached, the reply is copied to a temp file and parsed from there.
        if (Debug.isDebuggerConnected()) {
            String diskFileName = Global.getTempFile("next.xml");
            StreamUtils.copy(inputStream, new FileOutputStream(diskFileName));
            if (Global.getVerbose()) {
                String content = FileUtils.getFileAsString(diskFileName);
                if (LOGGING_DEBUG) {
                    log.debug("next xml:\n" + StrUtils.getLoggableString(content));
                }
            }

            inputStream = new FileInputStream(diskFileName);
        }

        if (LOGGING_DEBUG) {
            log.debug("next: parsing track.");
        }

        ParseNextTrackLegacy subHandler = new ParseNextTrackLegacy();
        // Parsed with caching on, so a copy is kept as next.xml in the cache dir.
        parse(parser, response, inputStream, url, subHandler, "next.xml", true);
        StreamUtils.safeClose(inputStream);

        // Shows the anonymous play count in verbose builds.
        showAnonymousPlays(subHandler);

        if (LOGGING_DEBUG) {
            log.debug("next: filling track data.");
        }

        // playing gets the reply's next track and upcoming gets its deck track, each with its own
        // impression links and the shared skip state.
        fillTrack(playing, subHandler.getNextTrack(), subHandler.getNextImpUrls(), subHandler.getSkips(), subHandler.canSkip());
        fillTrack(upcoming, subHandler.getDeckTrack(), subHandler.getDeckImpUrls(), subHandler.getSkips(), subHandler.canSkip());
        log.user("New track.  Currently playing: " + playing.getName() + " by " + playing.getArtistName() + "  Up next: " + upcoming.getName() + " by " + upcoming.getArtistName());

        // An empty stream URL for the playing track is an error.
        if (StrUtils.safeEmpty(playing.url)) {
            if (LOGGING_ERROR) {
                log.error("next: empty next url.");
            }

            throw new IllegalArgumentException("next url is empty.");
        }
        closeConnection(response);
    }
    @Override
    public String openShareLink(String shareUrl) throws HttpException, Exception
    {
        // resolve the specified share url, following redirects, to its final location
        String finalUrl = null;
        // Resolves a share link to its final address after redirects, using a client with default
        // parameters. Any status other than 200 throws IOException.
        synchronized (mLock)
        {
            HttpGet request = new HttpGet(shareUrl);
            HttpContext httpContext = new BasicHttpContext();
            BriveroHttpClient client = new BriveroHttpClient(shareUrl, new BasicHttpParams());
            // The context records the last request and target host after redirects are followed.
            HttpResponse response = client.getHttpClient().execute(request, httpContext);
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK)
            {
                throw new IOException(response.getStatusLine().toString());
            }
            // The last request's URI is the final address.
            HttpUriRequest currentRequest = (HttpUriRequest) httpContext
                    .getAttribute(ExecutionContext.HTTP_REQUEST);
            HttpHost currentHost = (HttpHost) httpContext
                    .getAttribute(ExecutionContext.HTTP_TARGET_HOST);
            // A relative URI is prefixed with the host's URI.
            if (currentRequest.getURI().isAbsolute())
            {
                finalUrl = currentRequest.getURI().toString();
            }
            else
            {
                finalUrl = currentHost.toURI() + currentRequest.getURI();
            }

            closeConnection(response);
        }
        return finalUrl;
    }
    @Override
    @SuppressWarnings("resource")
    public void pairCheckWithFacebook() throws HttpException, Exception
    {
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/sn/pair/%ACCOUNTID%"
                + "/facebook");

        // Only the request's success matters. The body is ignored, and any status other than 200
        // or 401 throws.
        HttpResponse response = httpGet(url);
        closeConnection(response);
    }

    @Override
    @SuppressWarnings("resource")
    public void pairCheckWithGooglePlus() throws HttpException, Exception
    {
        // Site and source segments are filled below; source is androiddev for debug app versions.
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/gp/pair/%SITE%/%SOURCE%"
                + "/%ACCOUNTID%");

        {
            // call the specific GP login from Android
            url = expandVar(url, "%SITE%", Constants.BRIVERO_SITE_ID.get());

            // Same source rule as loginWithGooglePlus.
            String source = "android";
            if (isGooglePlusDebugMode()) {
                source = "androiddev";
            }

            url = expandVar(url, "%SOURCE%", source);
        }

        HttpResponse response = httpGet(url);
        closeConnection(response);
    }

    @Override
    public void pairWithFacebook(String fbid, String access_token, boolean uploadProfilePhoto)
            throws HttpException, Exception
    {
        // The account id comes from expandUrl; "brivero" is a fixed path segment.
        String url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/fb/pair/brivero/"
                + "%ACCOUNTID%");

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        // The values inside the XML elements are URL-encoded.
        StringBuffer postData = new StringBuffer();
        postData.append("<request>");
        postData.append("<fb-uid>");
        postData.append(StrUtils.safeUrlArg(fbid));
        postData.append("</fb-uid>");
        postData.append("<fb-token>");
        postData.append(StrUtils.safeUrlArg(access_token));
        postData.append("</fb-token>");
        if (uploadProfilePhoto) {
            postData.append("<options>");
            postData.append("<upload-profile/>");
            postData.append("</options>");
        }
        postData.append("</request>");

        // Token retries and the system proxy are used.
        HttpResponse response = httpPostWithRetry(url, postData.toString(), headers, true, true);
        int rc = response.getStatusLine().getStatusCode();
        closeConnection(response);

        // A status of 0 is accepted as well as 200; the response is closed before the check.
        if ((rc != 0) && (rc != HttpStatus.SC_OK)) {
            throw new HttpException(response, rc, url, String.valueOf(response));
        }
    }

    @Override
    public void pairWithGooglePlus(String email, String access_token, boolean uploadProfilePhoto)
            throws HttpException, Exception
    {
        String url;

        // Same URL shape as pairCheckWithGooglePlus, but over the secure protocol.
        url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/gp/pair/%SITE%/"
                + "%SOURCE%/%ACCOUNTID%");
        url = expandVar(url, "%SITE%", Constants.BRIVERO_SITE_ID.get());

        {
            String source = "android";
            if (isGooglePlusDebugMode()) {
                source = "androiddev";
            }

            url = expandVar(url, "%SOURCE%", source);
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        StringBuffer postData = new StringBuffer();
        postData.append("<request>");
        postData.append("<gp-uid>");
        postData.append(StrUtils.safeUrlArg(email));
        postData.append("</gp-uid>");
        postData.append("<gp-token>");
        postData.append(StrUtils.safeUrlArg(access_token));
        postData.append("</gp-token>");
        if (uploadProfilePhoto) {
            postData.append("<options>");
            postData.append("<upload-profile/>");
            postData.append("</options>");
        }
        postData.append("</request>");

        HttpResponse response = null;
        int rc;
        try
        {
            // The status is read before the finally block closes the response.
            response = httpPostWithRetry(url, postData.toString(), headers, true, true);
            rc = response.getStatusLine().getStatusCode();
        } catch (HttpException e) {
            String errorMsg = "failed to pair Acme account with Google+";
            // An HttpException from the post is replaced by one with a fixed message and the
            // original status. response is still null here, since the assignment did not complete.
            throw new HttpException(response, e.getStatusCode(), url, errorMsg);
        } finally {
            closeConnection(response);
        }

        if ((rc != 0) && (rc != HttpStatus.SC_OK)) {
            throw new HttpException(response, rc, url, String.valueOf(response));
        }
    }

    @Override
    @SuppressWarnings("resource")
    public void pause(String pid) throws HttpException, Exception
    {
        // Reports a pause event for the account.
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/event/pause?"
                + "aid=%ACCOUNTID%");

        // The entity id is appended raw, as sid for stations or plid for playlists, and left out
        // otherwise.
        if (AppUtils.isStationId(pid)) {
            url += "&sid=" + pid;
        } else if (AppUtils.isPlaylistId(pid)) {
            url += "&plid=" + pid;
        }

        if (LOGGING_VERBOSE) {
            log.debug("pause: beacon: " + url);
        }

        HttpResponse response = httpGet(url);

        // The status is only logged.
        int rc = response.getStatusLine().getStatusCode();
        if (LOGGING_DEBUG) {
            log.debug("pause: rc: " + rc);
        }
        closeConnection(response);
    }

    @Override
    public PingResponse ping(int elapsedSecs) throws HttpException, Exception
    {
        // Keeps a live stream session alive, reporting the elapsed seconds for the current
        // station.
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/session/ping?"
                + "aid=%ACCOUNTID%&sid=%STATIONID%&elapsed=%ELAPSEDSECS%");

        url = expandVar(url, "%STATIONID%", stationId);
        url = expandVar(url, "%ELAPSEDSECS%", Integer.toString(elapsedSecs));

        if (LOGGING_DEBUG) {
            log.debug("blackout: Configure.RandomBlackout: " + Configure.RandomBlackout);
        }
        // Test hook: with RandomBlackout set to N, about one ping in N asks the server to force a
        // blackout.
        if (0 != Configure.RandomBlackout) {
            long time = System.currentTimeMillis();
            Random random = new Random(time);

            // nextInt() % N is 0 for any multiple of N, negative or positive.
            if (0 == random.nextInt() % Configure.RandomBlackout) {
                if (LOGGING_DEBUG) {
                    log.debug("blackout: &forceblackout=true");
                }
                url += "&forceblackout=true";
            }
        }

        HttpResponse response = httpGet(url);
        ParseLiveStreamPing subHandler = new ParseLiveStreamPing();
        parse(parser, response, null, url, subHandler, "liveStreamPing.xml", true);

        closeConnection(response);
        return subHandler.getPingResponse();
    }

    @Override
    public HttpResponse postBulkBeacons(String beacons) throws HttpException, Exception
    {
        // Posts a batch of beacons with token retries.
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/bbu/post");

        HttpResponse response;
        // Returns the open response; the caller must close it.
        response = httpPostWithRetry(url, beacons, true);
        return response;
    }

    @Override
    public void provisionAccount(String partner, String itemId) throws HttpException,
            Exception
    {
        // Partner and item id are URL-encoded; the phone number is the transaction id.
        String url = expandUrl("%SECURE_PROTOCOL%://%STORE_DOMAIN%/register/api/Provision.do?"
                + "account=%ACCOUNTID%"
                + "&partner=%PARTNER%"
                + "&txnid=%PHONENUMBER%"
                + "&item=%ITEMID%"
                + "&site=%SITEID%");

        url = expandVar(url, "%PARTNER%", partner);
        url = expandVar(url, "%PHONENUMBER%", PlatformApp.getPhoneNumber());
        url = expandVar(url, "%ITEMID%", itemId);

        // Token retries are on; a 401 left after them is not parsed, only closed.
        HttpResponse response = httpGetWithRetry(url, null, true, true, false);

        if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
            ParseProvisionAccount subHandler = new ParseProvisionAccount();
            parse(parser, response, null, url, subHandler, "provisionAccount.xml", true);

            // The result code in the body must also be 200.
            if (subHandler.getResultCode() != HttpStatus.SC_OK) {
                closeConnection(response);
                throw new HttpException(response, subHandler.getResultCode(), url,
                        subHandler.getResultMsg());
            }
        }
        closeConnection(response);
    }

    /** {@inheritDoc} */
    @Override
    public void rateArtist (String stationId, int artistId, int rating) throws HttpException, Exception
    {
        // Posts one artist rating for a station, then drops that station's cached data so the next
        // getStation refetches it.
        String newUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/ratings/%ACCOUNTID%");
        // setup xml
        StringBuffer xml = new StringBuffer();
        xml.append("<Request ");
        xml.append("acct='" + AppUtils.getAccountId() + "' ");
        xml.append("model='android'>");
        xml.append("<ArtistRating ");
        xml.append("artistid='" + artistId + "' ");
        xml.append("sid='" + stationId + "' ");
        xml.append("rating='" + rating + "' ");
        xml.append("ctime='" + TimeUtils.nowSecs() + "' ");
        xml.append("/>");
        xml.append("</Request>");
        if (LOGGING_SECRET)
            log.debug("rateArtist():\n" + "    url: " + newUrl + "\n" + "    rating:" + xml.toString());

        HttpResponse response = httpPostWithRetry(newUrl, xml.toString(), true);

        // The cache entry is dropped only after the post succeeded.
        if (wscache != null)
            wscache.removeStationData(stationId);

        closeConnection(response);
    }

    /** {@inheritDoc} */
    @Override
    public void rateMultiple (String stationId, List<Rating> ratings) throws HttpException, Exception
    {
        // Posts several ratings in one request and then drops the station's cached data.
        String newUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/ratings/%ACCOUNTID%");
        // setup xml
        StringBuffer xml = new StringBuffer();
        xml.append("<Request ");
        xml.append("acct='" + AppUtils.getAccountId() + "' ");
        xml.append("model='android'>");
        for (Rating r : ratings)
        {
            // type 1: artist rating, type 4: track rating
            if (r.type == 1)
            {
                xml.append("<ArtistRating ");
                xml.append("artistid='" + r.artistId + "' ");
                xml.append("sid='" + r.stationId + "' ");
                xml.append("rating='" + r.rating + "' ");
                xml.append("ctime='" + TimeUtils.nowSecs() + "' ");
                xml.append("/>");
            }
            else if (r.type == 4)
            {
                xml.append("<TrackRating ");
                // Track ratings leave out tid or pid when they are not positive.
                if (r.trackId > 0)
                    xml.append("tid='" + r.trackId + "' ");
                if (r.perfId > 0)
                    xml.append("pid='" + r.perfId + "' ");
                xml.append("sid='" + r.stationId + "' ");
                xml.append("rating='" + r.rating + "' ");
                xml.append("ctime='" + TimeUtils.nowSecs() + "' ");
                xml.append("/>");
            }
        }
        xml.append("</Request>");
        if (LOGGING_SECRET)
            log.debug("rateArtist():\n" + "    url: " + newUrl + "\n" + "    rating:" + xml.toString());

        HttpResponse response = httpPostWithRetry(newUrl, xml.toString(), true);

        if (wscache != null)
            wscache.removeStationData(stationId);

        closeConnection(response);
    }

    /** {@inheritDoc} */
    @Override
    public void rateTrack (String stationId, int trackId, int perfId, int rating) throws HttpException, Exception
    {
        // Posts one track rating for a station; tid and pid are always written, even when zero.
        String newUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/ratings/%ACCOUNTID%");
        // setup xml
        StringBuffer xml = new StringBuffer();
        xml.append("<Request ");
        xml.append("acct='" + AppUtils.getAccountId() + "' ");
        xml.append("model='android'>");
        xml.append("<TrackRating ");
        xml.append("tid='" + trackId + "' ");
        xml.append("pid='" + perfId + "' ");
        xml.append("sid='" + stationId + "' ");
        xml.append("rating='" + rating + "' ");
        xml.append("ctime='" + TimeUtils.nowSecs() + "' ");
        xml.append("/>");
        xml.append("</Request>");
        if (LOGGING_SECRET)
            log.debug("rateTrack():\n" + "    url: " + newUrl + "\n" + "    rating:" + xml.toString());

        HttpResponse response = httpPostWithRetry(newUrl, xml.toString(), true);

        if (wscache != null)
            wscache.removeStationData(stationId);

        closeConnection(response);
    }

    /** {@inheritDoc} */
    @Override
    public void register () throws HttpException, Exception
    {
        // Device registration, in order: marker file, device description, RSA key pair, account
        // info, certificate from register, associate, verify and challenge, key delivery, and a
        // final verify. Any failure clears the stored cacheDeviceId and rethrows.
        try
        {
            // create the marker file and make sure it exists
            String marker = PathUtils.add(Global.getBriveroDir(), "system.42");

            // The marker file must exist afterwards, whether it was just created or already there.
            boolean result = new File(marker).createNewFile();
            if (LOGGING_DEBUG)
                log.debug("register: " + result);

            if (FileUtils.safeExists(marker) == false)
            {
                throw new Exception("Failed on confirmation!");
            }

            StringBuffer xml = new StringBuffer();
            xml.setLength(0);
            xml.append("<request>");
            xml.append("<source>android</source>");
            xml.append("<pin>" + PlatformApp.getAndroidId() + "</pin>");
            // The device id is sent as esn for CDMA and unknown phone types, and as imei for GSM.
            if (PlatformApp.isPhoneTypeCDMA())
            {
                xml.append("<type>CDMA</type>");
                xml.append("<esn>" + PlatformApp.getDeviceID() + "</esn>");
            }
            else if (PlatformApp.isPhoneTypeGSM())
            {
                xml.append("<type>GSM</type>");
                xml.append("<imei>" + PlatformApp.getDeviceID() + "</imei>");
            }
            else
            {
                xml.append("<type>UNKNOWN</type>");
                xml.append("<esn>" + PlatformApp.getDeviceID() + "</esn>");
            }

            // RSA key generation
            ExecutionProfile ep = new ExecutionProfile("RSA key pair generation");

            ep.start("initialize");
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            // 2048-bit keys. Both halves are stored in settings, in decimal and in hex.
            keyGen.initialize(2048);
            ep.end("initialize");

            ep.start("generate");
            KeyPair keys = keyGen.generateKeyPair();
            ep.end("generate");

            ep.end();

            // store keys in settings
            RSAPublicKey rsaPub = (RSAPublicKey) keys.getPublic();

            String cpm = rsaPub.getModulus().toString();
            String cpe = rsaPub.getPublicExponent().toString();
            String cpmh = rsaPub.getModulus().toString(16);
            String cpeh = rsaPub.getPublicExponent().toString(16);

            PlatformSettings settings = new PlatformSettings();

            settings.setString("client_rsa_pub_mod", cpm);
            settings.setString("client_rsa_pub_exp", cpe);
            settings.setString("client_rsa_pub_mod_hex", cpmh);
            settings.setString("client_rsa_pub_exp_hex", cpeh);

            RSAPrivateKey rsaPri = (RSAPrivateKey) keys.getPrivate();

            String cprm = rsaPri.getModulus().toString();
            String cpre = rsaPri.getPrivateExponent().toString();
            String cprmh = rsaPri.getModulus().toString(16);
            String cpreh = rsaPri.getPrivateExponent().toString(16);
            settings.setString("client_rsa_pri_mod", cprm);
            settings.setString("client_rsa_pri_exp", cpre);
            settings.setString("client_rsa_pri_mod_hex", cprmh);
            settings.setString("client_rsa_pri_exp_hex", cpreh);

            // The keys are committed before any request, so they survive a later failure.
            settings.commit();

            // use hex version of exp and modulus for registration
            xml.append("<modulus>" + cpmh + "</modulus>");
            // Registration sends the public key in hex.
            xml.append("<exponent>" + cpeh + "</exponent>");
            xml.append("</request>");

            if (LOGGING_VERBOSE)
                log.debug("device registration post xml: " + xml.toString());

            if (Debug.isDebuggerConnected())
            {
                FileUtils.writeToFile(PathUtils.add(Global.getDebugDir(), "registerDevicePost.xml"), xml.toString());
            }

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");

            String newUrl = null;

            // accountinfo is read without time-outs or connection retries; its parsed account id
            // names the account to associate below.
            newUrl = expandUrl("%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/accountinfo");
            if (LOGGING_SECRET)
                log.debug("url: accountinfo: " + newUrl);

            // fetch the account info
            HttpResponse response = httpGetWithRetry(newUrl, null, false, true, false);
            int responseCode = response.getStatusLine().getStatusCode();
            if (LOGGING_DEBUG)
                log.debug("accountinfo: rc: " + responseCode);

            // Parsed straight from the stream with caching off.
            ParseAccountInfo saxHandler = new ParseAccountInfo();
            InputStream responseStream = response.getEntity().getContent();

            if (Debug.isDebuggerConnected())
            {
                String fooPath = PathUtils.add(Global.getDebugDir(), "accountInfo.xml");
                StreamUtils.copy(responseStream, new FileOutputStream(fooPath));
                responseStream = new FileInputStream(fooPath);
            }

            // start parsing contents of the response stream
            parse(parser, response, responseStream, newUrl, saxHandler, "", false);
            // The account info response is closed before the next request.
            closeConnection(response);

            newUrl = expandUrl("%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/register");
            if (LOGGING_DEBUG)
                log.debug("url: register: " + newUrl);

            // Conduct a POST to retrieve certificate
            response = httpPostWithRetry(newUrl, xml.toString(), headers, false, false);
            // Retries are off for every sideload post, so a 401 comes back as a response instead
            // of triggering a token fetch.
            responseCode = response.getStatusLine().getStatusCode();
            if (LOGGING_DEBUG)
                log.debug("register: rc: " + responseCode);

            // write the certificate to a file
            String npcf = CRadioCfg.getInstance().getCertificateFile();
            if (LOGGING_SECRET)
                log.debug("npc file: " + npcf);

            // The certificate reply is written to the radio configuration's certificate file.
            FileOutputStream fos = new FileOutputStream(npcf);
            StreamUtils.copy(response.getEntity().getContent(), fos);

            // copy the certificate to the private npc file
            FileUtils.copyToFrom(Global.getPrivateNpcFile(), npcf);

            // get string for certificate and pass to CRadio
            String npc = FileUtils.readFromFile(npcf);

            if (LOGGING_SECRET)
                log.debug("npc string: " + npc);

            CRadio radio = CRadio.getInstance();
            // The device id is stored as cacheDeviceId only when CRadio accepts the certificate.
            if (radio.setNonPrivateCertificate(npc))
            {
                PlatformSettings settings2 = new PlatformSettings();
                settings2.setString("cacheDeviceId", radio.getDeviceID());
                settings2.commit();
            }

            closeConnection(response);

            // The account id from accountinfo is URL-encoded into the path before expandUrl fills
            // the rest.
            newUrl = expandUrl(expandVar("%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/associate/%ACCOUNTID%", "%ACCOUNTID%", saxHandler.getAccountId()));
            if (LOGGING_SECRET)
                log.debug("url: associate: " + newUrl);

            // Conduct associate
            response = httpPostWithRetry(newUrl, npc, headers, false, false);
            responseCode = response.getStatusLine().getStatusCode();
            if (LOGGING_DEBUG)
                log.debug("associate: rc: " + responseCode);

            closeConnection(response);

            String verifyUrl = expandUrl("%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/verify");
            if (LOGGING_DEBUG)
                log.debug("url: verify: " + verifyUrl);

            // verify the certificate
            response = httpPostNoThrow(verifyUrl, npc, headers);

            // httpPostNoThrow may return null; reading the status then throws, and the catch below
            // clears the device id.
            responseCode = response.getStatusLine().getStatusCode();
            if (LOGGING_DEBUG)
                log.debug("rc: " + responseCode);

            String id = null;
            String data = null;
            // A 401 from verify carries the challenge id and data; any other status leaves both
            // null.
            if (responseCode == 401)
            {
                // get id and data for use with challenge later
                InputStream verifyStream;
                if (Debug.isDebuggerConnected())
                {
                    String fooPath = PathUtils.add(Global.getDebugDir(), "verify.xml");

                    FileOutputStream verifyFos = new FileOutputStream(fooPath);
                    StreamUtils.copy(response.getEntity().getContent(), verifyFos);
                    if (LOGGING_SECRET)
                        log.debug("register: verify: " + FileUtils.readFromFile(fooPath));
                    verifyStream = new FileInputStream(fooPath);
                }
                else
                {
                    verifyStream = response.getEntity().getContent();
                }

                // Parsed straight from the stream with caching off.
                ParseVerify verifyHandler = new ParseVerify();

                // start parsing response stream
                parse(parser, response, verifyStream, verifyUrl, verifyHandler, "", false);

                StreamUtils.safeClose(verifyStream);

                id = verifyHandler.getId();
                data = verifyHandler.getData();
            }

            closeConnection(response);

            newUrl = expandUrl("%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/challenge");
            if (LOGGING_DEBUG)
                log.debug("url: challenge: " + newUrl);

            xml.setLength(0);
            xml.append("<challenge>");
            xml.append("<id>" + id + "</id>");
            xml.append("<data>" + data + "</data>");
            // CRadio computes the response from the challenge id and data.
            xml.append("<response>" + radio.getChallengeResponse(id, data) + "</response>");
            xml.append("</challenge>");

            if (Debug.isDebuggerConnected())
            {
                FileUtils.writeToFile(PathUtils.add(Global.getDebugDir(), "challengePost.xml"), xml.toString());
            }

            // post the challenge response
            response = httpPostWithRetry(newUrl, xml.toString(), headers, false, false);

            // get status
            responseCode = response.getStatusLine().getStatusCode();
            if (LOGGING_DEBUG)
                log.debug("challenge: rc: " + responseCode);

            // The whole reply body is read as the key.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StreamUtils.copy(response.getEntity().getContent(), baos);

            // check for success
            String aesKey = new String(baos.toByteArray());
            // The reply counts as a key only if its raw text ends with "==".
            if (aesKey.endsWith("==") == false)
            {
                throw new Exception("Failed!");
            }

            // save aes key off here
            settings.setString("server_aes_key", aesKey);
            // Reuses the settings object from the key step to store the server key.
            settings.commit();

            closeConnection(response);

            // confirm key delivery
            newUrl = expandUrl("%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/confirmkeydelivery");
            if (LOGGING_DEBUG)
                log.debug("url: confirm: " + newUrl);

            response = httpPostWithRetry(newUrl, npc, headers, false, false);

            // get status
            responseCode = response.getStatusLine().getStatusCode();
            if (LOGGING_DEBUG)
                log.debug("confirm: rc: " + responseCode);

            // check for success
            response = httpPostNoThrow(verifyUrl, npc, headers);

            // get status
            responseCode = response.getStatusLine().getStatusCode();

            if (LOGGING_DEBUG)
                log.debug("final verify: rc: " + responseCode);

            if (responseCode != 200)
            {
                throw new Exception("Failed!");
            }

            closeConnection(response);
        }
        catch (Exception e)
        {
            // clear the cached device id on any failure
            PlatformSettings settings = new PlatformSettings();
            settings.setString("cacheDeviceId", "");
            settings.commit();
            log.error("exception in register(): " + e + ", msg: " + e.getMessage());
            log.error("call stack: " + StrUtils.getStackTraceAsString(e));
            throw e;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void renamePlaylist (Playlist playlist) throws HttpException, Exception
    {
        savePlaylist(playlist);
    }

    /** {@inheritDoc} */
    @Override
    public void renameStation (Station station) throws HttpException, Exception
    {
        // edit station name
        // $wsbase$/wsv1/edit/%stationid%
        // Request XML:
        // <Station><Rename name='New Station Name Here'/></Station>
        String newUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/edit/%STATIONID%");
        newUrl = expandVar(newUrl, "%STATIONID%", station.getId(), false);

        // setup xml
        StringBuffer xml = new StringBuffer();
        xml.append("<Station>");
        xml.append("<Rename name='");
        xml.append(XmlUtils.escapeXml(station.getName()));
        xml.append("'/>");
        xml.append("</Station>");

        HttpResponse response = httpPostWithRetry(newUrl, xml.toString(), true);
        wscache.writeStationData(null, station.getId());
        closeConnection(response);
    }

    /** {@inheritDoc} */
    @Override
    public void reset (boolean hardReset) throws HttpException, Exception
    {
        deletePushId();
        if (hardReset)
        {
            log.warn("*** RESETTING ACCOUNT!");
            String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/accountreset/%ACCOUNTID%");
            url = expandVar(url, "%ACCOUNTID%", AppUtils.getAccountId());
            HttpResponse response = httpGet(url);
            closeConnection(response);
        }
        resetCookies();
    }

    /** {@inheritDoc} */
    @Override
    public void resetStation (Station station) throws HttpException, Exception
    {
        if (!AppUtils.isSportsCustomStation(station))
            return;

        if (AppUtils.isSportsCustomSportsStation(station))
        {
            Station actualStation = getSportsStation("stations/0/3136", false);
            actualStation.setName(station.getName());
            actualStation.setId(station.getId());
            actualStation.type = station.type;
            saveStation(actualStation);
        }
        else if (AppUtils.isSportsCustomTalkStation(station))
        {
            Station actualStation = getSportsTalkStation("stations/0/3137", false);
            actualStation.setName(station.getName());
            actualStation.setId(station.getId());
            actualStation.type = station.type;
            saveStation(actualStation);
        }
        else if (AppUtils.isStyleCustomStation(station))
        {
            Station actualStation = getSportsTalkStation("stations/0/4637", false);
            actualStation.setName(station.getName());
            actualStation.setId(station.getId());
            actualStation.type = station.type;
            saveStation(actualStation);
        }
        else if (AppUtils.isNewsCustomStation(station))
        {
            Station actualStation = getNewsStation("stations/0/3819", station.type, false);
            actualStation.setName(station.getName());
            actualStation.setId(station.getId());
            actualStation.type = station.type;
            saveStation(actualStation);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void resume (String entityId) throws HttpException, Exception
    {
        String newUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/event/resume?aid=%ACCOUNTID%");

        // $wsbase$/wsv1/event/resume?aid=
        // $wsbase$/wsv1/event/resume?aid=&plid=
        // $wsbase$/wsv1/event/resume?aid=&sid=

        if (AppUtils.isStationId(entityId))
            newUrl += "&sid=" + entityId;
        else if (AppUtils.isPlaylistId(entityId))
            newUrl += "&plid=" + entityId;

        if (LOGGING_VERBOSE)
            log.debug("resume: beacon: " + newUrl);

        HttpResponse response = httpGet(newUrl);
        int responseCode = response.getStatusLine().getStatusCode();
        if (LOGGING_DEBUG)
            log.debug("resume: rc: " + responseCode);
        closeConnection(response);
    }

    /** {@inheritDoc} */
    @Override
    public void savePlaylist (Playlist playlist) throws HttpException, Exception
    {
        if (playlist == null || playlist.getObjects().size() == 0)
            return;

        String newUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/%PLAYLISTID%");
        newUrl = expandVar(newUrl, "%PLAYLISTID%", playlist.getId(), false);

        if (LOGGING_DEBUG)
            log.debug("playlist: saving playlist: " + playlist.getName() + ", playlist id: " + playlist.getId() + ", tracks: " + playlist.getObjects().size());

        HttpResponse response = httpPostWithRetry(newUrl, getPlaylistXml(playlist, playlist.artUrl), true);

        closeConnection(response);
    }

    /** {@inheritDoc} */
    @Override
    public void saveStation (Station station) throws HttpException, Exception
    {
        if (AppUtils.getEntityCoreId(station.getId()) < 100000)
            throw new Exception("saveStation: unable to save station with station id: " + station.getId());

        if (AppUtils.isSportsCustomSportsStation(station) || AppUtils.isSportsCustomTalkStation(station) || AppUtils.isNewsCustomStation(station))
        {
            updateStation(station);
            return;
        }

        String newUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/%STATIONID%");
        newUrl = expandVar(newUrl, "%STATIONID%", station.getId(), false);

        String stationPostData = getStationXml(station, null);

        if (LOGGING_VERBOSE)
            log.debug("saveStation: station xml: \n" + stationPostData);

        HttpResponse response = httpPostWithRetry(newUrl, stationPostData, true);
        int status = response.getStatusLine().getStatusCode();
        log.debug("status code: " + status);

        saveStationRatings(station.getId(), station.getRatings());

        // new/update station model data
        newUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/xslte/stationFull?sid=%STATIONID%&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&site=%SITEID%");
        newUrl = expandVar(newUrl, "%STATIONID%", station.getId(), false);

        if (LOGGING_DEBUG)
            log.debug("saveStation: fetching station data.");

        HttpResponse dataResponse = httpGet(newUrl);

        InputStream dataStream = getHttpInputStream(dataResponse, "saveStation.xml");
        wscache.writeStationData(dataStream, station.getId());

        closeConnection(dataResponse);
    }

	public void setWSToken(String wstoken, boolean temp)
	{
		synchronized (this)
		{
			if (!StrUtils.safeEmpty(wstoken))
			{
				mWSToken = wstoken;
				
				if (!temp)
				{
					PlatformSettings settings = new PlatformSettings();
					settings.setString("wstoken", mWSToken);
					settings.commit();
				}
			}
		}
    }
    
	public void setAudioFormat(String format)
	{
		this.format = format;
	}
	
	public void setHeaders(Map<String,String> headers)
	{
		this.headers = headers;
	}
	
	public void setCookieJarFile(String cookieJarFile)
	{
		try
		{
			// persist the current jar before switching to the new file
			if (cookieJar != null && !StrUtils.safeEmpty(this.cookieJarFile))
				saveCookies();
			
			log.info("new cookie jar file: " + cookieJarFile);
			
			this.cookieJarFile = cookieJarFile;
			cookieJar = new CookieJar(this.cookieJarFile);
			loadCookies();
			
			log.info("new cookie jar file loaded.");
		}
		catch (Exception e)
		{
			log.error("failed to save cookie jar file, uh oh!");
		}
	}
	
	public void tune(String stationId, Track current, Track next, long adTimeStamp, boolean tune) throws HttpException, Exception
	{
		this.stationId = StrUtils.safeStr(stationId);

		if(!StrUtils.safeEmpty(this.stationId))
		{
			PlatformSettings settings = new PlatformSettings();
			settings.setString("stationUri", this.stationId);
			settings.commit();
		}
		else if (LOGGING_ERROR)
			log.error("attempting to tune to an empty station!");
		
		String sresource;
		if (tune)
		{
			sresource = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/session/next2?aid=%ACCOUNTID%&client=%CLIENTID%&sid=%STATIONID%&format=%FORMAT%&site=%SITEID%";	
		}
		else
		{
			sresource = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/session/peek?aid=%ACCOUNTID%&client=%CLIENTID%&sid=%STATIONID%&format=%FORMAT%&site=%SITEID%";
		}

		sresource = expandUrl(sresource);
		sresource = expandVar(sresource, "%STATIONID%", stationId, false);

		sresource = addReportingParams(sresource);
		sresource = addVideoAdParam(sresource, adTimeStamp);
		
		if(Global.getVerbose())
			AppUtils.toast("audio format: " + AppUtils.getAudioFormat());

		if (LOGGING_DEBUG)
			log.debug("tune: fetching track: " + sresource);
			
		HttpResponse response = httpGet(sresource);
		InputStream inputStream = response.getEntity().getContent();
		
		// with a debugger attached, keep a copy of the response in a temp file
		if (Debug.isDebuggerConnected())
		{
			String str = Global.getTempFile("tune.xml");
			
			StreamUtils.copy(inputStream, new FileOutputStream(str));
			
			if(Global.getVerbose())
			{
				String xmlStr = FileUtils.getFileAsString(str); 
							
				if (LOGGING_DEBUG)
					log.debug("tune xml:\n" + StrUtils.getLoggableString(xmlStr));
			}
					
			inputStream = new FileInputStream(str);
		}

		if (LOGGING_DEBUG)
			log.debug("tune: parsing track.");

		ParseNextTrackLegacy pst = new ParseNextTrackLegacy();
		
		parse(parser, response, inputStream, sresource, pst, "tune.xml", true);

		StreamUtils.safeClose(inputStream);
		
		if (pst.getStatus().compareToIgnoreCase("fail") == 0)
			throw new HttpException(response,pst.getStatusCode(), sresource, pst.getStatusMessage());
	
		showAnonymousPlays(pst);
		
		if (LOGGING_DEBUG)
			log.debug("tune: filling track data.");
		
		// Current takes the parser's next track and its impression URLs, next takes the deck track
		// and the deck's. Both get the same skip state.
		fillTrack(current, pst.getNextTrack(), pst.getNextImpUrls(), pst.getSkips(), pst.canSkip());
		fillTrack(next, pst.getDeckTrack(), pst.getDeckImpUrls(), pst.getSkips(), pst.canSkip());
		
		boolean isNextURLValid = current != null && current.url != null;			
		AppUtils.assertTrue(tune == false || isNextURLValid);
		
		if(current.url != null && current.url.toLowerCase(Locale.US).contains(".pls"))
		{
			ParsePLS sr = new ParsePLS(httpGet(current.url).getEntity().getContent());
			sr.parse();

			List<String> urls = sr.getPlaylistUrls();
			
			if ((urls != null) && (urls.size() > 0)) 
			{
				current.url = urls.remove(0);
				current.getAltUrls().clear();
				current.getAltUrls().addAll(urls);

				if (LOGGING_DEBUG)
					log.debug("pls: next.url reassigned: " + current.url);
			}
		}

		if(tune)
		{
			log.user("Tuning to new content.  Station : " + this.stationId + "  Currently playing: " + current.getName() + " by " + current.getArtistName() + "  Up next: " + next.getName() + " by " + next.getArtistName());
		}
		
		if (tune && StrUtils.safeEmpty(current.url))
		{
			if (LOGGING_ERROR)
				log.error("tune: empty next url.");
			
			closeConnection(response);
			
			throw new IllegalArgumentException("next url is empty.");
		}
		
		closeConnection(response);
	}

	public void unpairWithFacebook() throws HttpException, Exception
	{
		String sresource = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/sn/pair/%ACCOUNTID%/facebook";
		sresource = expandUrl(sresource);
		
		Map<String,String> headers = new HashMap<String,String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		
		closeConnection(httpDelete(sresource, headers));
	}
	
	public void unpairWithGooglePlus() throws HttpException, Exception
	{
		String sresource = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/gp/pair/%SITE%/%SOURCE%/%ACCOUNTID%";
		sresource = expandUrl(sresource);
		sresource = expandVar(sresource, "%SITE%", Constants.BRIVERO_SITE_ID.get());
		sresource = expandVar(sresource, "%SOURCE%", isGooglePlusDebugMode() ? "androiddev" : "android");
		
		Map<String,String> headers = new HashMap<String,String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		
		HttpResponse response = null;
		try
		{
			response = httpDelete(sresource, headers);
		}
		catch (HttpException e)
		{
			log.debug("Exception while unpairing Google+ account: " + sresource);
			log.error("(" + e.getStatusCode() + ") Failed to unpair Google+ account: " + e.getMessage());
			throw e;
		}
		catch (Exception e)
		{
			log.error("Exception while unpairing Google+ account: " + sresource + ", msg: " + e.getMessage());
			throw e;
		}
		finally
		{
			closeConnection(response);
		}
	}
	
	public void updateStation(Station src) throws HttpException, Exception
	{
		HttpResponse response = null;
		
		if (AppUtils.isSportsCustomSportsStation(src))
		{
			String resource = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/news/EspnSports/%ACCOUNTID%/%COREID%";
			resource = expandUrl(resource);
			resource = expandVar(resource, "%COREID%", Integer.toString(AppUtils.getEntityCoreId(src.getId())), false);
		
			response = httpPostWithRetry(resource, getNewsStationAsXml(src), true);
		}
		else if (AppUtils.isSportsCustomTalkStation(src))
		{
			String resource = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/news/EspnTalk/%ACCOUNTID%/%COREID%";
			resource = expandUrl(resource);
			resource = expandVar(resource, "%COREID%", Integer.toString(AppUtils.getEntityCoreId(src.getId())), false);
		
			response = httpPostWithRetry(resource, getNewsStationAsXml(src), true);
		}
		else if (AppUtils.isNewsCustomStation(src))
		{
			String resource = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/news/%TYPE%/%ACCOUNTID%/%COREID%";
			resource = expandUrl(resource);
			resource = expandVar(resource, "%TYPE%", src.type);
			resource = expandVar(resource, "%COREID%", Integer.toString(AppUtils.getEntityCoreId(src.getId())), false);
		
			response = httpPostWithRetry(resource, getNewsStationAsXml(src), true);
		}
		else
		{
			String sresource = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/%STATIONID%";
			sresource = expandUrl(sresource);
			sresource = expandVar(sresource, "%STATIONID%", src.getId(), false);
	
			String stationXml = getStationXml(src, src.art);
			response = httpPostWithRetry(sresource, stationXml, true);
			
			saveStationRatings(src.getId(), src.getRatings());
			
			InputStream is = new ByteArrayInputStream(stationXml.getBytes("UTF-8"));
			wscache.writeStationData(is, src.getId());
		}
		closeConnection(response);
	}
	
	public void updateStationArt(Station src) throws HttpException, Exception
	{
		if (FileUtils.safeExists(src.getArtFile()))
		{
			String sresource = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/%STATIONID%";
			
			sresource = expandUrl(sresource);
			sresource = expandVar(sresource, "%STATIONID%", src.getId(), false);
			
			String artUrl = saveImageFileOnServer(src.getId(), src.getArtFile());
			String url = getImageFileOnServer(src.getId(), artUrl);
			String stationXml = getStationXml(src, artUrl);

			if (LOGGING_DEBUG)
				log.debug("updateStationArt: " + src.getArtFile() + ", url: " + url);
			
			HttpResponse response = httpPostWithRetry(sresource, stationXml, true);
			
			src.art = artUrl;

			FileInputStream input = new FileInputStream(src.getArtFile());
			wscache.writeStationImage(input, src.getId());
			
			FileUtils.safeClose(input);
			
			closeConnection(response);
		}
	}

	public void updatePlaylist(Playlist playlist) throws HttpException, Exception
	{
		savePlaylist(playlist); 
	}
	
	public void updatePlaylistArt(Playlist playlist) throws HttpException, Exception
	{
		if (FileUtils.safeExists(playlist.getArtFile()))
		{
			String sresource = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/%PLAYLISTID%";
			
			sresource = expandUrl(sresource);
			sresource = expandVar(sresource, "%PLAYLISTID%", playlist.getId(), false);
			
			String artUrl = saveImageFileOnServer(playlist.getId(), playlist.getArtFile());
			String url = getImageFileOnServer(playlist.getId(), artUrl);
			String playlistXml = getPlaylistXml(playlist, artUrl);
			
			if (LOGGING_DEBUG)
				log.debug("updatePlaylistArt: " + playlist.getArtFile() + ", url: " + url);
			
			HttpResponse response = httpPostWithRetry(sresource, playlistXml, true);

			playlist.artUrl = artUrl;

			closeConnection(response);
		}
	}
	
	public void updateSlider(String resourceId, Station.Slider src) throws HttpException, Exception
	{
		String sresource = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/edit/%STATIONID%";
		sresource = expandUrl(sresource);
		sresource = expandVar(sresource, "%STATIONID%", resourceId, false);

		String sliderXml = getSliderXml(resourceId, src);
		HttpResponse response = httpPostWithRetry(sresource, sliderXml, true);
		
		ParseSliderResponse pse = new ParseSliderResponse();
		parse(parser, response, null, sresource, pse, "sliderResponse.xml", true);
		
		if (pse.getStatus().compareToIgnoreCase("fail") == 0)
			throw new SliderUpdateException(pse.getMessage(), pse.getNag());
		
		wscache.writeStationData(null, resourceId);
		
		closeConnection(response);
	}
	
	public void stop(int trackId, int fileId, String trackPos, int elapsed, int len) throws HttpException, Exception
	{
		String sresource = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/session/stop?aid=%ACCOUNTID%&client=%CLIENTID%&ul=%USERLEVEL%&sid=%STATIONID%&last=%LASTTRACKID%&fid=%LASTFILEID%&end=%ENDTRACK%&len=%LENSECS%&elapsed=%ELAPSEDSECS%&site=%SITEID%";

		sresource = expandUrl(sresource);
		sresource = expandVar(sresource, "%LASTTRACKID%", Integer.toString(trackId));
		sresource = expandVar(sresource, "%LASTFILEID%", Integer.toString(fileId));
		sresource = expandVar(sresource, "%ENDTRACK%", trackPos, false);
		sresource = expandVar(sresource, "%ELAPSEDSECS%", Integer.toString(elapsed));
		sresource = expandVar(sresource, "%LENSECS%", Integer.toString(len));
		sresource = expandVar(sresource, "%STATIONID%", StrUtils.safeEmpty(stationId) ? "stations/" + AppUtils.getAccountId() + "/0" : stationId, false);
		sresource = expandVar(sresource, "%USERLEVEL%", Integer.toString(AppUtils.getTier()));
		sresource = addReportingParams(sresource);
		
		if (LOGGING_SECRET)
			log.debug("stop: url: " + sresource);

		HttpResponse response = httpGet(sresource);

		closeConnection(response);
	}
	
	public WebServices.SearchResults search(String match, String searchFor, String includeFilter, int maxResults, String name, boolean grouped, boolean forceWS) throws HttpException, Exception
	{
		WebServices.SearchResults searchResults = null;
		
		if (!forceWS)
			searchResults = wscache.search(match, searchFor, includeFilter, maxResults, grouped);
		
		if (searchResults == null || searchResults.mResults == null || searchResults.mResults.size() == 0)
		{
			String sresource = grouped ? 
				"%PROTOCOL%://%PLAYER_DOMAIN%/search/search.do?searchFor=%SEARCHFOR%&includeFilter=%INCLUDEFILTER%&searchMode=grouped&query=%SEARCHTEXT%&maxResults=%MAXRESULTS%&territory=%TERRITORY%&site=%SITEID%" :
				"%PROTOCOL%://%PLAYER_DOMAIN%/search/search.do?searchFor=%SEARCHFOR%&includeFilter=%INCLUDEFILTER%&query=%SEARCHTEXT%&maxResults=%MAXRESULTS%&territory=%TERRITORY%&site=%SITEID%";
			
			sresource = expandUrl(sresource);
			sresource = expandVar(sresource, "%SEARCHTEXT%", match.trim());
			sresource = expandVar(sresource, "%SEARCHFOR%", StrUtils.safeEmpty(searchFor) ? "data" : searchFor, false);
			sresource = expandVar(sresource, "%INCLUDEFILTER%", StrUtils.safeEmpty(includeFilter) ? "data" : includeFilter, false);
			sresource = expandVar(sresource, "%MAXRESULTS%", Integer.toString(maxResults));
			sresource += "&explicit=" + (AppUtils.getExplicit() ? "1" : "0");

			HttpResponse response = httpGet(sresource);
			InputStream input = getHttpInputStream(response, name, true);

			wscache.writeSearch(input, match, searchFor, includeFilter, maxResults, grouped);
			
			closeConnection(response);
			searchResults = wscache.search(match, searchFor, includeFilter, maxResults, grouped);
		}
		
		return searchResults;
	}

	public void setCachedPlaylists(List<CachedObject> list) throws HttpException, Exception
	{
		String cacheDeviceId = AppUtils.getCacheDeviceId();
		String sresource = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/player/playlists/%ACCOUNTID%/%CACHEDEVICEID%";
		
		sresource = expandUrl(sresource);
		sresource = expandVar(sresource, "%CACHEDEVICEID%", cacheDeviceId);
		
		String now = TimeUtils.english_gmt();
		
		StringBuffer buf = new StringBuffer();
		buf.append("<Playlists ");
		buf.append("lmtime=\"");
		buf.append(now);
		buf.append("\">");
		
		if (list != null)
		{
			for (CachedObject cached : list)
			{
				buf.append("<playlist ");
				buf.append("id=\"");
				buf.append(cached.getId());
				buf.append("\" ");
				buf.append("deviceid=\"");
				buf.append(XmlUtils.escapeXml(cacheDeviceId));
				buf.append("\" ");
				
				if (StrUtils.safeEmpty(cached.getLastModifiedTime()))
					cached.setLastModifiedTime(now);
				
				buf.append("lmtime=\"");
				buf.append(XmlUtils.escapeXml(cached.getLastModifiedTime()));
				buf.append("\" ");
				buf.append("/>");
			}
		}
		
		buf.append("</Playlists>");
		
		HttpResponse response = httpPostWithRetry(sresource, buf.toString(), true);
		
		int rc = response.getStatusLine().getStatusCode();

		if (LOGGING_DEBUG)
			log.debug("rc: " + rc);

		closeConnection(response);
	}

	public void setPresets(List<Preset> list) throws HttpException, Exception
	{
		String cacheDeviceId = AppUtils.getCacheDeviceId();
		String sresource = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/devicepresets/%ACCOUNTID%/%CACHEDEVICEID%";
		
		sresource = expandUrl(sresource);
		sresource = expandVar(sresource, "%CACHEDEVICEID%", cacheDeviceId);

		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buf.append("<Presets>");
		
		int nMax = list.size();
		for (int n = 0; n < nMax; ++n)
		{
			Preset curPreset = list.get(n);

			String lmtime = StrUtils.safeStr(curPreset.lmtime);
			
			if (StrUtils.safeEmpty(lmtime))
				lmtime = TimeUtils.english_gmt();
			
			buf.append("  <Preset id='" + curPreset.index + "' name='" + XmlUtils.escapeXml(curPreset.stationName) +
				"' sid='" + curPreset.stationId + "' lmtime='" + lmtime + "'/>");
		}
		
		buf.append("</Presets>");

		if (Debug.isDebuggerConnected())
			FileUtils.writeToFile(PathUtils.add(Global.getDebugDir(), "presetsPost.xml"), buf.toString());
		
		HttpResponse response = httpPostWithRetry(sresource, buf.toString(), true);		
		
		int rc = response.getStatusLine().getStatusCode();

		if (LOGGING_DEBUG)
			log.debug("rc: " + rc);

		closeConnection(response);
	}
	
	public void sendSocialNetworkMessage(String network, String message) throws HttpException, Exception
	{
		String sresource  = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/snmessage/%ACCOUNTID%";
		sresource = expandUrl(sresource);
		StringBuffer buf = new StringBuffer();
		buf.append("<messagerequest>");
		buf.append("<message id=\"1\">");
		buf.append("<network name=\"").append(XmlUtils.escapeXml(network)).append("\" options=\"\"/>");
		buf.append("<text>").append(XmlUtils.escapeXml(message)).append("</text>");
		buf.append("</message>");
		buf.append("</messagerequest>");
		
		if(LOGGING_DEBUG)
		{
			log.debug("social network message: network: " + network);
			log.debug("social network message: message: " + message);
			log.debug("social network message: can msg: \n" + StrUtils.getLoggableString(buf.toString()));
		}
		
		HttpResponse response = httpPostWithRetry(sresource, buf.toString(), true);
		InputStream inputStream = getHttpInputStream(response, "sendSocialNetworkmessage.xml");
		
		ParseSocialNetworkMessage parser = new ParseSocialNetworkMessage();
		parse(this.parser, response, inputStream, sresource, parser, "sendSocialNetworks.xml", true);
		
		if (parser.getStatusCode() != 200)
		{
			closeConnection(response);
			
			throw new HttpException(response, parser.getStatusCode(), sresource, "failed.");
		}
		
		closeConnection(response);
	}
	
  public void sendPushId(String pushId) throws HttpException, Exception
  {
    UrbanAirshipBroadcastReceiver.register(pushId, false);
  }
	
	public UpgradeResponse upgrade(String requestData) throws HttpException, Exception
	{
        UpgradeResponse upgradeResponse = null;
		try {
			StringBuffer url = new StringBuffer();
	        url.append("https://%STORE_DOMAIN%/store/api/");
	        url.append("Upgrade" + Configure.SmuaVersion + ".do");
	        
	        StringBuffer postData = new StringBuffer();
	        postData.append(requestData);
	        postData.append("&wstoken="+StrUtils.urlArgToString(getWSToken()));
			
			Map<String, String> reqHeaders = new HashMap<String, String>();
			reqHeaders.put("Content-Type", "application/x-www-form-urlencoded");
			reqHeaders.put("x-msisdn", PlatformApp.getPhoneNumber());

			String urlWithHost = expandUrl(url.toString());
			// The token is left out of the log
			if (LOGGING_INFO) log.info("upgrade: post url: " + urlWithHost + ", post data: " + requestData);
			HttpResponse response = httpPostWithRetry(urlWithHost, postData.toString(), reqHeaders, true, true);
			if (LOGGING_INFO) log.info("upgrade: post complete: " + response);
		
	        ParseUpgradeResponse responseParser = new ParseUpgradeResponse();
	        parse(parser, response, null, urlWithHost, responseParser, "upgrade.xml", true);
	        upgradeResponse = responseParser.getUpgradeResponse();
	        if (LOGGING_INFO) log.info("upgrade: upgradeResponse: " + upgradeResponse);
	        
	        closeConnection(response);
		}
		finally {
			if (LOGGING_INFO) log.info("upgrade: finally.");
		}

		return upgradeResponse;
	}
	
	/*
	 * Upgrade request over https; the flags are not used
	 */
	public UpgradeResponse upgrade(String requestData, boolean flag, boolean secure) throws HttpException, Exception
	{
        UpgradeResponse upgradeResponse = null;
		try {
			StringBuffer url = new StringBuffer();
	        url.append("https://%STORE_DOMAIN%/store/api/");
	        url.append("Upgrade" + Configure.SmuaVersion + ".do");
	        
	        StringBuffer postData = new StringBuffer();
	        postData.append(requestData);
	        postData.append("&wstoken="+StrUtils.urlArgToString(getWSToken()));
			
			Map<String, String> reqHeaders = new HashMap<String, String>();
			reqHeaders.put("Content-Type", "application/x-www-form-urlencoded");
			reqHeaders.put("x-msisdn", PlatformApp.getPhoneNumber());

			String urlWithHost = expandUrl(url.toString());
			// The token is left out of the log
			if (LOGGING_INFO) log.info("upgrade: post url: " + urlWithHost + ", post data: " + requestData);
			HttpResponse response = httpPostWithRetry(urlWithHost, postData.toString(), reqHeaders, true, true);
			if (LOGGING_INFO) log.info("upgrade: post complete: " + response);
		
	        ParseUpgradeResponse responseParser = new ParseUpgradeResponse();
	        parse(parser, response, null, urlWithHost, responseParser, "upgrade2.xml", true);
	        upgradeResponse = responseParser.getUpgradeResponse();
	        if (LOGGING_INFO) log.info("upgrade: upgradeResponse: " + upgradeResponse);
	        
	        closeConnection(response);
		}
		finally {
			if (LOGGING_INFO) log.info("upgrade: finally.");
		}

		return upgradeResponse;
	}
	
	/*
	 * Upgrade Check
	 */
	public void upgradeCheck() throws HttpException, Exception
	{
		fetchWSToken(sideload);
	}
	
	/*
	 * Upload a log file
	 */
	public void uploadLog(String logFilePath) throws HttpException, Exception
	{
		String urll = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/metova/logupload");
		
		Map<String, String> reqHeaders = new HashMap<String, String>();
		reqHeaders.put("Content-Type", "multipart/form-data; boundary=AaB03x");

		HttpResponse response = httpPostFileWithRetry(urll.toString(), logFilePath, reqHeaders, true);
        closeConnection(response);
	}
	
	/*
	 * Verify the player certificate with the server
	 */
	public boolean verify()
	{
        boolean ok = true;
        int rc = 0;
        try {
            String url = expandUrl("%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/verify");
            if (LOGGING_DEBUG) log.debug("url: verify: " + url);
        	
            String clientNpcFileName = CRadioCfg.getInstance().getCertificateFile();
            if (LOGGING_SECRET) log.debug("npc file: " + clientNpcFileName);
            
            String certificateFileName = Global.getPrivateNpcFile();
            FileUtils.copyToFrom(certificateFileName, clientNpcFileName);
            
            String postData = FileUtils.readFromFile(clientNpcFileName);
            HttpResponse response = httpPostNoThrow(url, postData, headers);
            
            rc = response.getStatusLine().getStatusCode();
            if (LOGGING_SECRET) log.debug("verify: response rc: " + rc);
            
            closeConnection(response);
        } 
        catch (Exception ex) {
        	if (LOGGING_WARN) log.warn("exception in verify: " + ex);
            ok = false;
        }
        return ok && (rc == 200);
	}


}
