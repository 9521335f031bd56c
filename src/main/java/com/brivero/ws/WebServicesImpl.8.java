package com.brivero.ws;

import android.os.Debug;
import com.brivero.global.Constants;
import com.brivero.global.Global;
import com.brivero.mobile.util.Log;
import com.brivero.platform.application.PlatformApp;
import com.brivero.sdk.playable.Station;
import com.brivero.sdk.playable.Track;
import com.brivero.upgrade.InfoResponse;
import com.brivero.upgrade.ParseInfoResponse;
import com.brivero.utils.AppUtils;
import com.brivero.utils.FileUtils;
import com.brivero.utils.PathUtils;
import com.brivero.utils.StrUtils;
import com.brivero.utils.StreamUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.SAXParser;
import org.apache.http.HttpResponse;

public class WebServicesImpl implements WebServices
{
	protected static Log log;
	protected static boolean LOGGING_DEBUG;
	protected static boolean LOGGING_WARN;
	protected static boolean LOGGING_INFO;
	private String protocol;
	private CookieJar cookieJar;
	private static InfoResponse infoResponse;
	private String mWSToken;
	private Object mLock;
	private Map<String, String> headers;
	private SAXParser parser;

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
		String defaultArtFilename = Global.getDefaultAlbumArt(nImageSize);
		if (FileUtils.safeExists(defaultArtFilename))
			return defaultArtFilename;
		AppUtils.assertTrue(!StrUtils.safeEmpty(defaultArtFilename));

		String url = expandUrl("%PROTOCOL%://i-%LASTDIGIT%.images.example/e1/isv1/album/%CACHETOKEN%/%ALBUMID%/%ALTCLIENTBEHAVIOR%/1,0/%IMAGERES%.jpg");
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
		FileInputStream fisForParser = null;
		HttpResponse response = null;
		WordPressParser parser = new WordPressParser();
		String feedUrl = "%PROTOCOL%://wp.%PLAYER_DOMAIN%.example/feed/atom/";
		feedUrl = feedUrl.replace("%PROTOCOL%", this.protocol);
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

	public void getFile(String toFilename, String url, String postPacket, boolean isGet, String ifModifedSince) throws WebServices.HttpException, Exception
	{
		HttpResponse response;
		if (isGet)
			response = httpGet(url, ifModifedSince, true, true, false);
		else
			response = httpPostWithRetry(url, postPacket, true);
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

	public InputStream getHttpInputStream(HttpResponse response, String debugFile) throws Exception
	{
		return getHttpInputStream(response, debugFile, false);
	}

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

		if (!(Debug.isDebuggerConnected()) && !(alwaysReadResponse))
			return inputStream;

		String debugFileName = debugFile;
		if ((StrUtils.safeEmpty(debugFile)) || (!(debugFile.startsWith("/"))))
			debugFileName = PathUtils.add(Global.getDebugDir(), debugFile);
		if (inputStream != null)
		{
			StreamUtils.copy(inputStream, new FileOutputStream(debugFileName));
			return new FileInputStream(debugFileName);
		}

		return inputStream;
	}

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

			HttpResponse response = httpGet(urlString, null, false, true, true);
			ParseInfoResponse pinr = new ParseInfoResponse();
			parse(this.parser, response, null, urlString, pinr, "", false);
			infoResp = pinr.getInfoResponse();
			if ((infoResp != null) && (infoResp.getCode() == 414))
			{
				try
				{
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
		uri.append("&" + searchType + "id=" + id);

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

	public InfoResponse getMobileIdInfo(boolean update) throws WebServices.HttpException, Exception
	{
		synchronized (WebServices.class)
		{
			if ((update) && (infoResponse == null))
				infoResponse = getInfoResponse(true);
			return infoResponse;
		}
	}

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

	public Station getNewsStation(String type, String newsType, boolean getArt) throws WebServices.HttpException, Exception
	{
		String url = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/news/%TYPE%/%ACCOUNTID%/%COREID%";
		url = expandUrl(url);
		url = expandVar(url, "%TYPE%", newsType);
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

	public void getOnDemandUrl(Track pi, Track piToMinimallyFill, int quality, int format, String cacheToken, int channels, int bitrate)
			throws WebServices.HttpException, Exception
			{
		HttpResponse response = null;

		String odurl = getOnDemandWebServiceUrl(pi, piToMinimallyFill, quality, format, cacheToken, channels, bitrate, null);
		try
		{
			response = httpGetWithRetry(odurl, null, true, true, false);

			ParseOnDemand pli = new ParseOnDemand();
			parse(this.parser, response, null, odurl, pli, "ondemand.xml", true);
			if (pi == null)
				pli.fillTrack(piToMinimallyFill, false);
			else
			{
				pli.fillTrack(pi, false);
				pli.fillTrack(piToMinimallyFill, true);
			}
			if (!(pli.hasMedia()))
			{
				// try to heal transcoding hole if any
				if (LOGGING_WARN)
					log.warn("ods: hole in transcoding found: " + odurl);
				AppUtils.toast("Using alternate audio format...");
				odurl = getOnDemandWebServiceUrl(pi, piToMinimallyFill, quality, format, cacheToken, channels, bitrate, "MP3_128");
				response = httpGetWithRetry(odurl, null, true, true, false);

				ParseOnDemand pli2 = new ParseOnDemand();
				parse(this.parser, response, null, odurl, pli2, "ondemand.xml", true);
				pli2.fillTrack(pi, false);
				pli2.fillTrack(piToMinimallyFill, true);
				if (!(pli2.hasMedia()))
					throw new WebServices.SorryNoMediaException(pli2.getUrl(0));
			}
		}
		catch (WebServices.HttpException ex)
		{
			// Track not licensed for on demand: look through its licensed alternatives
			if ((ex.getStatusCode() == 405) && ((pi.songId != 0)))
			{
				assert pi.songId != 0;
				if (LOGGING_INFO)
					log.info("Got a 405 back: go get a licensed track!  songId: " + pi.songId);
				List mii = getLicensed(pi.songId);
				if ((mii != null) && (mii.size() > 0))
				{
					int cnt = mii.size();
					if (LOGGING_DEBUG)
						log.debug("Number of tracks got back: " + cnt);
					for (int i = 0; i < cnt; ++i)
					{
						Track pit = (Track)mii.get(i);
						if (pit.canPlayOnDemand())
						{
							if (LOGGING_DEBUG)
								log.debug("found a licensed track: " + i);
							odurl = getOnDemandWebServiceUrl(pit, null, quality, format, cacheToken, channels, bitrate, null);
							if (LOGGING_DEBUG)
								log.debug("new on demand web service url: " + odurl);
							response = httpGetWithRetry(odurl, null, true, true, false);

							ParseOnDemand pli2 = new ParseOnDemand();
							parse(this.parser, response, null, odurl, pli2, "ondemand.xml", true);
							pli2.fillTrack(pi, false);
							pli2.fillTrack(piToMinimallyFill, true);
						}
					}
				}
			}
			throw ex;
		}
		finally
		{
			closeConnection(response);
		}
			}
}
