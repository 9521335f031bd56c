package com.brivero.ws;

import com.brivero.beacon.BeaconMgr;
import com.brivero.global.Configure;
import com.brivero.global.Constants;
import com.brivero.global.Session;
import com.brivero.global.UrbanAirshipBroadcastReceiver;
import com.brivero.mobile.util.Log;
import com.brivero.platform.application.PlatformApp;
import com.brivero.sdk.StationCategory;
import com.brivero.sdk.playable.SearchResult;
import com.brivero.sdk.playable.Station;
import com.brivero.types.BriveroHttpClient;
import com.brivero.upgrade.CancelResponse;
import com.brivero.upgrade.ParseCancelResponse;
import com.brivero.utils.AppUtils;
import com.brivero.utils.FileUtils;
import com.brivero.utils.PathUtils;
import com.brivero.utils.StrUtils;
import com.brivero.utils.StreamUtils;
import com.brivero.utils.TimeUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.SAXParser;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class WebServicesImpl implements WebServices
{
    protected static boolean LOGGING_SECRET = false;
    protected static boolean LOGGING_DEBUG = false;
    protected static boolean LOGGING_INFO = false;
    protected static Log log;

    private String clientId;
    private String protocol;
    private String secureProtocol;
    private String format;
    private SAXParser parser;

    // counter used to name the files written by debug()
    private static int count = 0;

    private boolean sideload;

    /*
     * Retrieve autocomplete search results corresponding to searchText from the
     * web.
     */
    @Override
    public List<SearchResult> autocomplete(String searchText, String searchFor, String includeFilter) throws HttpException, Exception
    {
        // build the URL
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/search/complete.do?searchFor=%SEARCHFOR%&includeFilter=%INCLUDEFILTER%&query=%SEARCHTEXT%&territory=%TERRITORY%&site=%SITEID%");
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
        try
        {
            HashMap<String, String> params = new HashMap<String, String>();
            if(false == StrUtils.safeEmpty(location))
            params.put("location", location);

            if(false == StrUtils.safeEmpty(lastFile))
            params.put("detail", lastFile);

            if(false == StrUtils.safeEmpty(exception))
            params.put("retry", exception);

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
            postData.append("&wstoken=" + StrUtils.urlArgToString(getWSToken()));

            // header stuff
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("x-msisdn", PlatformApp.getPhoneNumber());

            // fetch
            String urlExpanded = expandUrl(url.toString());
            if(LOGGING_INFO) log.info("cancel: post url: " + urlExpanded + ", post data: " + cancelXML);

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
        if(LOGGING_DEBUG) log.debug("createAccount(): username: " + username + ", password: [redacted], gender: " + gender + ", birthYear: " + birthYear
                + ", postalCode: " + postalCode);

        // <server>/register/api/Register.do?api=2.0&username=<email>&password=<password>&birthYear=<yyyy>&gender=<m|f>
        // &postalCode=<zipcode>&partner=<partner id>&newsletter=<yes|no>&termsVersion=<integer value>
        String url = expandUrl("%SECURE_PROTOCOL%://%STORE_DOMAIN%/register/api/Register.do?api=2.0&site=%SITEID%");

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

        if(LOGGING_DEBUG) log.debug("facebook: create account: url: " + url);
        if(LOGGING_DEBUG) log.debug("facebook: create account: postdata: " + postData);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        // call it
        HttpResponse httpResponse = httpPostWithRetry(url, postData, headers, true, true);

        // extract wstoken
        if(LOGGING_DEBUG) log.debug("facebook: create: fetching wstoken");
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
        url = expandVar(url, "%TYPE%", type);

        // finish url expansion
        String id = Long.toString(TimeUtils.nowSecs());
        url = expandVar(url, "%COREID%", id, false);

        // fetch the new station from the web
        if(LOGGING_DEBUG) log.debug("building custom news station: " + url);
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
        url = expandVar(url, "%STATIONID%", station.getId(), false);

        // fetch it and save ratings if fetch works
        HttpResponse response = httpPostWithRetry(url, getStationXml(station, null), true);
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
        return expandUrl(url, clientId, protocol, secureProtocol, format);
    }

    /*
     * Set the explicit setting on the account.
     */
    @Override
    public void explicit(boolean info) throws HttpException, Exception
    {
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
                        int childValue = StrUtils.safeParseInt(child.fave, maxValue);
                        if(childValue > maxValue)
                        {
                            maxValue = childValue;
                        }
                    }
                    break;
                }
                order = maxValue;
            }
        }

        if(LOGGING_DEBUG) log.debug("favorite: num: " + order);

        // make the XML
        StringBuffer xml = new StringBuffer();
        xml.append("<StationOrder>");
        xml.append("<Order id='" + Integer.toString(order + 1) + "' sid='"
                + stationId + "'");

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

}
