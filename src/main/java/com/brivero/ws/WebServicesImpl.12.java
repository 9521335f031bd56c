package com.brivero.ws;

import com.brivero.change.Transaction;
import com.brivero.global.Constants;
import com.brivero.global.Global;
import com.brivero.mobile.util.Log;
import com.brivero.types.BriveroHttpClient;
import com.brivero.utils.AppUtils;
import com.brivero.utils.PerfUtils;
import com.brivero.utils.StrUtils;
import java.io.IOException;
import java.util.Map;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * WebServicesImpl is the concrete implementation of the WebServices.
 */
public class WebServicesImpl implements WebServices {
    protected static boolean LOGGING_DEBUG = false;
	protected static boolean LOGGING_ERROR = false;
	protected static boolean LOGGING_SECRET = false;	// for private info (uname, pwd, etc.)
	protected static boolean LOGGING_WARN = false;
    protected static Log log;
	private String clientId;
	private String format;
	private Object mLock;
	private String protocol;
	private boolean randomNetworkError;
	private String secureProtocol;
	private boolean sideload;
	private int wstokenRetryCount;

	public void init() {
		Domains.init();
        protocol = "http";
        secureProtocol = "https";
        clientId = Global.getProperty("CLIENTID", AppUtils.getClientID());
        format = Global.getProperty("Format", "");
    }

    // headers: map of extra headers to be added in the http request, or null for none
    @Override
	public HttpResponse httpPostWithRetry(String url, String postData, Map<String, String> headers, boolean allowRetry, boolean useDefaultProxy) throws HttpException, Exception {
		synchronized (mLock) {
			if (url.contains("%")) {
				if (LOGGING_WARN) log.warn("httpPost: url may be missing parameters being filled in.");
				if (LOGGING_SECRET) log.debug("url: " + url);
			}

			HttpResponse mResp = null;
			PerfUtils.Profile perf = new PerfUtils.Profile("HTTP-POST: " + url);

			// NOTE: retry functionality:
			//	if http call returns a 401 and allowRetry is true then try and fetch the wstoken and call again,
			//	allowing further retries only while the retry count is at most 2.
			//	if allowRetry flag false then a 401 response is returned as is.
			//	if a retry fails with an http exception then an http exception for the original response is thrown.

			int statusCode = 200;
			try {
				BasicHttpParams httpParameters = new BasicHttpParams();

				// Set the timeout in milliseconds until a connection is established.
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.BRIVERO_WS_TIMEOUT_CONNECT_MSECS);

				// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.BRIVERO_WS_TIMEOUT_DATA_MSECS);
				HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

				HttpClient c = new BriveroHttpClient(url, httpParameters).getHttpClient();

				if (useDefaultProxy) {
					setUseDefaultProxy(c);
				}

				HttpPost mPostReq = new HttpPost(url);

				if (LOGGING_SECRET) log.info("webservices: http post: url: "+url);
                httpSetup(mPostReq);

				if(headers != null) {
					for(Map.Entry<String, String> entry : headers.entrySet()) {
						mPostReq.setHeader(entry.getKey(), entry.getValue());
					}
				}

				perf.start("http post");
				mPostReq.setEntity(new StringEntity(postData, "UTF-8"));

				mResp = httpPost(c, mPostReq);
				statusCode = mResp.getStatusLine().getStatusCode();

				perf.end("http post");
				if (randomNetworkError) {
					statusCode = randomNetworkError(200);
				}

				if (LOGGING_DEBUG) log.debug("httpPost: status code: " + statusCode + ", response: "+mResp.toString());

				if (200 == statusCode) {
					wstokenRetryCount = 0;
					return mResp;		// response processing done below
				}


				if (401 == statusCode) {
					if (allowRetry) {
						try {
							if (LOGGING_WARN) log.warn("httpGetWithRetry: call failed, attemping wstoken fetch...");
							fetchWSToken(sideload);
							wstokenRetryCount ++;
							if (LOGGING_WARN) log.warn("httpGetWithRetry: retry http call: retry count: " + wstokenRetryCount);
							// recall the http call to fetch the url
							HttpResponse resp = httpPostWithRetry(url, postData, headers, wstokenRetryCount <= 2 ? true : false, useDefaultProxy);
							mResp = resp;
							if (LOGGING_WARN) log.warn("httpGetWithRetry: retry response: status code: " + resp.getStatusLine().getStatusCode());
							return resp;
						} catch (HttpException e) {
							if (LOGGING_ERROR) log.error("failed retry attempt, re-throwing old http exception!");
							throw new HttpException(mResp, statusCode, url, mResp.toString());
						} catch (Exception e) {
							if (LOGGING_ERROR) log.error("failed retry attempt, re-throwing old exception!");
							throw e;
						}
					}
					return mResp;
				} else {
					if (LOGGING_ERROR) log.error("url: " + url);
					if (LOGGING_ERROR) log.error("post-data: " + postData);
					throw new HttpException(mResp, statusCode, url, mResp.toString());
				}

			} catch (HttpException e) {
				if (LOGGING_ERROR) log.error("httpPost: http exception: "+ e.getStatusCode() + ", " + e.getMessage());
				beacon_network_error("HTTP-POST", e.getStatusCode() + ":" + e.getMessage(), "");
				throw e;
			} catch (ClientProtocolException e) {
				if (LOGGING_ERROR) log.error("httpPost: client protocol exception: " + e.getMessage());
				throw e;
			} catch (IOException e) {
				if (LOGGING_ERROR) log.error("httpPost: io exception: " + e.getMessage());
				throw e;
			} finally {
				try {
					saveCookies(mResp);
				} catch (Exception e) {
					if (LOGGING_ERROR) log.error("exception trying to save cookies!");
				}

				perf.close();
				if (LOGGING_DEBUG) log.debug("httpPost: call complete (" + statusCode + "):\n\n" + perf.toString());
			}
		}
	}


	@Override
	public HttpResponse httpPostWithRetry(String url, String postData, boolean allowRetry) throws HttpException, Exception {
		return httpPostWithRetry(url, postData, null, allowRetry, false);
	}



	@Override
	public void login() throws HttpException, Exception {
		sideload = false;

        if (LOGGING_DEBUG) log.debug("trying to auto login with cookies.");

		if (LOGGING_DEBUG) log.debug("login: fetching wstoken");
        if (AppUtils.getLastCheckTime("lctime_wstoken",0L)) {
			if (StrUtils.safeEmpty(fetchWSToken(sideload))) {
				throw new HttpException(null, -1, "", "auto login failed!");
			}
		}

        if (LOGGING_SECRET) log.debug("login: wstoken: " + getWSToken());

		saveCookies();
	}

    @Override
	public void login(String sessionId) throws HttpException, Exception {
		sideload = true;
		fetchWSToken(sideload);
	}


    @Override
	public void login(String username, String password, boolean autoLogin) throws HttpException, Exception {
		HttpResponse mResp = null;
		sideload = false;
        String url = expandUrl("%SECURE_PROTOCOL%://%PLAYER_DOMAIN%/wsv1/auth/login?un=%USERNAME%&pw=%PASSWORD%&al=%AUTOLOGIN%");
		url = expandVar(url, "%USERNAME%", username);
		url = expandVar(url, "%PASSWORD%", password);
		url = expandVar(url, "%AUTOLOGIN%", autoLogin ? "1" : "0");

        if(AppUtils.inAnonymousLogin()) {
            url += "&fromanon=true";
        }

        Transaction transaction = newResetTransaction();// setup transaction
		transaction.prepare();
		try {
			mResp = httpGet(url, null, false, true, false);
			int statusCode = mResp.getStatusLine().getStatusCode();
			if (200 != statusCode) {
				throw new HttpException(mResp, statusCode, url, "login failed");
			}
		} catch (Exception e) {
			transaction.abort();
			throw e;
		}

		transaction.commit();

        extractAndWriteAccountId();

		if (LOGGING_DEBUG) log.debug("login: fetching wstoken");
		fetchWSToken(sideload);
		if (LOGGING_SECRET) log.debug("login: wstoken: " + getWSToken());

		saveCookies();

		closeConnection(mResp);
	}

}
