package com.brivero.ws;

import android.os.Debug;
import com.brivero.global.Global;
import com.brivero.mobile.radio.CRadio;
import com.brivero.mobile.radio.CRadioCfg;
import com.brivero.mobile.util.ExecutionProfile;
import com.brivero.mobile.util.Log;
import com.brivero.platform.application.PlatformApp;
import com.brivero.platform.settings.PlatformSettings;
import com.brivero.sdk.Rating;
import com.brivero.sdk.playable.Playlist;
import com.brivero.sdk.playable.Station;
import com.brivero.utils.AppUtils;
import com.brivero.utils.FileUtils;
import com.brivero.utils.PathUtils;
import com.brivero.utils.StrUtils;
import com.brivero.utils.StreamUtils;
import com.brivero.utils.TimeUtils;
import com.brivero.utils.XmlUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.SAXParser;
import org.apache.http.HttpResponse;

public class WebServicesImpl implements WebServices
{
    protected static boolean LOGGING_VERBOSE = false;
    protected static boolean LOGGING_DEBUG = false;
    protected static boolean LOGGING_SECRET = false;
    protected static Log log;

    private WebServicesCache wscache;

    private SAXParser parser;

    /** {@inheritDoc} */
    @Override
    public void rateArtist (String stationId, int artistId, int rating) throws HttpException, Exception
    {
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

        // The cached station data is dropped after the post so the next read reflects the new
        // rating.
        if (wscache != null)
            wscache.removeStationData(stationId);

        closeConnection(response);
    }

    /** {@inheritDoc} */
    @Override
    public void rateMultiple (String stationId, List<Rating> ratings) throws HttpException, Exception
    {
        String newUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/ratings/%ACCOUNTID%");
        // setup xml
        StringBuffer xml = new StringBuffer();
        xml.append("<Request ");
        xml.append("acct='" + AppUtils.getAccountId() + "' ");
        xml.append("model='android'>");
        // Ratings other than type 1 and type 4 are skipped. An empty list still posts an empty
        // Request.
        for (Rating r : ratings)
        {
            // type 1: artist rating, type 4: track rating
            if (r.type == 1)
            {
                xml.append("<ArtistRating ");
                xml.append("artistid='" + r.artistId + "' ");
                xml.append("sid='" + r.stationId + "' ");
                xml.append("rating='" + r.rating + "' ");
                // ctime is the current time in seconds, taken per rating when the XML is built.
                xml.append("ctime='" + TimeUtils.nowSecs() + "' ");
                xml.append("/>");
            }
            else if (r.type == 4)
            {
                xml.append("<TrackRating ");
                // tid and pid are included only when positive, so a track rating may carry either
                // one or both.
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

        // Only the station given as the argument is cleared from the cache, even if individual
        // ratings name other stations.
        if (wscache != null)
            wscache.removeStationData(stationId);

        closeConnection(response);
    }

    /** {@inheritDoc} */
    @Override
    public void rateTrack (String stationId, int trackId, int perfId, int rating) throws HttpException, Exception
    {
        String newUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/ratings/%ACCOUNTID%");
        // setup xml
        StringBuffer xml = new StringBuffer();
        xml.append("<Request ");
        xml.append("acct='" + AppUtils.getAccountId() + "' ");
        xml.append("model='android'>");
        xml.append("<TrackRating ");
        // Unlike rateMultiple, tid and pid are always sent here, even when zero.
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
        // Any exception in this block is caught below, where the cached device id is cleared and
        // the exception is rethrown, so a partial registration never leaves a device id behind.
        try
        {
            // create the marker file and make sure it exists
            String marker = PathUtils.add(Global.getBriveroDir(), "system.42");

            // createNewFile returns false when the file already exists, so its result is only
            // logged; the existence check below decides whether to go on.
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
            // A 2048-bit RSA pair is generated on every registration, so repeating register()
            // replaces the stored client keys.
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

            // The same settings object is reused later for the server key, so both are written
            // through one instance.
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

            // Committed before any network call, so the new key pair stays stored even if a later
            // step fails.
            settings.commit();

            // use hex version of exp and modulus for registration
            xml.append("<modulus>" + cpmh + "</modulus>");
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

            // The accountinfo response supplies the account id used in the associate URL, so this
            // request must come first.
            newUrl = expandUrl("%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/accountinfo");
            if (LOGGING_SECRET)
                log.debug("url: accountinfo: " + newUrl);

            // fetch the account info
            HttpResponse response = httpGetWithRetry(newUrl, null, false, true, false);
            int responseCode = response.getStatusLine().getStatusCode();
            if (LOGGING_DEBUG)
                log.debug("accountinfo: rc: " + responseCode);

            ParseAccountInfo saxHandler = new ParseAccountInfo();
            InputStream responseStream = response.getEntity().getContent();

            // Copying the body to the debug file consumes the stream, so parsing reopens the saved
            // copy instead.
            if (Debug.isDebuggerConnected())
            {
                String fooPath = PathUtils.add(Global.getDebugDir(), "accountInfo.xml");
                StreamUtils.copy(responseStream, new FileOutputStream(fooPath));
                responseStream = new FileInputStream(fooPath);
            }

            // start parsing contents of the response stream
            parse(parser, response, responseStream, newUrl, saxHandler, "", false);
            closeConnection(response);

            newUrl = expandUrl("%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/register");
            if (LOGGING_DEBUG)
                log.debug("url: register: " + newUrl);

            // Conduct a POST to retrieve certificate
            response = httpPostWithRetry(newUrl, xml.toString(), headers, false, false);
            responseCode = response.getStatusLine().getStatusCode();
            if (LOGGING_DEBUG)
                log.debug("register: rc: " + responseCode);

            // write the certificate to a file
            String npcf = CRadioCfg.getInstance().getCertificateFile();
            if (LOGGING_SECRET)
                log.debug("npc file: " + npcf);

            FileOutputStream fos = new FileOutputStream(npcf);
            StreamUtils.copy(response.getEntity().getContent(), fos);

            // copy the certificate to the private npc file
            FileUtils.copyToFrom(Global.getPrivateNpcFile(), npcf);

            // get string for certificate and pass to CRadio
            String npc = FileUtils.readFromFile(npcf);

            if (LOGGING_SECRET)
                log.debug("npc string: " + npc);

            CRadio radio = CRadio.getInstance();
            // The device id is cached only when the radio accepts the certificate.
            if (radio.setNonPrivateCertificate(npc))
            {
                PlatformSettings settings2 = new PlatformSettings();
                settings2.setString("cacheDeviceId", radio.getDeviceID());
                settings2.commit();
            }

            closeConnection(response);

            // The account id from the accountinfo response fills the placeholder before expandUrl
            // runs, so it takes precedence over any account id expandUrl would supply.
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

            responseCode = response.getStatusLine().getStatusCode();
            if (LOGGING_DEBUG)
                log.debug("rc: " + responseCode);

            String id = null;
            String data = null;
            // Only a 401 is parsed. On any other code id and data stay null, and the challenge
            // below is built with the text "null" in both fields.
            if (responseCode == 401)
            {
                // get id and data for use with challenge later
                InputStream verifyStream;
                // As with accountinfo, the saved file is reopened because copying drained the
                // response stream.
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

            // The buffer is cleared so the registration XML is not sent again with the challenge.
            xml.setLength(0);
            xml.append("<challenge>");
            xml.append("<id>" + id + "</id>");
            xml.append("<data>" + data + "</data>");
            // The radio computes the response from the id and data given by the verify step.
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

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StreamUtils.copy(response.getEntity().getContent(), baos);

            // check for success
            String aesKey = new String(baos.toByteArray());
            // A body that does not end in "==" is treated as a failed challenge; the catch block
            // then clears the cached device id.
            if (aesKey.endsWith("==") == false)
            {
                throw new Exception("Failed!");
            }

            // save aes key off here
            settings.setString("server_aes_key", aesKey);
            settings.commit();

            closeConnection(response);

            // confirm key delivery
            newUrl = expandUrl("%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/confirmkeydelivery");
            if (LOGGING_DEBUG)
                log.debug("url: confirm: " + newUrl);

            // The confirm status is only logged; success is decided by the final verify below.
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
        // Renaming saves the whole playlist, so an empty or null playlist is not sent.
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
        // Only the station id placeholder is replaced here; expandUrl has already handled the
        // rest.
        newUrl = expandVar(newUrl, "%STATIONID%", station.getId(), false);

        // setup xml
        StringBuffer xml = new StringBuffer();
        xml.append("<Station>");
        xml.append("<Rename name='");
        // The name is canonicalized because it sits inside a single-quoted XML attribute.
        xml.append(XmlUtils.canonicalize(station.getName()));
        xml.append("'/>");
        xml.append("</Station>");

        HttpResponse response = httpPostWithRetry(newUrl, xml.toString(), true);
        // A null stream is passed to the station cache under this station's id.
        wscache.writeStationData(null, station.getId());
        closeConnection(response);
    }

    /** {@inheritDoc} */
    @Override
    public void reset (boolean hardReset) throws HttpException, Exception
    {
        // The push id is deleted on both soft and hard resets.
        deletePushId();
        if (hardReset)
        {
            log.warn("*** RESETTING ACCOUNT!");
            // A hard reset also resets the account on the server.
            String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/accountreset/%ACCOUNTID%");
            url = expandVar(url, "%ACCOUNTID%", AppUtils.getAccountId());
            HttpResponse response = httpGet(url);
            closeConnection(response);
        }
        // Cookies are reset last, after the optional server call has used them.
        resetCookies();
    }

    /** {@inheritDoc} */
    @Override
    public void resetStation (Station station) throws HttpException, Exception
    {
        // Only sports-custom stations are rebuilt; any other station returns without a request.
        if (!AppUtils.isSportsCustomStation(station))
            return;

        if (AppUtils.isSportsCustomSportsStation(station))
        {
            // The template station is fetched, then given the custom station's name, id and type,
            // so saving it replaces the custom station's contents under its own id.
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
            // News templates are fetched with the custom station's type, unlike the sports and
            // talk branches.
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
        // The account id is always sent. The sid or plid parameter is added only when the entity
        // id is a station or playlist id; otherwise the beacon carries the account alone.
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
        // A null or empty playlist is skipped without any request.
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
        // Stations whose core id is below 100000 are rejected with an exception before any
        // request.
        if (AppUtils.getEntityCoreId(station.getId()) < 100000)
            throw new Exception("saveStation: unable to save station with station id: " + station.getId());

        // Sports and news custom stations go through updateStation and return, skipping the rating
        // save and station data refresh below.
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

        // The status is logged but not checked; the ratings save and data refresh run regardless.
        HttpResponse response = httpPostWithRetry(newUrl, stationPostData, true);
        int status = response.getStatusLine().getStatusCode();
        log.debug("status code: " + status);

        // Ratings are saved after the station post.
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

}
