package com.brivero.ws;

import com.brivero.change.Transaction;
import com.brivero.global.Constants;
import com.brivero.global.Global;
import com.brivero.http.HttpConnection;
import com.brivero.mobile.util.Log;
import com.brivero.platform.settings.PlatformSettings;
import com.brivero.utils.AppUtils;
import com.brivero.utils.PathUtils;
import com.brivero.utils.StrUtils;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.apache.http.HttpResponse;
import org.xml.sax.SAXException;

public class WebServicesImpl implements WebServices {
    protected static boolean LOGGING_ERROR = false;
    protected static boolean LOGGING_INFO = false;
    private int mSiteOverloadRetries = 0;
    /**
     * Every log call in this class is guarded by one of the logging flags. The log may stay null
     * only while both flags are false.
     */
    protected static Log         log = null;
    /**
     * URL templates. Each %NAME% token must be replaced before a request is sent. PROTOCOL and
     * SECURE_PROTOCOL are separate tokens, so login, registration, captcha, social login and
     * sideload endpoints can use a different scheme from the rest.
     */
    private final String urlActivityStationTree    = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/activityDayPartTree?domain=%PLAYER_DOMAIN%&day=%DAY%&time=%TIME%";
    private final String urlAdvert                 = "%PROTOCOL%://%PLAYER_DOMAIN%/apv1/getad?ua=%USERAGENT%&uid=%ACCOUNTID%";
    private final String urlSimpleSettings          = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/player/simplesettings";
    
    
    private final String urlAlbumInfo              = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/albumFull?albumId=%ALBUMID%&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&site=%SITEID%";
    private final String urlArtistInfo             = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/artistFull?artistId=%ARTISTID%&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&site=%SITEID%";
    private final String urlAutoComplete           = "%PROTOCOL%://%PLAYER_DOMAIN%/search/complete.do?searchFor=%SEARCHFOR%&includeFilter=%INCLUDEFILTER%&query=%SEARCHTEXT%&territory=%TERRITORY%&site=%SITEID%";
    private final String urlBulkBeaconUpload       = "%PROTOCOL%://%PLAYER_DOMAIN%/bbu/post";
    private final String urlBuildArtistStation     = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?artistid=%SEARCHID%";
    private final String urlBuildAlbumStation      = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?albumid=%SEARCHID%";
    private final String urlBuildCustomNewsStation = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/news/%TYPE%/%ACCOUNTID%/%COREID%";
    private final String urlBuildFavoritesStation  = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?favs=true";
    private final String urlBuildPlaylistStation   = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?pl=%SEARCHID%";
    private final String urlBuildSportsStation     = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/news/EspnSports/%ACCOUNTID%/%COREID%";
    private final String urlBuildSportsTalkStation = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/news/EspnTalk/%ACCOUNTID%/%COREID%";
    private final String urlBuildPerfStation       = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?pid=%SEARCHID%";
    private final String urlBuildSongStation       = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?songid=%SEARCHID%";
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
    /**
     * The pair check and unpair templates are identical. Whatever tells the two requests apart is
     * not in the URL, and editing one leaves the other unchanged.
     */
    private final String urlFacebookPairCheck      = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/sn/pair/%ACCOUNTID%/facebook";
    private final String urlFacebookUnPair         = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/sn/pair/%ACCOUNTID%/facebook";
    private final String urlGooglePlusCreate       = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/sn/login/%SITE%";
    private final String urlGooglePlusLogin        = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/gp/login/%SITE%/%SOURCE%/%GOOGLEUID%?token=%GOOGLE_ACCESS_TOKEN%&xml=true";
    private final String urlGooglePlusLoginAndPair = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/sn/login/%SITE%";
    private final String urlGooglePlusPair         = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/gp/pair/%SITE%/%SOURCE%/%ACCOUNTID%";
    /**
     * Identical to the unpair template below. Whatever tells the two requests apart is not in the
     * URL.
     */
    private final String urlGooglePlusPairCheck    = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/gp/pair/%SITE%/%SOURCE%/%ACCOUNTID%";
    private final String urlGooglePlusUnPair       = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/gp/pair/%SITE%/%SOURCE%/%ACCOUNTID%";
    private final String urlGooglePlusDeAuth       = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/gp/unlink/%SITE%";
    
    
    private final String urlFavoriteStation        = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationordering/%ACCOUNTID%";

    /**
     * Unlike the next track template, this one sends no user level and no previous track values.
     */
    private final String urlFirstTrack             = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/session/next2?aid=%ACCOUNTID%&client=%CLIENTID%&sid=%STATIONID%&format=%FORMAT%&site=%SITEID%";
    private final String urlGetUserContent         = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/userContent?acctId=%ACCOUNTID%&client=%CLIENTID%&domain=%PLAYER_DOMAIN%&site=%SITEID%&partner=%SITEID%&desc=true&stubs=1";
    private final String urlGetUserRatings         = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/userRatingsFull?acctId=%ACCOUNTID%&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&site=%SITEID%";
    private final String urlHeadlineNews           = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/account/%ACCOUNTID%?headlinenews=%ONOFF%";
    private final String urlHeadlineSports         = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/account/%ACCOUNTID%?headlinesports=%ONOFF%";
    private final String urlHelloWorld             = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/helloworld";
    private final String urlLiveStreamPing         = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/session/ping?aid=%ACCOUNTID%&sid=%STATIONID%&elapsed=%ELAPSEDSECS%";
    private final String urlLogin                  = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/login?un=%USERNAME%&pw=%PASSWORD%&al=%AUTOLOGIN%";
    private final String urlLoginAnonymous         = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/credential";
    private final String urlMarkPlaylistForCache   = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/player/playlists/%ACCOUNTID%/%CACHEDEVICEID%";
    private final String urlNextTrack              = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/session/next2?aid=%ACCOUNTID%&client=%CLIENTID%&ul=%USERLEVEL%&sid=%STATIONID%&format=%FORMAT%&last=%LASTTRACKID%&fid=%LASTFILEID%&end=%ENDTRACK%&len=%LENSECS%&elapsed=%ELAPSEDSECS%&site=%SITEID%";
    /**
     * The on demand first-request templates send fixed start values: last and fid -1, end=start,
     * len and elapsed 0. The next-track templates take these values from the previous track
     * instead.
     */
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
    private final String urlPresets                = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/devicepresets/%ACCOUNTID%/%CACHEDEVICEID%";
    private final String urlProvisionAccount       = "%SECURE_PROTOCOL%://%STORE_DOMAIN%/register/api/Provision.do?account=%ACCOUNTID%&partner=%PARTNER%&txnid=%PHONENUMBER%&item=%ITEMID%&site=%SITEID%";
    /**
     * Track and artist ratings share one URL. Whatever tells the two requests apart is not in the
     * URL.
     */
    private final String urlRateTrack              = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/ratings/%ACCOUNTID%";
    private final String urlRateArtist             = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/ratings/%ACCOUNTID%";    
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

    /**
     * Status and send share one URL. Whatever tells the two requests apart is not in the URL.
     */
    private final String urlSocialNetworkStatus    = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/snmessage/%ACCOUNTID%";
    private final String urlSocialNetworkSend      = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/snmessage/%ACCOUNTID%";

    private final String urlSongTracks             = "%PROTOCOL%://%PLAYER_DOMAIN%/meta/songTracks?songId=%SONGID%&territory=%TERRITORY%&site=%SITEID%";
    private final String urlStationRatings         = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/ratings/%STATIONACCOUNTID%/%STATIONCOREID%";
    private final String urlStationInfo            = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/stationFull?sid=%STATIONID%&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&site=%SITEID%";
    private final String urlStationList            = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/mobile/stationTreeMobile?&client=%CLIENTID%&domain=%PLAYER_DOMAIN%&acctId=%ACCOUNTID%&territory=%TERRITORY%&site=%SITEID%"; 
    private final String urlStationTiles           = "%PROTOCOL%://%PLAYER_DOMAIN%/isv1/filmstrip/%ALTCLIENTBEHAVIOR%/fit/1,0/%IMAGERES%.jpg";
    private final String urlStopStation            = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/session/stop?aid=%ACCOUNTID%&client=%CLIENTID%&ul=%USERLEVEL%&sid=%STATIONID%&last=%LASTTRACKID%&fid=%LASTFILEID%&end=%ENDTRACK%&len=%LENSECS%&elapsed=%ELAPSEDSECS%&site=%SITEID%";
    private final String urlTinyUrl                = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/geturlalias/%ACCOUNTID%";
    private final String urlTrackData              = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/songFull?songId=%SONGID%&trackId=%TRACKID%&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&beacon=expand&site=%SITEID%";
    private final String urlTrackLyrics            = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/songFull?trackId=%TRACKID%&lyricsType=full&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&beacon=expand&site=%SITEID%";
    private final String urlTrackMeta              = "%PROTOCOL%://%PLAYER_DOMAIN%/meta/track?trackId=%TRACKID%&site=%SITEID%";
    private final String urlUpdateSlider           = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/edit/%STATIONID%";
    private final String urlUpdateStation          = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/%STATIONID%";
    private final String urlUploadLog              = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/metova/logupload";
    private final String urlWSTokenAuth            = "%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/wstoken2";
    private final String urlRecommendations        = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/feeds/recommended?acctId=%ACCOUNTID%&client=%CLIENTID%&desc=true";
    private final String urlWordPressFeed          = "%PROTOCOL%://wp.%PLAYER_DOMAIN%.com/feed/atom/";
    private final String urlAccountInfo            = "%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/accountinfo";

    private final String BOUNDARY = "AaB03x";

    private String cookieJarFile;
    private CookieJar cookieJar;

    private String stationName;
    private String stationId;

    /** True if we're using sideloading. */
    private boolean sideload = false;
    
    /** Developer: used for testing responses to random network failures. */
    private boolean randomNetworkError = false;

   
    private SAXParser parser;
    private WebServicesCache wscache = null;

    private Object mLock = new Object();
    private String mWSToken = "";
    private int wstokenRetryCount = 0;
    private boolean mWSTokenRetry = true;
    private boolean mWSTokenRetryTimestamp = true;

    /**
     * Puts the web service token retry state back to the values the fields start with: count zero
     * and both retry flags true.
     */
    private Transaction mResetCookiesObserver = new Transaction() {
        @Override
        protected void handleChange(Object data) {
            // Only a null payload resets the token retry state. Any non-null change leaves the
            // count and both flags as they are.
            if (data == null) {
                wstokenRetryCount = 0;
                mWSTokenRetry = true;
                mWSTokenRetryTimestamp = true;
            }
        }
    };

    /** Runs one web service request at a time. */
    private SingleItemProcessor<Request, HttpResponse> mProcessor = new SingleItemProcessor<Request, HttpResponse>() {
        @Override
        protected HttpResponse process(Request request) throws Exception {
            // Exceptions from execute() are not caught here. They propagate out of the processor.
            return request.execute();
        }
    };

    /**
     * Setup the connection to the Brivero web services.
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public WebServicesImpl() throws Exception {
        init();
        
        // These assignments run after init(), so any value init() gave these four fields is
        // replaced here.
        cookieJarFile = null;
        cookieJar = null;
        stationName = "Brivero Radio";
        stationId = "";
        wscache = new WebServicesCache();
        getWSToken();
        // The same default jar path goes both to this instance and to HttpConnection. The
        // HttpConnection setter is static, so that change is not limited to this instance.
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
        stationId = settings.getString("stationUri", stationId);
        if (LOGGING_INFO) {
            log.info("recovery: accountId   : " + accountId); 
            // Only whether a token is present is logged, never its value. Null and empty both
            // count as no token.
            log.info("recovery: wstoken     : " + (mWSToken == null || mWSToken.length() == 0 ? "<none>" : "<set>"));
            log.info("recovery: stationName : " + stationName);
            log.info("recovery: stationId   : " + stationId);
        }
        
        // Override the timeout values with the saved preference.
        int timeout = settings.getInteger("slackerpreferencestimeout", 5000);
        // The saved timeout scales every web service timeout. With the default of 5000 ms this
        // gives connect 5000, data 15000, loopback 5000 and whole request 20000. These are static
        // fields, so the new values reach every user of Constants, not only this instance.
        Constants.BRIVERO_WS_TIMEOUT_CONNECT_MSECS = timeout;
        Constants.BRIVERO_WS_TIMEOUT_DATA_MSECS = timeout * 3;
        Constants.BRIVERO_WS_TIMEOUT_LOOPBACK_MSECS = timeout;
        Constants.BRIVERO_WS_TIMEOUT_REQUEST = timeout * 4;

        // The developer flag is read from a global property once, at construction. Changing the
        // property later has no effect on this instance.
        randomNetworkError = StrUtils.parseBoolean(Global.getProperty("randomNetworkError"));

        // The parser is built last. If it fails, the constructor throws after the timeouts, the
        // random error flag and the HttpConnection cookie jar have already been changed.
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

    
}
