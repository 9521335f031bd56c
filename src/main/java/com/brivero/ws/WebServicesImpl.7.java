package com.brivero.ws;
import com.brivero.global.Constants;
import com.brivero.global.Global;
import com.brivero.global.Session;
import com.brivero.mobile.util.Log;
import com.brivero.platform.settings.PlatformSettings;
import com.brivero.sdk.ActivityStationTree;
import com.brivero.sdk.UserContent;
import com.brivero.sdk.playable.Album;
import com.brivero.sdk.playable.Artist;
import com.brivero.sdk.playable.CachedObject;
import com.brivero.sdk.playable.Station;
import com.brivero.sdk.playable.Track;
import com.brivero.types.BriveroHttpClient;
import com.brivero.utils.AppUtils;
import com.brivero.utils.FileUtils;
import com.brivero.utils.PathUtils;
import com.brivero.utils.StrUtils;
import com.brivero.utils.StreamUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.xml.parsers.SAXParser;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class WebServicesImpl implements WebServices {
    protected static Log log;

    protected static boolean
            LOGGING_DEBUG = false,
            LOGGING_INFO = false,
            LOGGING_WARN = false,
            LOGGING_ERROR = false,
            LOGGING_SECRET = false;

    private boolean mWSTokenRetry;
    private String mWSToken;
    private boolean mWSTokenRetryTimestamp;

    private SAXParser parser;

    private WebServicesCache wscache;
    private Object mLock;

    private boolean randomNetworkError;

    private String cookieJarFile;

    @Override
    public String fetchWSToken(boolean announce) throws HttpException, Exception {
        synchronized (mLock) {
            String accountId = AppUtils.getAccountId();
            if (StrUtils.safeEmpty(accountId)) {
                accountId = new String(Base64.decode(getCookieValue("A")));
            }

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

            if (statusCode == 200) {
                //Save account info only if all previous steps are successful.
                String aid = AppUtils.getAccountId();
                int oldTier = AppUtils.getAccountTier();
                boolean exp = AppUtils.getExplicit();

                //If server returns null, keep the old setting.
                aid = setIfNotEmpty(h.getAccountID(), aid);

                setWSToken(h.getWSToken(), announce);

                int tier = h.getTier();
                exp = h.getExplicit();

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

                if (AppUtils.isValidWSToken(mWSToken) && !announce) {
                    AppUtils.setAccountId(aid);
                    settings.setString("wstoken", mWSToken);
                    settings.setInteger("tier", tier);
                    settings.setBoolean("explicit", exp);
                    settings.commit();
                } else {
                    AppUtils.toast("INVALID WSTOKEN DETECTED!!!");
                }

                statusCode = h.getStatusCode();
            }

            //try again
            if ((statusCode == 401) && mWSTokenRetry) {
                String username = AppUtils.getUsername();
                String password = AppUtils.getPassword();

                if (LOGGING_DEBUG) {
                    log.debug("wstoken: username: " + username);
                }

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
                        if (LOGGING_INFO) {
                            log.info("wstoken: response login rc: " + loginResponse.getStatusLine().getStatusCode());
                        }
                        saveCookies(loginResponse);

                        // close connection and release related connection resources.
                        closeConnection(response);
                    }
                    if (LOGGING_INFO) {
                        log.info("wstoken: recursive call to get new wstoken.");
                    }
                    mWSTokenRetry = false;
                    return fetchWSToken(announce);
                } else {
                    if (LOGGING_WARN) {
                        log.warn("wstoken: can't do last gasp wstoken fetch because username or password are empty!");
                    }
                }
            } else if (statusCode == 409) {
                if (LOGGING_ERROR) {
                    log.error("wstoken: key revocation.");
                }
                return null;
            } else if (statusCode == 412 && mWSTokenRetryTimestamp) { // time stamp
                if (LOGGING_WARN) {
                    log.warn("wstoken: invalid time stamp.");
                }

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
        boolean fetchArt = (StrUtils.safeEmpty(album.getArtFile()) && includeImage);
        if ((album.getTracks().isEmpty()) || fetchArt) {
            album.fillWith(getAlbum(album.getIntId(), fetchArt, xpixel));
        }
    }

    @Override
    public void fillArtist(Artist artist, boolean addRelated, boolean addAlbums, boolean addTracks) throws HttpException, Exception {
        addRelated = artist.getRelatedArtists().isEmpty() && addRelated;
        addAlbums = artist.getAlbums().isEmpty() && addAlbums;
        addTracks = artist.getTracks().isEmpty() && addTracks;

        artist.fillWith(getArtist(artist.getIntId(), addRelated, addAlbums, addTracks));
    }

    @Override
    public void fillStation(Station s, String specialMode, boolean includeImage, boolean newStation) throws HttpException, Exception {
        String searchId = s.getId();
        boolean includeArt = (includeImage && StrUtils.safeEmpty(s.getArtFile()));
        s.fillWith(getStation(searchId, specialMode, includeArt, newStation));
    }

    @Override
    public void fillTrack(Track t, boolean fetchArt, int xpixel) throws HttpException, Exception {
        int trackId = t.songId;
        int intId = t.getIntId();
        boolean getArt = (fetchArt && StrUtils.safeEmpty(t.getArtFile()));

        t.fillWith(getTrack(trackId, intId, getArt, xpixel));
    }

    @Override
    public ActivityStationTree getActivityTree(int dayPart, String timeStamp) throws HttpException, Exception {
        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/xslte/activityDayPartTree?domain=%PLAYER_DOMAIN%&day=%DAY%&time=%TIME%");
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

        if (includeImage) {
            a.setArtFile(getAlbumArtFile(albumId, xpixel, a.getCacheToken()));
        }
        return a;
    }

    @Override
    public String getAlbumArtFile(int albumId, int xpixel, String cachedToken) throws HttpException, Exception {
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

        if (StrUtils.safeEmpty(cachedDeviceId)) {
            return new ArrayList<CachedObject>();
        }

        String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/player/cacheditems/%ACCOUNTID%/%CACHEDEVICEID%");
        url = expandVar(url, "%CACHEDEVICEID%", cachedDeviceId);
        HttpResponse res = httpGet(url);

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
        String captchaFile = PathUtils.add(Global.getTempDir(), "captcha.jpg");
        if (LOGGING_DEBUG)
            log.debug("captchaFile: " + captchaFile);
        File file = new File(captchaFile);
        file.delete();

        String captchaId = null;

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

}
