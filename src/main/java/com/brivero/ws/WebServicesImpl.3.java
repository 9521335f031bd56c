package com.brivero.ws;

import com.brivero.beacon.BeaconMgr;
import com.brivero.global.Configure;
import com.brivero.global.Constants;
import com.brivero.global.Global;
import com.brivero.global.Session;
import com.brivero.mobile.util.Log;
import com.brivero.mobile.util.encoding.B64;
import com.brivero.platform.application.PlatformApp;
import com.brivero.sdk.playable.Station;
import com.brivero.sdk.playable.Station.NewsCategory;
import com.brivero.sdk.playable.Track;
import com.brivero.upgrade.InfoResponse;
import com.brivero.utils.AppUtils;
import com.brivero.utils.StrUtils;
import com.brivero.utils.XmlUtils;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;

public class WebServicesImpl implements WebServices {
	private Object mLock;
	private CookieJar cookieJar;
	private static long sRetryAfter;

	private SingleItemProcessor<Request, HttpResponse> mProcessor;

	protected static Log log;
	protected static boolean LOGGING_DEBUG;
	protected static boolean LOGGING_ERROR;
	protected static boolean LOGGING_INFO;
	protected static boolean LOGGING_WARN;

	private static InfoResponse infoResponse;

	private String addReportingParams(String url) {
		StringBuilder urlBuilder = new StringBuilder(url);
		// Parameters are appended with '&', so url must already carry a query string.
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
		// An id of zero or less returns url unchanged and unsigned again.
		if ( videoAdId > 0 ) {
			StringBuffer buf = new StringBuffer(url);

			buf.append("&vad=");
			buf.append(videoAdId);
			
			String all = buf.toString();
			// Everything up to and including the last '?' is kept, and the query after it, with
			// vad now on the end, is re-signed. The signed result replaces the whole old query. If
			// there is no '?', lastIndexOf gives -1, the prefix is empty and the whole URL is
			// signed.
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
	
	private void closeConnection(HttpResponse conn) {

		if (conn == null)
			return;

		// Closing the entity's content stream is what gives the connection back. A response
		// without an entity has nothing to release.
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

	private HttpResponse executeRequest(HttpClient client,
			HttpUriRequest request, boolean doRetry) throws HttpException,
			Exception {

		long start;
		long max;

		// The lock is held through every attempt and every sleep, so concurrent callers queue
		// behind a retrying request for up to about 20 seconds.
		synchronized (mLock) {
			start = System.currentTimeMillis();

			// allow 20 seconds total until we stop trying...
			max = start + 20000;

			int retries = 0;
			int maxRetries = 1;

			// Extra retries apply only when the caller asks and no back-off is active. Otherwise a
			// single failure ends the loop at once, because now >= start and retries reaches 1.
			if (doRetry) {
				if (start >= sRetryAfter) {
					// keep retrying for at least 5 seconds...
					start = start + 5000;

					// use max retries...
					maxRetries = 3;
				}
			}

			while (true) {
				// Each attempt gets a 1 s slot, and a failure sleeps out the rest of the slot
				// before the next try.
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
					// A success clears the 30 s back-off for all instances, since sRetryAfter is
					// static.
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

				// The loop stops when the retry count is met after the 5 s floor, or when the 20 s
				// budget has passed, or when the next 1 s slot would end past it.
				if (((now >= start) && (retries >= maxRetries))
						|| ((now >= max) || (try_max >= max))) {
					if (LOGGING_WARN)
						log.warn("executeRequest: unable to make connection, max retries expired.");

					// Back-off starts only after more than one attempt, or when a back-off was
					// already set. It then makes later doRetry calls single-shot for 30 s.
					if ((retries > 1) || (sRetryAfter > 0)) {
						// let's not retry for 30 seconds
						sRetryAfter = System.currentTimeMillis() + 30000;
					}

					
                    // Any request that is not an HttpGet is reported as HTTP-POST.
                    String method = (request instanceof HttpGet) ? 
                            "HTTP-GET":"HTTP-POST";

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

		if (url.contains("%ACCOUNTID%")) {

			// Account ids that are null, empty or "0" are rejected only when the template needs
			// %ACCOUNTID%. The check runs before any substitution, so the logged url is still the
			// raw template.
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

		// None of these substituted values are URL-encoded here. Templates that need encoding go
		// through expandVar.
		String accountIdSafe = StrUtils.safeStr(accountId);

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

		String territory = StrUtils.safeStr(Session.userLocation);
		// An empty location falls back to "US".
		if (StrUtils.safeEmpty(territory))
			territory = "US";
		url = url.replace("%TERRITORY%", territory);

		String format = optionalFileFormat;

		// An empty or null format falls back to the app's audio format.
		if (StrUtils.safeEmpty(optionalFileFormat)) {
			format = AppUtils.getAudioFormat();
		}
		url = url.replace("%FORMAT%", format);

		return url;
	}

	private static String expandUrlStatic(String url) throws HttpException {

		return expandUrl(url, Global.getProperty("CLIENTID",
				AppUtils.getClientID()), "http", "https", Global.getProperty(
				"Format", ""));
	}

	private static String expandVar(String url, String macro, String val) {
		url = new String(url);

		// Bad arguments are only logged, not rejected. A null macro still makes String.replace
		// throw NullPointerException.
		if ((macro == null) || (val == null)) {
			if (LOGGING_DEBUG)
				log.debug("expandVar: url: " + url + ", var: " + macro
						+ ", val: " + val);
			if (LOGGING_ERROR)
				log.error("invalid data passed to expandVar.");
		}

		String var = macro;
		// The value is URL-encoded before substitution, unlike expandVarUnsafe, whose callers must
		// pass an already-safe value.
		val = StrUtils.safeUrlArg(val);

		url = url.replace(var, val);
		return url;
	}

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
		// Encoding is up to the caller here. With false, the value is inserted as given.
		if (isUrlEncoded)
			val = StrUtils.safeUrlArg(val);

		url = url.replace(var, val);
		return url;
	}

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

	private void extractAndWriteAccountId() {
		String browserCookieIdAfter = getCookieValue("A");
		if (LOGGING_DEBUG)
			log.debug("login: 'A' cookie after login: " + browserCookieIdAfter);

		// The 'A' cookie carries the account id in Base64. This must run after the login response
		// has filled the cookie jar.
		String accountId = B64.decode(browserCookieIdAfter, true);
		if (LOGGING_DEBUG)
			log.debug("login: account id: " + accountId);

		AppUtils.setAccountId(accountId);
	}

	private void fillTrack(Track track, Map<String, String> trackInfo,
			List<String> impressionLinks, int skips, boolean skip) {
		if (trackInfo.containsKey("format")) {
			if (LOGGING_INFO)
				log.info("%%% track format: " + trackInfo.get("format"));
		}

		track.url = trackInfo.get("url");
		track.songLink = trackInfo.get("songlink");
		track.setArtFile(trackInfo.get("image"));
		// Impression links are replaced, not merged.
		track.getImpUrls().clear();
		track.getImpUrls().addAll(impressionLinks);
		track.clickUrl = trackInfo.get("clickUrl");
		track.clickTrackUrl = trackInfo.get("clickTrackUrl");
		track.setName(trackInfo.get("title"));
		track.setArtistName(trackInfo.get("artist"));
		track.upnext = trackInfo.get("upnext");

		// Missing or unparsable numeric keys become 0, and boolean keys default to false.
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

	static String getAlbumArtUrl(int albumId, int imageRes, String a1cache) {
		try {
			// %ALTCLIENTBEHAVIOR% is not handled by expandUrl and is expanded last by
			// expandAltClientBehavior. This template has no %ACCOUNTID%, so the account check in
			// expandUrl does not fire.
			String res = expandUrlStatic("%PROTOCOL%://i-%LASTDIGIT%.imagehost.example/e1/isv1/album/%CACHETOKEN%/%ALBUMID%/%ALTCLIENTBEHAVIOR%/1,0/%IMAGERES%.jpg");
			// The last decimal digit picks the image host, e.g. album 1234 goes to i-4. Java's %
			// keeps the sign, so a negative id gives a negative digit.
			res = expandVar(res, "%LASTDIGIT%",
					String.valueOf(albumId % 10));
			String cacheToken = a1cache;
			// Without a cache token the weekly default is used, so cached art URLs change once a
			// week.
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
	
	static String getArtistArtUrl(int artistId, String a1cache) {
		return getArtistArtUrl(artistId, 383, a1cache);
	}	

	private String getContentType(HttpResponse conn) {
		Header[] all_headers = conn.getAllHeaders();
		Iterator<Header> eachHeader = Arrays.asList(all_headers).iterator();
		while (eachHeader.hasNext()) {
			Header cur = eachHeader.next();
			// The header name is matched case-insensitively. The first match wins, and "" means no
			// Content-Type was sent.
			if (cur.getName().compareToIgnoreCase("Content-Type") == 0)
				return StrUtils.safeStr(cur.getValue());
		}
		return "";
	}

	private String getCookieValue(String name) {
		CookieJar.Cookie c = null;
		// Cookie reads lock the jar itself, so writers must lock the same object.
		synchronized (cookieJar) {
			c = cookieJar.get(name);
			if (c == null)
				return null;

			return c.getValue();
		}
	}

	private static String getDefaultCacheToken() {
		Calendar c = Calendar.getInstance();
		int wk = c.get(Calendar.WEEK_OF_YEAR);
		int year = c.get(Calendar.YEAR);
		// Neither value is zero-padded: week 5 gives "v<year>5" and week 15 gives "v<year>15".
		// WEEK_OF_YEAR can read 1 in the last days of December while YEAR still gives the old
		// year.
		String cacheToken = "v" + String.valueOf(year) + String.valueOf(wk);
		return cacheToken;
	}

	private String getImageFileOnServer(String accountId, String filename) {
		final boolean doCacheBust = true;

		// the last digit of the account id selects the image server
		String accountIdDigit = accountId.substring(accountId.length() - 1);

		assert !StrUtils.safeEmpty(accountIdDigit);

		assert accountIdDigit.length() == 1;

		String imageUrl = null;

		imageUrl = "http://i-" + accountIdDigit + ".imagehost.example/e1/" + filename;
		// The random query value makes each call return a distinct URL, so caches fetch the image
		// again.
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

	private static InfoResponse getMobileIdInfo() {
		// The lock is WebServices.class, not this class. Writers of infoResponse must lock the
		// same monitor.
		synchronized (WebServices.class) {
			return infoResponse;
		}
	}

	private String getNewsStationAsXml(Station station) {
		AppUtils.assertTrue(AppUtils.isNewsStation(station));
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buffer.append("<CustomNewsStation type='");
		buffer.append(XmlUtils.canonicalize(station.type));
		buffer.append("'>");

		// Category rank is the 1-based position in iteration order. Subcategories send their own
		// stored rank instead.
		int rank = 1;
		for (NewsCategory cats : station.getNewsCategories()) {
			buffer.append("<Category ");
			buffer.append("id='");
			buffer.append(cats.id);
			buffer.append("' ");

			buffer.append("key='");
			buffer.append(XmlUtils.canonicalize(cats.key));
			buffer.append("' ");

			buffer.append("name='");
			buffer.append(XmlUtils.canonicalize(cats.name));
			buffer.append("' ");

			buffer.append("rank='");
			buffer.append(rank);
			buffer.append("' ");

			// A category with a null or empty subcategory list is written as a self-closing
			// element.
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
					buffer.append(XmlUtils.canonicalize(subCat.key));
					buffer.append("' ");

					buffer.append("name='");
					buffer.append(XmlUtils.canonicalize(subCat.name));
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


}
