package com.brivero.ws;
import android.os.Debug;
import com.brivero.global.Constants;
import com.brivero.global.Global;
import com.brivero.global.UrbanAirshipBroadcastReceiver;
import com.brivero.mobile.util.Log;
import com.brivero.platform.settings.PlatformSettings;
import com.brivero.sdk.playable.CachedObject;
import com.brivero.sdk.playable.Playlist;
import com.brivero.sdk.playable.Station;
import com.brivero.sdk.playable.Track;
import com.brivero.sdk.ws.Preset;
import com.brivero.utils.AppUtils;
import com.brivero.utils.FileUtils;
import com.brivero.utils.PathUtils;
import com.brivero.utils.StrUtils;
import com.brivero.utils.StreamUtils;
import com.brivero.utils.TimeUtils;
import com.brivero.utils.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.xml.parsers.SAXParser;
import org.apache.http.HttpResponse;

/**
 * Web service client. Each resource URL starts as a template of %NAME% placeholders: expandUrl is
 * applied first, then expandVar fills the placeholders specific to each method.
 */
public class WebServicesImpl implements WebServices
{
	protected static Log log;
	protected static boolean LOGGING_DEBUG = false;
	protected static boolean LOGGING_ERROR = false;
	protected static boolean LOGGING_SECRET = false;

	private SAXParser parser;
	private String stationId;
	private String format;
	private String mWSToken;
	private String cookieJarFile;
	private CookieJar cookieJar;
	private Map<String,String> headers;
	private WebServicesCache wscache;

	/**
	 * Runs under the instance lock. An empty or null token is ignored and the current token is
	 * kept. A non-temporary token is also saved under "wstoken" in PlatformSettings.
	 */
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
	
	/**
	 * The old jar is saved only when both a jar and its file name already exist, so the first call
	 * just loads. Any exception from saving or loading is logged and swallowed, and the file name
	 * may already point to the new file at that point.
	 */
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
	
	/**
	 * With tune set, this requests next2; otherwise it requests peek. The station id is saved to
	 * settings only when it is non-empty. Current and next are filled from the parsed response,
	 * and current must be non-null.
	 */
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
					
			// The copy has consumed the network stream, so parsing reads the temp file instead.
			inputStream = new FileInputStream(str);
		}

		if (LOGGING_DEBUG)
			log.debug("tune: parsing track.");

		ParseNextTrackLegacy pst = new ParseNextTrackLegacy();
		
		parse(parser, response, inputStream, sresource, pst, "tune.xml", true);

		StreamUtils.safeClose(inputStream);
		
		// The request can succeed over HTTP and still report "fail" in the body, and that case
		// raises an HttpException. The parsed status must be non-null.
		if (pst.getStatus().compareToIgnoreCase("fail") == 0)
			throw new HttpException(response,pst.getStatusCode(), sresource, pst.getStatusMessage());
	
		showAnonymousPlays(pst);
		
		if (LOGGING_DEBUG)
			log.debug("tune: filling track data.");
		
		// Current takes the parser's next track and next takes the deck track. Both get the same
		// impression URLs and skip state.
		fillTrack(current, pst.getNextTrack(), pst.getDeckImpUrls(), pst.getSkips(), pst.canSkip());
		fillTrack(next, pst.getDeckTrack(), pst.getDeckImpUrls(), pst.getSkips(), pst.canSkip());
		
		boolean isNextURLValid = current != null && current.url != null;			
		// A URL is required only when tuning. A peek may return a current track with no URL.
		AppUtils.assertTrue(tune == false || isNextURLValid);
		
		// A .pls entry is resolved to stream URLs. For urls [a, b, c], url becomes a and the
		// alternate URLs become [b, c]. An empty or null list leaves the .pls URL unchanged.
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
		
		// This check runs after .pls resolution. It rejects a tune whose current URL is still
		// empty, and closes the response first.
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
		sresource = expandVar(sresource, "%SITE%", (String) Constants.BRIVERO_SITE_ID.get());
		// The source segment is "androiddev" in Google+ debug mode and "android" otherwise.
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
			// This runs whether the delete succeeded or threw. The exception is logged and
			// rethrown.
			closeConnection(response);
		}
	}
	
	/**
	 * The order of these checks decides the endpoint. The sports and news kinds post news XML
	 * keyed by the entity core id. Every other station posts station XML to its own id.
	 */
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
			
			// Ratings and the local copy of the station XML are written only after the post call
			// returns.
			saveStationRatings(src.getId(), src.getRatings());
			
			InputStream is = new ByteArrayInputStream(stationXml.getBytes("UTF-8"));
			wscache.writeStationData(is, src.getId());
		}
		closeConnection(response);
	}
	
	/**
	 * If the art file does not exist, nothing is sent. The image is uploaded first so its returned
	 * URL can go into the station XML. src.art changes only after the station post returns.
	 */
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
	
	/**
	 * Same order as updateStationArt: upload the image, post the XML carrying its URL, then update
	 * playlist.artUrl.
	 */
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
		
		// A "fail" status in the response body raises SliderUpdateException carrying the server
		// message and nag. In that case the cache write below is skipped and the response is not
		// closed here.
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
		// With no tuned station, this falls back to "stations/<accountId>/0". For account 123 that
		// gives "stations/123/0".
		sresource = expandVar(sresource, "%STATIONID%", StrUtils.safeEmpty(stationId) ? "stations/" + AppUtils.getAccountId() + "/0" : stationId, false);
		sresource = expandVar(sresource, "%USERLEVEL%", Integer.toString(AppUtils.getTier()));
		sresource = addReportingParams(sresource);
		
		// The URL carries account and client identifiers, so it is logged only under
		// LOGGING_SECRET.
		if (LOGGING_SECRET)
			log.debug("stop: url: " + sresource);

		HttpResponse response = httpGet(sresource);

		closeConnection(response);
	}
	
	/**
	 * The cache is consulted first unless forceWS is set. A null or empty cached result falls
	 * through to the network. The returned results are always read back from the cache, after the
	 * response has been written into it. The match argument must be non-null because it is
	 * trimmed.
	 */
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
			// An empty searchFor or includeFilter becomes "data".
			sresource = expandVar(sresource, "%SEARCHFOR%", StrUtils.safeEmpty(searchFor) ? "data" : searchFor, false);
			sresource = expandVar(sresource, "%INCLUDEFILTER%", StrUtils.safeEmpty(includeFilter) ? "data" : includeFilter, false);
			sresource = expandVar(sresource, "%MAXRESULTS%", Integer.toString(maxResults));
			// The explicit flag has no placeholder, so it is appended after expansion.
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
		
		// One timestamp serves both the list and every entry that lacks its own.
		String now = TimeUtils.english_gmt();
		
		StringBuffer buf = new StringBuffer();
		buf.append("<Playlists ");
		buf.append("lmtime=\"");
		buf.append(now);
		buf.append("\">");
		
		// A null list posts an empty Playlists element, which still carries lmtime.
		if (list != null)
		{
			for (CachedObject cached : list)
			{
				buf.append("<playlist ");
				buf.append("id=\"");
				buf.append(cached.getId());
				buf.append("\" ");
				buf.append("deviceid=\"");
				buf.append(XmlUtils.canonicalize(cacheDeviceId));
				buf.append("\" ");
				
				// This writes the timestamp back onto the CachedObject, so the caller's entries
				// keep it after the call.
				if (StrUtils.safeEmpty(cached.getLastModifiedTime()))
					cached.setLastModifiedTime(now);
				
				buf.append("lmtime=\"");
				buf.append(XmlUtils.canonicalize(cached.getLastModifiedTime()));
				buf.append("\" ");
				buf.append("/>");
			}
		}
		
		buf.append("</Playlists>");
		
		HttpResponse response = httpPostWithRetry(sresource, buf.toString(), true);
		
		// The status code is only logged, and a non-success code does not throw here.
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
		
		// The list must be non-null. An empty list posts an empty Presets element.
		int nMax = list.size();
		for (int n = 0; n < nMax; ++n)
		{
			Preset curPreset = list.get(n);

			String lmtime = StrUtils.safeStr(curPreset.lmtime);
			
			// A preset without lmtime gets the current time in the posted XML only. The Preset
			// object itself is not changed.
			if (StrUtils.safeEmpty(lmtime))
				lmtime = TimeUtils.english_gmt();
			
			buf.append("  <Preset id='" + curPreset.index + "' name='" + XmlUtils.canonicalize(curPreset.stationName) +
				"' sid='" + curPreset.stationId + "' lmtime='" + lmtime + "'/>");
		}
		
		buf.append("</Presets>");

		// With a debugger attached, the posted XML is also written to presetsPost.xml in the debug
		// directory.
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
		buf.append("<network name=\"").append(XmlUtils.canonicalize(network)).append("\" options=\"\"/>");
		buf.append("<text>").append(XmlUtils.canonicalize(message)).append("</text>");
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
		
		// This local variable shadows the field, so the SAX parser below is passed as this.parser.
		ParseSocialNetworkMessage parser = new ParseSocialNetworkMessage();
		parse(this.parser, response, inputStream, sresource, parser, "sendSocialNetworks.xml", true);
		
		// Failure is decided by the status code parsed from the body, not by the HTTP status.
		// Anything other than 200 throws after the response is closed.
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
}
