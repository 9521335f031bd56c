package com.brivero.ws;
import android.os.Debug;
import com.brivero.change.Transaction;
import com.brivero.global.Configure;
import com.brivero.global.Constants;
import com.brivero.global.Global;
import com.brivero.mobile.util.Log;
import com.brivero.platform.application.PlatformApp;
import com.brivero.platform.settings.PlatformSettings;
import com.brivero.sdk.playable.Track;
import com.brivero.sdk.ws.PingResponse;
import com.brivero.types.BriveroHttpClient;
import com.brivero.utils.AppUtils;
import com.brivero.utils.FileUtils;
import com.brivero.utils.StrUtils;
import com.brivero.utils.StreamUtils;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import javax.xml.parsers.SAXParser;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class WebServicesImpl implements WebServices
{
    // Debug/error logging options.
    protected static boolean LOGGING_ERROR = false;
    protected static boolean LOGGING_INFO = false;
    protected static boolean LOGGING_DEBUG = false;
    protected static boolean LOGGING_VERBOSE = false;
    protected static boolean LOGGING_SECRET = false;

    protected static Log log;
    private SAXParser parser;
    private CookieJar cookieJar;

    private String cookieJarFile;
    private Map<String, String> headers;
    private Object mLock;

    private boolean sideload;
    private String format;
    private String stationId;

    @Override
    public void login(String id, String password, boolean autoLogin, String captchaId,
                      String captchaGuess) throws HttpException, Exception
    {
        sideload = false;
        String url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/login?"
                + "un=%USERNAME%&pw=%PASSWORD%&al=%AUTOLOGIN%&captchaId=%CAPTCHAID%"
                + "&captchaGuess=%CAPTCHAGUESS%");

        String urlWithParms = expandVar(expandVar(
                expandVar(expandVar(url, "%USERNAME%", id), "%PASSWORD%", password), "%AUTOLOGIN%",
                (autoLogin ? "1" : "0")), "%CAPTCHAID%", captchaId);
        urlWithParms = expandVar(urlWithParms, "%CAPTCHAGUESS%", captchaGuess);

        if (AppUtils.inAnonymousLogin()) {
            urlWithParms += "&fromanon=true";
        }

        Transaction cookieTransaction = newResetTransaction();
        cookieTransaction.prepare();

        HttpResponse response = null;
        try
        {
            response = httpGet(urlWithParms, null, false, true, false);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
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
        String url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/sn/login");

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
            response = httpPostWithRetry(url, token, headers, true, true);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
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
        String url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/sn/login/%SITE%");
        url = expandVar(url, "%SITE%", (String) Constants.BRIVERO_SITE_ID.get());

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
        response = httpPostWithRetry(url, androidToken, headers, false, true);

        transaction.commit();
        int statusCode = response.getStatusLine().getStatusCode();
        String reason = response.getStatusLine().getReasonPhrase();
        if (statusCode != 200) {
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
        String url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/credential");
        HttpResponse response = null;
        try
        {
            response = httpGet(url, null, false, false, false);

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
            extractAndWriteAccountId();
        } catch (HttpException e) {
            // a 302 redirect after a response was received is tolerated, anything else is rethrown
            if (e.getStatusCode() == 302 && null != response) {
                Header[] locations = response.getHeaders("Location");
                if (LOGGING_DEBUG) {
                    log.debug("redirect.");
                }

                if (LOGGING_DEBUG) {
                    log.debug("ANONYMOUS LOGIN: HTTP HEADERS: Location");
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
        String url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/fb/login/wp/%FACEBOOKID%"
                + "?access_token=%FACEBOOK_ACCESS_TOKEN%&xml=true");

        url = expandVar(url, "%FACEBOOKID%", fbid);
        url = expandVar(url, "%FACEBOOK_ACCESS_TOKEN%", access_token);

        HttpResponse response = httpGet(url, null, false, true, false);
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode != 200) {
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
        String url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/gp/login"
                + "/%SITE%/%SOURCE%/%GOOGLEUID%?token=%GOOGLE_ACCESS_TOKEN%&xml=true");

        url = expandVar(url, "%SITE%", (String) Constants.BRIVERO_SITE_ID.get());

        {
            // call the specific GP login from Android
            String source = "android";
            if (isGooglePlusDebugMode()) {
                source = "androiddev";
            }

            url = expandVar(url, "%SOURCE%", source);
        }

        url = expandVar(url, "%GOOGLEUID%", email);
        url = expandVar(url, "%GOOGLE_ACCESS_TOKEN%", access_token);

        HttpResponse response = httpGet(url, null, false, true, false);
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode != 200) {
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
        this.init();
        // Remember the cookies to recover session after reboot.
        saveCookies();
    }

    private Transaction mResetCookiesObserver;

    @Override
    public Transaction newResetTransaction()
    {
        return cookieJar.newResetTransaction(cookieJarFile, mResetCookiesObserver);
    }

    @Override
    public void next(Track playing, Track upcoming, int lastTrackId, int lastFileId, String endTrack, int elapsedSecs, int lengthSecs) throws HttpException, Exception
    {
        next(playing, upcoming, lastTrackId, lastFileId, endTrack, elapsedSecs, lengthSecs, 0L);
    }
    @Override
    public void next(Track playing, Track upcoming, int lastTrackId, int lastFileId, String endTrack, int elapsedSecs, int lengthSecs, long streamOffsetSecs) throws HttpException, Exception
    {
        final PlatformSettings settings = new PlatformSettings();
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
        url = expandVar(url, "%STATIONID%", stationId, false);
        url = expandVar(url, "%USERLEVEL%", Integer.toString(userLevel));
        url = addReportingParams(url);
        url = addVideoAdParam(url, streamOffsetSecs);

        if (LOGGING_SECRET) {
            log.debug("next: url: " + url);
        }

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
        parse(parser, response, inputStream, url, subHandler, "next.xml", true);
        StreamUtils.safeClose(inputStream);

        showAnonymousPlays(subHandler);

        if (LOGGING_DEBUG) {
            log.debug("next: filling track data.");
        }

        fillTrack(playing, subHandler.getNextTrack(), subHandler.getNextImpUrls(), subHandler.getSkips(), subHandler.canSkip());
        fillTrack(upcoming, subHandler.getDeckTrack(), subHandler.getDeckImpUrls(), subHandler.getSkips(), subHandler.canSkip());
        log.user("New track.  Currently playing: " + playing.getName() + " by " + playing.getArtistName() + "  Up next: " + upcoming.getName() + " by " + upcoming.getArtistName());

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
        synchronized (mLock)
        {
            HttpGet request = new HttpGet(shareUrl);
            HttpContext httpContext = new BasicHttpContext();
            BriveroHttpClient client = new BriveroHttpClient(shareUrl, new BasicHttpParams());
            HttpResponse response = client.getHttpClient().execute(request, httpContext);
            int status = response.getStatusLine().getStatusCode();
            if (status != 200)
            {
                throw new IOException(response.getStatusLine().toString());
            }
            HttpUriRequest currentRequest = (HttpUriRequest) httpContext
                    .getAttribute(ExecutionContext.HTTP_REQUEST);
            HttpHost currentHost = (HttpHost) httpContext
                    .getAttribute(ExecutionContext.HTTP_TARGET_HOST);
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

        HttpResponse response = httpGet(url);
        closeConnection(response);
    }

    @Override
    @SuppressWarnings("resource")
    public void pairCheckWithGooglePlus() throws HttpException, Exception
    {
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/gp/pair/%SITE%/%SOURCE%"
                + "/%ACCOUNTID%");

        {
            // call the specific GP login from Android
            url = expandVar(url, "%SITE%", (String) Constants.BRIVERO_SITE_ID.get());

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
        String url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/fb/pair/brivero/"
                + "%ACCOUNTID%");

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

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

        HttpResponse response = httpPostWithRetry(url, postData.toString(), headers, true, true);
        int rc = response.getStatusLine().getStatusCode();
        closeConnection(response);

        if ((rc != 0) && (rc != 200)) {
            throw new HttpException(response, rc, url, String.valueOf(response));
        }
    }

    @Override
    public void pairWithGooglePlus(String email, String access_token, boolean uploadProfilePhoto)
            throws HttpException, Exception
    {
        String url;

        url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/gp/pair/%SITE%/"
                + "%SOURCE%/%ACCOUNTID%");
        url = expandVar(url, "%SITE%", (String) Constants.BRIVERO_SITE_ID.get());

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
            response = httpPostWithRetry(url, postData.toString(), headers, true, true);
            rc = response.getStatusLine().getStatusCode();
        } catch (HttpException e) {
            String errorMsg = "failed to pair Acme account with Google+";
            throw new HttpException(response, e.getStatusCode(), url, errorMsg);
        } finally {
            closeConnection(response);
        }

        if ((rc != 0) && (rc != 200)) {
            throw new HttpException(response, rc, url, String.valueOf(response));
        }
    }

    @Override
    @SuppressWarnings("resource")
    public void pause(String pid) throws HttpException, Exception
    {
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/event/pause?"
                + "aid=%ACCOUNTID%");

        if (AppUtils.isStationId(pid)) {
            url += "&sid=" + pid;
        } else if (AppUtils.isPlaylistId(pid)) {
            url += "&plid=" + pid;
        }

        if (LOGGING_VERBOSE) {
            log.debug("pause: beacon: " + url);
        }

        HttpResponse response = httpGet(url);

        int rc = response.getStatusLine().getStatusCode();
        if (LOGGING_DEBUG) {
            log.debug("pause: rc: " + rc);
        }
        closeConnection(response);
    }

    @Override
    public PingResponse ping(int elapsedSecs) throws HttpException, Exception
    {
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/session/ping?"
                + "aid=%ACCOUNTID%&sid=%STATIONID%&elapsed=%ELAPSEDSECS%");

        url = expandVar(url, "%STATIONID%", stationId);
        url = expandVar(url, "%ELAPSEDSECS%", Integer.toString(elapsedSecs));

        if (LOGGING_DEBUG) {
            log.debug("blackout: Configure.RandomBlackout: " + Configure.RandomBlackout);
        }
        if (0 != Configure.RandomBlackout) {
            long time = System.currentTimeMillis();
            Random random = new Random(time);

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
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/bbu/post");

        HttpResponse response;
        response = httpPostWithRetry(url, beacons, true);
        return response;
    }

    @Override
    public void provisionAccount(String partner, String itemId) throws HttpException,
            Exception
    {
        String url = expandUrl("%SECURE_PROTOCOL%://%STORE_DOMAIN%/register/api/Provision.do?"
                + "account=%ACCOUNTID%"
                + "&partner=%PARTNER%"
                + "&txnid=%PHONENUMBER%"
                + "&item=%ITEMID%"
                + "&site=%SITEID%");

        url = expandVar(url, "PARTNER", partner);
        url = expandVar(url, "PHONENUMBER", PlatformApp.getPhoneNumber());
        url = expandVar(url, "ITEMID", itemId);

        HttpResponse response = httpGetWithRetry(url, null, true, true, false);

        if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
            ParseProvisionAccount subHandler = new ParseProvisionAccount();
            parse(parser, response, null, url, subHandler, "provisionAccount.xml", true);

            if (subHandler.getResultCode() != HttpStatus.SC_OK) {
                closeConnection(response);
                throw new HttpException(response, subHandler.getResultCode(), url,
                        subHandler.getResultMsg());
            }
        }
        closeConnection(response);
    }
}
