package com.brivero.ws;
import com.brivero.global.Constants;
import com.brivero.global.Session;
import com.brivero.mobile.util.Log;
import com.brivero.platform.application.PlatformApp;
import com.brivero.sdk.playable.Artist;
import com.brivero.sdk.playable.Playlist;
import com.brivero.sdk.playable.Station;
import com.brivero.sdk.playable.Track;
import com.brivero.sdk.ws.SimpleSettings;
import com.brivero.types.BriveroHttpClient;
import com.brivero.upgrade.ParseSubscriptionOffers;
import com.brivero.upgrade.SubscriptionOffers;
import com.brivero.utils.AppUtils;
import com.brivero.utils.PerfUtils;
import com.brivero.utils.StrUtils;
import com.brivero.utils.TimeUtils;
import com.brivero.utils.XmlUtils;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.SAXParser;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Builds request URLs and XML bodies for the web service calls, and performs the HTTP requests.
 */
public class WebServicesImpl implements WebServices {
	// logging flags.
	protected static boolean LOGGING_INFO = false;

	/**
	 * Shared by all instances; used for warnings when art URL expansion fails.
	 */
	protected static Log log;

	private String clientId;

    /**
     * Lock held for the whole DELETE request and its cookie saving.
     */
    private Object mLock;

	// Shared SAX parser
	private SAXParser parser;

		/**
		 * Builds the on-demand media URL from the current track and, optionally, the next one,
		 * choosing one of five templates.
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
        	// The primary id is chosen in the order track id, then song id, then performance id,
        	// and only a positive value counts. A non-null track with none of them fails with code
        	// 555.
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
        		// The error carries the raw continuation template, not an expanded URL.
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
				// With no primary id the next track's id becomes the primary too, but bGotMusicIds
				// stays false, so the no-music template is chosen. Example: mediaTrack null and
				// next tid 42 gives "tid=42&tid2=42&format=...".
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

		// With an empty format the %FORMAT% placeholder is left as is for the later expansion
		// step.
		if (!StrUtils.safeEmpty(format))
		{
			urlBuldy = expandVar(urlBuldy, VAR_FORMAT, format);
		}

		// First expand the global vars
		urlBuldy = expandUrl(urlBuldy);

		urlBuldy = expandVar(urlBuldy, VAR_TYPE, musicType);
		urlBuldy = expandVar(urlBuldy, VAR_ID, musicId);

        // TYPE2 and ID2 are expanded only when the next track gave a positive id. The text
        // "%TYPE%" never occurs inside "%TYPE2%", and "%ID%" never occurs inside "%ID2%", so the
        // order of these expansions does not matter.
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

		// Reporting parameters are added last, to the fully expanded URL.
		urlBuldy = addReportingParams(urlBuldy);
		return  urlBuldy;

	}

    // Pass sCacheToken as null to use the default cache token.
    static String getPlaylistArtUrl(String sExtId, int resourceIndex, String sCacheToken)
	{
		final String TEMPLATE_URL_PLAYLIST_ART_IMAGE = "%PROTOCOL%://i-%LASTDIGIT%.slkimg.com/e1/isv1/playlist/%CACHETOKEN%/%PLAYLISTID%/%ALTCLIENTBEHAVIOR%/1,0/%IMAGERES%.jpg";
		final String VAR_LASTDIGIT  = "%LASTDIGIT%";
		final String VAR_CACHETOKEN = "%CACHETOKEN%";
		final String VAR_PLAYLISTID = "%PLAYLISTID%";
		final String VAR_IMAGERES   = "%IMAGERES%";

		String sImageUrl = null;

		try
		{
			String sImageUrlBldy = expandUrlStatic(TEMPLATE_URL_PLAYLIST_ART_IMAGE); // preprocess fixed string

			// sExtId must be non-empty. Only HttpException is caught below, so an index error here
			// propagates to the caller.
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
			// The id after the first '/' is used: "x/123" gives "123". With no '/', indexOf
			// returns -1 and the whole string is used.
			sImageUrlBldy = expandVarUnsafe(sImageUrlBldy, VAR_PLAYLISTID, sExtId.substring(sExtId.indexOf("/")+1));
			sImageUrlBldy = expandVar(sImageUrlBldy, VAR_IMAGERES, Integer.toString(resourceIndex));
			sImageUrlBldy = expandAltClientBehavior(sImageUrlBldy);

			sImageUrl = sImageUrlBldy;
		}
		catch (HttpException ex)
		{
			// Returns null on a URL expansion failure rather than throwing.
			log.warn("getPlaylistArtUrl threw " + ex);
			sImageUrl = null;
		}

		return sImageUrl;
	}


    private String getPlaylistXml(Playlist playlist, String sImageUrl)
    {
    	StringBuffer strbldData = new StringBuffer();

    	strbldData.append("<Playlist playlistid=\"");
        strbldData.append(playlist.getId());
        strbldData.append("\" name=\"");
        strbldData.append(com.brivero.utils.XmlUtils.canonicalize(playlist.getName()));
        strbldData.append("\" image=\"");
        // A null image URL becomes an empty attribute.
        strbldData.append(StrUtils.safeStr(sImageUrl, "")); // If null want empty string
        strbldData.append("\" lmtime=\"");
        // lmtime is the time of building, not the playlist's own modification time.
        strbldData.append(TimeUtils.english_gmt());
        strbldData.append("\">");
        strbldData.append("<description>");
        strbldData.append(com.brivero.utils.XmlUtils.canonicalize(playlist.getDescription()));
        strbldData.append("</description>");
        strbldData.append("<songs>");
        for (Track song: (List<Track>) (List) playlist.getTracks())
        {
        	// Unchecked songs are left out. Each id attribute is written only when its value is
        	// non-zero, so a song may carry any mix of id, pid and tid.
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

	private SimpleSettings getSettingsDefault() {
		// Offline defaults: changed is true, and the download, ringtone, media hub and anonymous
		// login features are off.
		SimpleSettings settings = new SimpleSettings();

		settings.changed = true;

		settings.lmtime = "Mon, 10 Oct 2011 19:49:35 GMT";

		settings.ringtoneAvailable = false;
		settings.ringtoneUrl = null;
		settings.downloadAvailable = false;
		settings.downloadUrl = null;
		settings.dataLookupUrl = null;
		settings.anonymousLoginAvailable = false;

		// AYSL values per subscription tier.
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

	private	String getSettingsPostXml()
	{
		// Use platform string to find os and version
		String sVal = XmlUtils.canonicalize(PlatformApp.getPlatform());
		int nFirstDash = sVal.indexOf('-');
		// The platform string must contain '-', or substring(0, -1) throws. It is split at the
		// first dash, so "Android-2.3-x" gives os "Android" and osver "2.3-x". Both parts come
		// from the already canonicalized value.
		String sOs = sVal.substring(0, nFirstDash);
		String sOsVer = sVal.substring(nFirstDash+1);

	    	StringBuffer strbldPostData = new StringBuffer();

        strbldPostData.append("<Request>");
        strbldPostData.append("<deviceprofile>");

		sVal = XmlUtils.canonicalize(PlatformApp.getCarrier());
        strbldPostData.append("<carrier>" + sVal + "</carrier>");

		sVal = XmlUtils.canonicalize(AppUtils.getOriginalDistributorId());
        strbldPostData.append("<did>" + sVal +"</did>");

		sVal = XmlUtils.canonicalize(this.clientId);
        strbldPostData.append("<clientstr>" + sVal + "</clientstr>");

		sVal = XmlUtils.canonicalize(PlatformApp.getAppType());
        strbldPostData.append("<apptype>" + sVal+ "</apptype>");

		sVal = XmlUtils.canonicalize(PlatformApp.getAppVersionName());
        strbldPostData.append("<appver>" + sVal + "</appver>");

        strbldPostData.append("<os>" + sOs + "</os>");
        strbldPostData.append("<osver>" + sOsVer + "</osver>");

		sVal = XmlUtils.canonicalize(PlatformApp.getDeviceType());
        strbldPostData.append("<devicetype>" + sVal + "</devicetype>");

		sVal = XmlUtils.canonicalize(PlatformApp.getDeviceManufacturer());
        strbldPostData.append("<manufacturer>" + sVal + "</manufacturer>");

		sVal = XmlUtils.canonicalize(PlatformApp.getDeviceModel());
        strbldPostData.append("<model>" + sVal + "</model>");

		sVal = XmlUtils.canonicalize(PlatformApp.getDeviceID());
        strbldPostData.append("<deviceid>" + sVal + "</deviceid>");

		sVal = XmlUtils.canonicalize(AppUtils.getAccountId());
        strbldPostData.append("<accountid>" + sVal + "</accountid>");

        strbldPostData.append("</deviceprofile>");
        strbldPostData.append("</Request>");

        // Done

		return strbldPostData.toString();
	}

    private String getSliderXml(String sTrackId, Station.Slider slider)
    {
      	StringBuffer strbldData = new StringBuffer();

        strbldData.append("<Station>");
        strbldData.append("<Sliders>");

	// Exactly one slider is written per document.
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

			// Image host shard: core id 1234 gives "4".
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
				if (bFixedArt)
				{
					sCacheTokenOIC = getDefaultCacheToken();
				}
				else
				{
					// User art gets a fresh token each second, e.g. "v12345", so a replaced image
					// is not served from an older cached URL.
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
    	String sStationName = StrUtils.safeStr(station.getName(),"Unnamed Station");

    	StringBuffer strbldStation = new StringBuffer();

        strbldStation.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        // The id and sid attributes both carry the station id.
        strbldStation.append("<Station id='");
        strbldStation.append(station.getId());
        strbldStation.append("' sid='");
        strbldStation.append(station.getId());
        strbldStation.append("' name='");
        strbldStation.append(com.brivero.utils.XmlUtils.canonicalize(sStationName));
        strbldStation.append("' type='artistMix");
        strbldStation.append("' custom='true");
        strbldStation.append("' sync='false");
        strbldStation.append("' lmtime='");
        strbldStation.append(TimeUtils.english_gmt());

        strbldStation.append("'>\n");

        strbldStation.append("<Sliders>\n");

        if (station.getSliders() != null)
        {
            // Taken once, so every slider in this document gets the same ctime.
            long timestampSecs = TimeUtils.nowSecs();
            int numSliders = station.getSliders().size();
            for (int indexSlider = 0; indexSlider < numSliders; indexSlider++)
            {
            	Station.Slider slider = station.getSliders().get(indexSlider);
                strbldStation.append("<Slider");
                strbldStation.append(" id='" + slider.sliderId + "'");
                strbldStation.append(" name='" + com.brivero.utils.XmlUtils.canonicalize(slider.name) + "'");
                strbldStation.append(" weight='" + slider.weight + "'");
                strbldStation.append(" ctime='" + timestampSecs + "'");

                strbldStation.append("/>\n");
            }
        }

        strbldStation.append("</Sliders>\n");

        strbldStation.append("<Description>");
        strbldStation.append(com.brivero.utils.XmlUtils.canonicalize(StrUtils.safeStr(station.getDescription(), "")));

        strbldStation.append("</Description>\n");

        strbldStation.append("<StationDefinition>\n");

        // A null artist list omits the Artists element; an empty list yields an empty one.
        if (station.getArtists() != null)
        {
        	strbldStation.append("<Artists>\n");
            int numArtists = station.getArtists().size();

            // Go through and sort the core artists to the top.

            ArrayList<Artist> sortedArtists = new ArrayList<Artist>();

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
                strbldStation.append(" name='" + com.brivero.utils.XmlUtils.canonicalize(artist.getName()) + "'");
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
	                strbldStation.append(" name='" + com.brivero.utils.XmlUtils.canonicalize(artist.getName()) + "'");
	                // Related artists are always written as non-core, whatever isCore() returns.
	                strbldStation.append(" core='0'");

	                strbldStation.append("/>\n");
            	}
            }
            strbldStation.append("</RelatedArtists>\n");
        }

        strbldStation.append("</StationDefinition>\n");

        // The StationImage element is written only for a non-empty URL.
        if (!StrUtils.safeEmpty(sImageUrl))
        {
        	strbldStation.append("<StationImage>");
        	strbldStation.append(sImageUrl);
        	strbldStation.append("</StationImage>\n");
        }

        // The document ends with a newline after the closing Station tag.
        strbldStation.append("</Station>\n");

        return strbldStation.toString();
    }

	//
	// Purchase URL-related methods below
	//

    private SubscriptionOffers getSubscriptionOffers(String sUrl, String sStyle)
    	throws HttpException, Exception
    {
	SubscriptionOffers offers = null;
	// This first call clears the premium promo id outside anonymous login, so the second call made
	// after a 414 never carries premium-promo.
	SubscriptionOffers offers0 = getSubscriptionOffers(sUrl, sStyle, true); // with retry
	// A 414 reply is retried once without "&retry-ota=true", which shortens the URL. Any other
	// code, success or not, is returned as is.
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

		// sStyle is appended raw, so it must begin with its own "&".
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
		// Session.infoResponse must be set before offers are requested; it is dereferenced right
		// after.
		AppUtils.assertTrue(Session.infoResponse != null);

		String sPPID = Session.infoResponse.getPremiumPromoId();

		// The premium promo id is consumed here unless in anonymous login
		if (!AppUtils.inAnonymousLogin())
		{
			Session.infoResponse.setPremiumPromoId("");
		}
		// premium-promo is only sent on first run with a non-empty promo id.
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

		HttpResponse response = httpGet(sFullUrl, null, true, true, true);
		ParseSubscriptionOffers parse = new ParseSubscriptionOffers();


		InputStream content =  response.getEntity().getContent();
		// The shared SAX parser is reused for this response.
		parse(parser, response, content, sFullUrl, parse, "getSubscriptionOffers.xml", true);

		// The connection is closed only after parsing has read the whole stream.
		closeConnection(response);

		return parse.getSubscriptionOffers();
	}

	private HttpResponse httpDelete(String url, Map<String, String> requestHeaders) throws com.brivero.ws.WebServices.HttpException,
			IOException {
		try {
			HttpResponse response;
			// mLock serializes DELETE requests with their cookie saving, so cookie updates from
			// different requests do not interleave.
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
						// A new client is built for each call, carrying the web service connect
						// and data timeouts.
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

	private HttpResponse httpGet(HttpClient httpClient, HttpGet httpGet, boolean gzip) throws HttpException, Exception {
	    HttpResponse result = executeRequest(httpClient, httpGet, gzip);
	    // Degraded mode is re-evaluated on every GET: it is set when the response has an
	    // X-Brivero-Degraded header and cleared when it does not.
	    Session.setBool("disasterRecoveryMode", result.getHeaders("X-Brivero-Degraded").length > 0);
	    return result;
	}

}
