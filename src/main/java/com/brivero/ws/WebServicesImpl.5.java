package com.brivero.ws;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Proxy;
import com.brivero.global.Global;
import com.brivero.global.Session;
import com.brivero.mobile.util.Log;
import com.brivero.platform.application.PlatformApp;
import com.brivero.platform.settings.PlatformSettings;
import com.brivero.platform.system.PlatformSystem;
import com.brivero.sdk.Rating;
import com.brivero.upgrade.InfoResponse;
import com.brivero.utils.AppUtils;
import com.brivero.utils.FileUtils;
import com.brivero.utils.PathUtils;
import com.brivero.utils.StrUtils;
import com.brivero.utils.StreamUtils;
import com.brivero.utils.TimeUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.xml.parsers.SAXParser;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WebServicesImpl implements WebServices {

	@Override
	public void activateDevice() throws HttpException, Exception { 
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

		int statusCode = httpResponse.getStatusLine().getStatusCode();
		// The connection is closed on both paths before returning or throwing.
		if (statusCode != 200) {
			closeConnection(httpResponse);
			throw new HttpException(httpResponse, statusCode, url, "");
		} else {
			log.debug("activate: status code: " + statusCode);
			closeConnection(httpResponse);
		}
	}	

	private void saveStationRatings(String entityId, List<Rating> stationRatings) throws HttpException, Exception {
		// A null or empty list sends nothing.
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
				
				// Only types 1 and 4 produce elements. Other types are skipped, but the request is
				// still sent, possibly with no rating elements.
				switch (rating.type) {
				case 1: // artist rating
					postData.append( "<ArtistRating ");
					postData.append( "artistid='" + rating.artistId + "' ");
					postData.append( "sid='" + rating.stationId + "' ");
					postData.append( "rating='" + rating.rating + "' ");	
					// ctime is read as each element is built, so entries in one request can differ
					// by a second.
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

	private static InfoResponse infoResponse;	
	protected static Log log;
	protected static boolean LOGGING_DEBUG = false;
	protected static boolean LOGGING_ERROR = false;
	protected static boolean LOGGING_SECRET = false;
	protected static boolean LOGGING_VERBOSE = false;
	protected static boolean LOGGING_WARN = false;
	
	private CookieJar cookieJar;
	private String cookieJarFile;
	private Map<String, String> headers;
	private boolean randomNetworkError;
	private String mWSToken;
	
	private static void resetMobileIdInfo() {
		// Locks on the WebServices interface class, so it serialises with any other code locking
		// on that class.
		synchronized(WebServices.class) {
			infoResponse = null;
		}
	}
	
	private boolean isGooglePlusDebugMode() {
		// Read once and cached in a static field shared by all instances.
		if (appVersion == null) {
			appVersion = StrUtils.safeStr(PlatformApp.getAppVersionName());
		}
		if (appVersion.contains("99.99.99")) {
			return true;
		}
		return false;
	}
	
	private static String appVersion; 
	
	private SAXParser parser;
	
	private HttpResponse httpPost(HttpClient httpClient, HttpPost httpPost) throws HttpException, Exception {
		// Every response updates the mode, so the flag clears as soon as a reply lacks the header.
		HttpResponse httpResponse = executeRequest(httpClient, httpPost, true);

		// a degraded header from the server puts the app into disaster recovery mode
		if (httpResponse.getHeaders("X-Brivero-Degraded").length>0) {
			Session.setBool("disasterRecoveryMode", true);
		}else{
			Session.setBool("disasterRecoveryMode", false);
		}

		return httpResponse;
	}
	
	private void httpSetup(HttpRequestBase httpget) {
		String cookies = getCookies();
		if ((cookies != null) && (cookies.length() > 0)) {
			httpget.setHeader("cookie", cookies);
		}
		// Null cookies skip the warning, while an empty string still triggers it.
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
		
		// Applied last, and setHeader replaces, so entries here override the cookie, token and
		// agent headers set above.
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
	
	private void resetCookies() throws IOException {
		synchronized(cookieJar) {
			cookieJar.reset(cookieJarFile);
			setBCookie();
		}
	}
	
	/**
	 * Callers hold the cookieJar lock. This runs after every load and reset, so B is present in
	 * the jar each time.
	 */
	private void setBCookie() {
		String deviceId = PlatformApp.getAndroidId();
		cookieJar.add("B", deviceId);
	}

	private int randomNetworkError(int statusOK) throws ClientProtocolException, IOException {
		int statusCode = statusOK;
		
		/* toss the dice for corner case results */
		Random rnd = new Random(System.currentTimeMillis());

		// The remainder of nextInt() keeps the sign of the value, so it spans -99..99. Only 0..9
		// pick a fault and every negative result keeps statusOK, so about 10 of 199 remainders,
		// roughly 5%, hit a case.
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
			// nextInt() % 99 spans -98..98, so this yields 103..299 rather than a strict 2xx. The
			// 300, 400 and 500 cases shift the same way.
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
		// Case 9 has no break and continues into default, returning the raw value drawn here,
		// which can be negative.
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
		// Held for the whole copy and parse because the parser instance is shared and reset
		// between uses.
		synchronized (this) {
			if (inputStream == null) {
				if (httpResponse != null) {
					HttpEntity entity = httpResponse.getEntity();
					inputStream = entity.getContent();
				}
			}

			if (StrUtils.safeStr(url).contains("asldfaklsjdhflkjhasdf")) {
				if (LOGGING_WARN) log.warn("unknown content type!");
				throw new HttpException(httpResponse, 451, url, "");
			}

			if (LOGGING_DEBUG) {
				log.debug("ws: parse()");
			}

			String file_path = PathUtils.add(Global.getCacheDir(), cacheFile);
			try {
				InputStream parseStream;
				// With caching the body is written to disk first, so the error path below can log
				// and delete the exact bytes that failed to parse.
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

				// Not every SAXParser supports reset(). An unsupported one is used as it is.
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
				if (LOGGING_ERROR) log.error(FileUtils.getFileAsString(file_path));
				if (LOGGING_ERROR) log.error(StrUtils.getLoggableString(FileUtils.getFileAsString(file_path)));
				if (Global.getVerbose()) {
					FileUtils.copyToFrom(PathUtils.add("/sdcard", cacheFile), file_path);
				}
				if (LOGGING_ERROR) log.error("deleting bad file: " + file_path);
				FileUtils.safeDelete(file_path);
				
				// report an unexpected content type instead of the parse error
				if (httpResponse != null) {
					// HTML content maps to 451 and any type other than text/plain or text/xml maps
					// to 450. Only those two types rethrow the SAXException.
					String contentType = getContentType(httpResponse);
					if (contentType.contains("html")) {
						if (LOGGING_WARN) log.warn("unknown content type!");
						if (Global.getVerbose()) {
							AppUtils.toast("invalid response content type html: " + contentType);
						}
						throw new HttpException(httpResponse, 451, url, "");
					}
					// Only an exact type passes: a value with parameters, such as "text/xml;
					// charset=utf-8", is reported as 450 instead of rethrowing the parse error.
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
				// On success the stream is already closed. This covers an exception during the
				// copy.
				StreamUtils.safeClose(fileOutputStream);
			}
		}
		if (LOGGING_DEBUG) {
			log.debug("ws: parse() call complete!");
		}
	}

	private void showAnonymousPlays(ParseNextTrackLegacy nextTrack) {
		if ((Global.getVerbose()) && (AppUtils.inAnonymousLogin())) {
			PlatformSettings settings = new PlatformSettings();
			// The limit defaults to 0 when unset, so the toast shows "n/0".
			int anonymousPlayLimit = settings.getInteger("anonymous_play_limit", 0);
			AppUtils.toast("anon plays: " + nextTrack.getSeqn() + "/" + anonymousPlayLimit);
		}
	}

	private String saveImageFileOnServer(String entityId, String fileName) throws Exception {
		String tempFileName = Global.getTempFile("tmp");
		final int MAXIMUM_ALLOWED_IMAGE_SIZE_BYTES = 204800;

		if (LOGGING_DEBUG) log.debug("saveImageFileOnServer: " + entityId + ", localFile: " + fileName + ", tempFile: " + tempFileName);
		if (FileUtils.safeExists(fileName)) {
			Bitmap bitmap = BitmapFactory.decodeFile(fileName);

			final int MAXIMUM_WIDTH = 200;
			final int MAXIMUM_HEIGHT = 300;
			boolean needsResizeWidth, needsResizeHeight;

			// When both dimensions exceed, the width rule wins and the height is not checked again
			// after scaling.
			needsResizeWidth = bitmap.getWidth() > MAXIMUM_WIDTH;
			needsResizeHeight = bitmap.getHeight() > MAXIMUM_HEIGHT;

			if (needsResizeWidth || needsResizeHeight) {
				int oldWidth, oldHeight;
				int newWidth, newHeight;

				oldWidth = bitmap.getWidth();
				oldHeight = bitmap.getHeight();

				// scale to the limiting dimension, keeping the aspect ratio
				if (needsResizeWidth) {
					assert oldWidth != 0;
					newWidth = MAXIMUM_WIDTH;
					// A 400x600 image becomes 200x300, and a 150x600 image takes the else branch
					// and becomes 75x300. Integer division rounds down.
					newHeight = oldHeight * MAXIMUM_WIDTH / oldWidth;
				} else {
					assert oldHeight != 0;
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

			// 204800 bytes is 200 KiB. A file exactly at the limit is still uploaded.
			if ((new File(tempFileName)).length() > MAXIMUM_ALLOWED_IMAGE_SIZE_BYTES) {
				throw new Exception("file is too big!");
			} else {
				if (LOGGING_DEBUG) log.debug("saveImageFileOnServer: saving image to brivero servers.");

				String url = "%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/upload/stationimage/%ENTITYID%?ws=%WSTOKEN%";
				url = expandUrl(url);
				url = expandVar(url, "%ENTITYID%", entityId, false);
				url = expandVar(url, "%WSTOKEN%", mWSToken, false);

				httpPostFileWithRetry(url, tempFileName, null, true);
				if (LOGGING_DEBUG) log.debug("saveImageFileOnServer: posting image: " + url + ", tempFile: " + tempFileName);

				if (LOGGING_DEBUG) log.debug("saveImageFileOnServer: finalizing image.");
				// A second GET on the same URL with final=true completes the upload. The code in
				// its parsed XML, not the HTTP status, decides success.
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
			// A missing source file returns null without any request.
			return null;
		}
	}

	/**
	 * Treats "0" like empty: ("0", "42") and ("", "42") both give "42", while ("7", "42") gives
	 * "7".
	 */
	private static String setIfNotEmpty(String to, String from) {
		if (StrUtils.safeEmpty(to)) {
			return from;
		} else if (to.compareToIgnoreCase("0") == 0) {
			return from;
		}
		return to;
	}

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

					// Each set-cookie value must contain '='. The name is everything before the
					// first one, and the value runs up to the first ';'.
					index = cookie.indexOf("=");
					name = cookie.substring(0, index);
					String[] items = cookie.substring(index + 1).split(";");
					value = items[0];

					// the "A" cookie carries the base64 encoded account id
					if (name.equals("A")) {
						value = new String(Base64.decode(value));
						// An empty or "0" decoded id is logged and not applied, but the cookie
						// itself is still stored.
						if (!StrUtils.safeEmpty(value) && (value.compareToIgnoreCase("0") != 0)) {
							setAccountId = 1; 
							cookieAccountId = value;
						} else {
							if (LOGGING_WARN) log.warn("almost set invalid account id!  cookieAccountId: " + value);
						}
					}

					cookieJar.add(cookie);
				}
				
				// Added after the server cookies so the jar's B always carries the Android id,
				// even when a response sets its own B.
				setBCookie();
			}
			// Settings are committed only when a usable account id arrived.
			if (setAccountId > 0) {
				PlatformSettings settings = new PlatformSettings();
				if (cookieAccountId != null && cookieAccountId.length() != 0 && (cookieAccountId.compareToIgnoreCase("0") != 0)) {
					AppUtils.setAccountId(cookieAccountId);
				}
				settings.commit();
			}
		}
	}

	private static void setUseDefaultProxy(HttpClient httpClient) {
		// Without internet or a default proxy host, the client parameters are left unchanged.
		if (PlatformSystem.isInternetAvailable()) {
			String host = Proxy.getDefaultHost();
			if (host != null) {
				HttpHost httpHost = new HttpHost(host, Proxy.getDefaultPort());
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
			}
		}
	}
}
