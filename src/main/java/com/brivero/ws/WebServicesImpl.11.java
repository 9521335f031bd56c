package com.brivero.ws;
import com.brivero.global.Configure;
import com.brivero.global.Constants;
import com.brivero.global.Global;
import com.brivero.mobile.util.Log;
import com.brivero.platform.application.PlatformApp;
import com.brivero.platform.settings.PlatformSettings;
import com.brivero.sdk.Rating;
import com.brivero.sdk.UserContent;
import com.brivero.sdk.UserRatings;
import com.brivero.sdk.playable.Artist;
import com.brivero.sdk.playable.Station;
import com.brivero.sdk.playable.Track;
import com.brivero.sdk.ws.TrackLyrics;
import com.brivero.sdk.ws.TrackMeta;
import com.brivero.types.BriveroHttpClient;
import com.brivero.upgrade.SubscriptionOffers;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.SAXParser;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/*
Retry/re-authentication logic:

1. Try once with cached auth token (wstoken).
2. If retry parameter set, retry request with "fresh" wstoken.
3. If step #2 fails, throw exception.
 */
public class WebServicesImpl implements WebServices {

	/* Logging control */
	protected static boolean LOGGING_VERBOSE    = false;
	protected static boolean LOGGING_SECRET     = false;
	protected static boolean LOGGING_ERROR      = false;
	protected static boolean LOGGING_WARN       = false;
	protected static boolean LOGGING_DEBUG      = false;
	
	// Members ---
	protected static Log log;
	private SAXParser parser;
	private String mWSToken;
	private boolean sideload;
	private WebServicesCache wscache;
	/**
	 * Shared by all requests on this instance. A non-zero value left by earlier 401s shortens the
	 * retries the next request gets.
	 */
	private int wstokenRetryCount; // managed by MANY methods
	private Object mLock;
	
	private boolean randomNetworkError;

	@Override
	public String getTrackListStation(List<Track> tracks) throws HttpException, Exception {
		Station station = new Station();
		// The station id is built from the account id and the current time in seconds. Two calls
		// in the same second produce the same id.
		station.setId("stations/" + AppUtils.getAccountId() + "/"
				+ Long.toString(TimeUtils.nowSecs()));
		int ntracks = tracks.size();
		
		HashSet<String> artistIds = new HashSet<String>();
		for (int i = 0; i < ntracks; i++) {
			Track t = tracks.get(i);
			// Tracks with artist id 0 add no artist. Each non-zero artist is added once, keyed by
			// its id as a string.
			if (t.getArtistId() != 0 && !artistIds.contains(Integer.valueOf(t.getArtistId()).toString())) {
				artistIds.add(Integer.valueOf(t.getArtistId()).toString());
				Artist a = new Artist();
				a.setIntId(t.getArtistId());
				a.setName(t.getArtistName());
				a.setCore(true);
				station.getArtists().add(a);
			}
		}

		// One rating of 100 per track, including repeated artists and artist id 0, so this list is
		// not deduplicated like the artist list.
		for (int i = 0; i < ntracks; i++) {
			Track t = tracks.get(i);
			Rating r = new Rating();
			r.artistId = t.getArtistId();
			r.stationId = station.getId();
			r.rating = 100;
			station.getRatings().add(r);
		}
		createStation(station);
		return station.getId();
	}

	@Override
	public TrackLyrics getTrackLyrics(int trackId) throws HttpException, Exception {
		
		// Cache key is track and account, e.g. track 42 and account A give "v2.42.A.xml" in the
		// lyrics directory.
		String localLyricsFile = PathUtils.add(Global.getLyricsDir(), "v2."+Integer.toString(trackId)+"."+AppUtils.getAccountId()+".xml");
		ParseTrackLyrics ptl;
		InputStream lyricsStream;
		
		// An existing file is treated as cached lyrics and is never refetched.
		if (!(new File(localLyricsFile)).exists()) {
			String urlStr = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/xslte/songFull?trackId=%TRACKID%&lyricsType=full&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&beacon=expand&site=%SITEID%");
			// The track id is substituted after expandUrl has filled the shared placeholders.
			urlStr = expandVar(urlStr, "%TRACKID%", Integer.toString(trackId));
			HttpResponse httpResponse = httpGet(urlStr);
			
			InputStream in = httpResponse.getEntity().getContent();
			FileOutputStream out = new FileOutputStream(localLyricsFile);
			StreamUtils.copy(in, out);
			closeConnection(httpResponse);
		}
		lyricsStream = new FileInputStream(localLyricsFile);
		ptl = new ParseTrackLyrics();
		parse(this.parser, null, lyricsStream, localLyricsFile, ptl, "getTrackLyrics.xml", true);
		FileUtils.safeClose(lyricsStream);
		
		TrackLyrics tl = new TrackLyrics();
		tl.lyrics = ptl.getLyrics();
		tl.publishers = ptl.getPublishers();
		tl.writers = ptl.getWriters();
		tl.type = ptl.getType();
		tl.reportingId = ptl.getReportingId();
		tl.credit = ptl.getCredit();
		return tl;
	}

	@Override
	public TrackMeta getTrackMeta(int trackId) throws HttpException, Exception {
		String urlStr = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/meta/track?trackId=%TRACKID%&site=%SITEID%");
		urlStr = expandVar(urlStr, "%TRACKID%", Integer.toString(trackId));
		HttpResponse httpResponse = httpGet(urlStr);
		ParseTrackMeta ptm = new ParseTrackMeta();
		parse(this.parser, httpResponse, null, urlStr, ptm, "getTrackMeta.xml", true);
		closeConnection(httpResponse);
		return ptm.getTrackMeta();
	}

	@Override
	public SubscriptionOffers getUpgradeOffers(String tier) throws HttpException, Exception {
		return getSubscriptionOffers("UpgradeOffers" + Configure.SmuaVersion + ".do", tier);
	}

	@Override
  public UserContent getUserContent() throws HttpException, Exception {
		String urlStr = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/xslte/userContent?acctId=%ACCOUNTID%&client=%CLIENTID%&domain=%PLAYER_DOMAIN%&site=%SITEID%&partner=%SITEID%&desc=true&stubs=1");

        // The live parameter is sent only when the live-stream feature is on.
        if (Configure.FeatureLiveStream) {
          urlStr += "&live=1";
        }
	  	urlStr += "&catmap=1";
		HttpResponse httpResponse = httpGet(urlStr);
		ParseUserContent puc = new ParseUserContent();
		parse(this.parser, httpResponse, null, urlStr, puc, "getUserContent.xml", true);
		closeConnection(httpResponse);
		return puc.getUserContent();
	}
	
	@Override
  public UserContent getUserContentCached() throws HttpException, Exception {
		ParseUserContent puc;
		
		String localCache = PathUtils.add(Global.getCacheDir(), "getUserContent.xml");
		
      if (LOGGING_DEBUG) log.debug("getUserContentCached(): "+localCache);
		// Returns null when there is no cached copy. No network request is made.
		if (FileUtils.safeExists(localCache)) {
          if (LOGGING_DEBUG) log.debug("getUserContentCached(): file exists!");
			puc = new ParseUserContent();
			InputStream inputStream = new FileInputStream(localCache);
			parse(this.parser, null, inputStream, localCache, puc, "getUserContent.xml", false);
			return puc.getUserContent();
		} else return null;
	}
	
	@Override
  public UserRatings getUserRatings(boolean ignoreExpiration) throws HttpException, Exception {

		if (ignoreExpiration == false) wscache.getUserRatings();
		
		UserRatings ratings = null;

		// ratings is always null here, so ratings are always fetched from the server and written
		// through the cache.
		if (ratings == null) {
			String urlStr = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/xslte/userRatingsFull?acctId=%ACCOUNTID%&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&site=%SITEID%");
			HttpResponse httpResponse = httpGet(urlStr);
			
			InputStream inputStream = httpResponse.getEntity().getContent();
			wscache.writeUserRatings(inputStream, null);
			closeConnection(httpResponse);
			
			// Reads back what was just written, so the returned ratings come from the cache.
			ratings = wscache.getUserRatings();
		}
		
		return ratings;

	}

	@Override
	public String getWSToken() {
      synchronized (this) {
        // Loads the token from settings on first use or when it is empty. It stays empty if none
        // is stored.
        if (StrUtils.safeEmpty(mWSToken)) {
          PlatformSettings settings = new PlatformSettings();
          mWSToken = settings.getString("wstoken", "");
        }
        return mWSToken;
      }
  }

	@Override
	public void headlineNews(boolean enable) throws HttpException, Exception {
		String urlStr = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/account/%ACCOUNTID%?headlinenews=%ONOFF%");
		String str = enable ? "on" : "off";
		urlStr = expandVar(urlStr, "%ONOFF%", str);
		HttpResponse httpResponse = httpGet(urlStr);
		closeConnection(httpResponse);
	}

	@Override
	public void headlineSports(boolean enable) throws HttpException, Exception {
		String urlStr = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/account/%ACCOUNTID%?headlinesports=%ONOFF%");
		String str = enable ? "on" : "off";
		urlStr = expandVar(urlStr, "%ONOFF%", str);
		HttpResponse httpResponse = httpGet(urlStr);
		closeConnection(httpResponse);
	}

	@Override
	public String helloWorld() throws HttpException, Exception {
		String urlStr = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/helloworld");
		HttpResponse httpResponse = httpGet(urlStr);
		String str = TextHelper.getText(httpResponse);
		closeConnection(httpResponse);
		return str;
	}

	@Override
	public HttpResponse httpGet(String url) throws HttpException, Exception {
		// Defaults: no beacon type, Brivero client, retry on 401, no exception on failure.
		return httpGet(url, null /*beaconType*/, true /*useBriveroHttpClient*/, true /*retry*/, false /*exceptionOnFailure*/);
	}
	
	@Override
    public HttpResponse httpGet(String url, String beaconType, boolean useBriveroHttpClient, boolean retry, boolean exceptionOnFailure) throws HttpException, Exception {
		return httpGetWithRetry(url, beaconType, useBriveroHttpClient, retry, exceptionOnFailure);
	} 
	
	@Override
  public HttpResponse httpGetForBeaconing(String url) throws HttpException, Exception {
      HttpParams httpParams = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(httpParams, Constants.BRIVERO_WS_TIMEOUT_CONNECT_MSECS);
      HttpConnectionParams.setSoTimeout(httpParams, Constants.BRIVERO_WS_TIMEOUT_DATA_MSECS);
      HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

        // tell the http client to handle redirects
        HttpClientParams.setRedirecting(httpParams, true);
        // Redirect handling is set both through the helper and as a raw parameter.
        httpParams.setParameter(ClientPNames.HANDLE_REDIRECTS, true);

      HttpClient httpClient = new DefaultHttpClient();
      HttpGet get = new HttpGet(url);

      // set cookies
      String sc = getCookies();
      // Cookie, user-agent and native user-agent headers are only added when non-empty.
      if (sc != null && sc.length() > 0) {
        get.setHeader("cookie", sc);
      }

      // set user agent
      String userAgent = AppUtils.getUserAgent();
      if (userAgent != null && userAgent.length() > 0) {
        get.setHeader("user-agent", userAgent);
      }

      // set native user-agent
      String nativeUserAgent = PlatformApp.getNativeUserAgentString();
      if (nativeUserAgent != null && nativeUserAgent.length() > 0) {
        get.setHeader("X-Native-UserAgent", nativeUserAgent);
      }
      
      return httpClient.execute(get);
  }
	
	@Override
	public HttpResponse httpPostFileWithRetry(String url, String file, Map<String,String> headers, boolean retry) throws HttpException, Exception {
		// Serializes posts on mLock. getWSToken locks on this instead, a different monitor.
		synchronized (mLock) {

          if (LOGGING_VERBOSE) log.debug("ws: http post: url: " + url + ", file: " + file + ", retry: " + retry);
          // Precondition: the file to upload must exist.
          AppUtils.assertTrue(FileUtils.safeExists(file));

          // Local variables
          HttpResponse httpResponse = null;

          try {

              BasicHttpParams httpParams = new BasicHttpParams();
              HttpConnectionParams.setConnectionTimeout(httpParams, Constants.BRIVERO_WS_TIMEOUT_CONNECT_MSECS);
              HttpConnectionParams.setSoTimeout(httpParams, Constants.BRIVERO_WS_TIMEOUT_DATA_MSECS);
              HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

              BriveroHttpClient briveroHttpClient = new BriveroHttpClient(url, httpParams);
              HttpClient httpClient = briveroHttpClient.getHttpClient();
              HttpPost post = new HttpPost(url);

              if (LOGGING_SECRET) log.info("webservices: http post: url: " + url);

              httpSetup(post);

              if (headers != null) {
                  Iterator<Map.Entry<String, String>> itr = headers.entrySet().iterator();
                  while (itr.hasNext()) {
                      Map.Entry<String, String> entry = itr.next();
                      post.setHeader(entry.getKey(), entry.getValue());
                  }
              }

              // The boundary here must match the delimiters written into the body at the start and
              // end.
              post.setHeader("Content-Type", "multipart/mixed; boundary=AaB03x");
              post.setHeader("method", "POST");

              StringBuffer data = new StringBuffer();

              data.append("\r\n--AaB03x\r\n");
              data.append("Content-Disposition: form-data; name=\"customimage\"; filename=\"playlist.jpg\"\r\n");
              data.append("Content-Type: image/jpeg\r\n\r\n");

              // The multipart body is built in a temp file so its full length is known for the
              // InputStreamEntity below.
              String dest = Global.getTempFile("playlistImage");
              FileOutputStream f = new FileOutputStream(dest);
              f.write(data.toString().getBytes());

              FileInputStream fis = new FileInputStream(file);
              StreamUtils.copyNoClose(fis, f);

              f.write(new String("\r\n--AaB03x--").getBytes());

              // The body file is closed before it is reopened and its size is read for the entity
              // length.
              FileUtils.safeClose(f);
              FileUtils.safeClose(fis);

              FileInputStream fisFinal = new FileInputStream(dest);
              InputStreamEntity inputStreamEntity = new InputStreamEntity(fisFinal, FileUtils.getFileSizeBytes(dest));
              post.setEntity(inputStreamEntity);

              // Execute HTTP Post Request
              httpResponse = httpPost(httpClient, post);

              // Cookies are saved before the status check, so error responses also update them.
              saveCookies(httpResponse);

              // Closed only after the post has run, because the entity streams from this file
              // during execution.
              FileUtils.safeClose(fisFinal);

              int statusCode = httpResponse.getStatusLine().getStatusCode();

              // When the flag is set, the real status is replaced by the value from
              // randomNetworkError(200), and every branch below acts on that value.
              if (randomNetworkError) {
                  statusCode = randomNetworkError(200);
              }

              if (LOGGING_DEBUG) {
                  log.debug("httpPost: status code: " + statusCode + ", response: " + httpResponse.toString());
              }

              if (200 == statusCode) {    // success!
                  wstokenRetryCount = 0;
                  return httpResponse;
              }

              // Any status other than 200 or 401 is thrown here, then logged and beaconed by the
              // outer catch.
              if (401 != statusCode) {
                  throw new HttpException(httpResponse, statusCode, url, httpResponse.toString());
              }

              // 401 without retry hands the response back to the caller
              if (!retry) {
                  return httpResponse;
              }

              try {
                  if (LOGGING_WARN) log.warn("httpGetWithRetry: call failed, attemping wstoken fetch...");
                  fetchWSToken(sideload);
                  wstokenRetryCount++;
                  if (LOGGING_WARN) log.warn("httpGetWithRetry: retry http call: retry count: " + wstokenRetryCount);

                  // Allows a retry while the count is 2 or less. First 401 makes the count 1
                  // (retry), second makes it 2 (retry), third makes it 3, so that last attempt
                  // gets retry=false and its 401 is returned to the caller. In this method the
                  // count goes back to 0 only on a 200.
                  boolean rr = wstokenRetryCount > 2 ? false : true;
                  // Recursive call while still holding mLock. Java monitors are reentrant, so the
                  // nested synchronized block does not block itself.
                  HttpResponse retryResponse = httpPostFileWithRetry(url, file, headers, rr); // retry
                  
                  if (LOGGING_WARN) {
                      log.warn("httpGetWithRetry: retry response: status code: "+retryResponse.getStatusLine().getStatusCode()); 
                  }
                  return retryResponse;

              } catch (HttpException e2) {
                  if (LOGGING_ERROR) log.error("failed retry attempt, re-throwing old http exception!");
                  // A failed retry is reported with the first 401 response and status, not the
                  // retry's. The outer HttpException catch then also logs and beacons it.
                  throw new HttpException(httpResponse, statusCode, url, httpResponse.toString());
              } catch (Exception e2) {
                  if (LOGGING_ERROR) log.error("failed retry attempt, re-throwing old exception!");
                  throw e2;
              }

          } catch (HttpException e) {
              if (LOGGING_ERROR) log.error("httpPost: http exception: " + e.getStatusCode() + ", " + e.getMessage());
              beacon_network_error("HTTP-POST", "" + e.getStatusCode() + ":" + e.getMessage(), "");
              throw e;
          } catch (ClientProtocolException e) {
              if (LOGGING_ERROR) log.error("httpPost: client protocol exception: " + e.getMessage());
              throw e;
          } catch (IOException e) {
              if (LOGGING_ERROR) log.error("httpPost: io exception: " + e.getMessage());
              throw e;
          }
      } // synchronized
  }
	
	@Override
	public HttpResponse httpPostNoThrow(String url, String body, Map<String,String> headers) {
		synchronized (mLock) {
			// Local variables
	        HttpResponse httpResponse = null;

	        BasicHttpParams httpParams = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(httpParams, Constants.BRIVERO_WS_TIMEOUT_CONNECT_MSECS);
	        HttpConnectionParams.setSoTimeout(httpParams, Constants.BRIVERO_WS_TIMEOUT_DATA_MSECS);
	        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

	        BriveroHttpClient briveroHttpClient = new BriveroHttpClient(url, httpParams);
	        HttpClient httpClient = briveroHttpClient.getHttpClient();
	        HttpPost post = new HttpPost(url);
	        
	        if (LOGGING_SECRET) log.info("webservices: http post: url: " + url);

	        httpSetup(post);

	        if (headers != null) {
	            Iterator<Map.Entry<String, String>> itr = headers.entrySet().iterator();
	            while (itr.hasNext()) {
	                Map.Entry<String, String> entry = itr.next();
	                post.setHeader(entry.getKey(), entry.getValue());
	            }
	        }
	        
	        try {
	        	// An empty or null body posts with no entity.
	        	if (body != null && body.length() != 0) {
		        	StringEntity se = new StringEntity(body);
		        	post.setEntity(se);
		        }
	        	
	            // Execute HTTP Post Request
	            httpResponse = httpPost(httpClient, post);

	        } catch (HttpException e) {
	        	e.printStackTrace();
	        	beacon_network_error("HTTP-POST", "" + e.getStatusCode() + ":" + e.getMessage(), "");
	        } catch (Exception e) {
	        	if (LOGGING_ERROR) log.error("httpPostNoThrow: exception: " + e);
	        } finally {
	        	try {
	        		// Runs even when the post threw and httpResponse is still null. Any exception
	        		// from saving cookies is only logged.
	        		saveCookies(httpResponse);
	        	} catch (Exception e) {
	        		if (LOGGING_ERROR) log.error("exception trying to save cookies!");
	        	}
	        }
	        
	        // Null when the post threw. Callers must check before using it.
	        return httpResponse;
		}
	}

}
