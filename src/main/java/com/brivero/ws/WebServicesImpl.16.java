package com.brivero.ws;

import com.brivero.global.Configure;
import com.brivero.global.Global;
import com.brivero.mobile.radio.CRadioCfg;
import com.brivero.mobile.util.Log;
import com.brivero.platform.application.PlatformApp;
import com.brivero.upgrade.ParseUpgradeResponse;
import com.brivero.upgrade.UpgradeResponse;
import com.brivero.utils.FileUtils;
import com.brivero.utils.StrUtils;
import java.util.HashMap;
import java.util.Map;
import javax.xml.parsers.SAXParser;
import org.apache.http.HttpResponse;

/**
 * The logging flags are static, so they apply to every instance.
 */
public class WebServicesImpl implements WebServices {
	
	protected static boolean LOGGING_DEBUG = false;
	protected static boolean LOGGING_INFO = false;
	protected static boolean LOGGING_SECRET = false;
	protected static boolean LOGGING_WARN = false;
	protected static Log log;
	
	private SAXParser parser;
	private boolean sideload;
	private Map<String, String> headers;
	
	public UpgradeResponse upgrade(String requestData) throws HttpException, Exception
	{
        UpgradeResponse upgradeResponse = null;
		try {
			StringBuffer url = new StringBuffer();
	        url.append("https://%STORE_DOMAIN%/store/api/");
	        // The version is put into the file name. For example, a SmuaVersion of 3 gives
	        // "Upgrade3.do".
	        url.append("Upgrade" + Configure.SmuaVersion + ".do");
	        
	        StringBuffer postData = new StringBuffer();
	        postData.append(requestData);
	        // The token is joined with a leading "&", so requestData must already be a
	        // form-encoded argument list, and this header pair must stay
	        // application/x-www-form-urlencoded.
	        postData.append("&wstoken="+StrUtils.urlArgToString(getWSToken()));
			
			Map<String, String> reqHeaders = new HashMap<String, String>();
			reqHeaders.put("Content-Type", "application/x-www-form-urlencoded");
			reqHeaders.put("x-msisdn", PlatformApp.getPhoneNumber());

			String urlWithHost = expandUrl(url.toString());
			// The token is left out of the log
			if (LOGGING_INFO) log.info("upgrade: post url: " + urlWithHost + ", post data: " + requestData);
			HttpResponse response = httpPostWithRetry(urlWithHost, postData.toString(), reqHeaders, true, true);
			if (LOGGING_INFO) log.info("upgrade: post complete: " + response);
		
	        ParseUpgradeResponse responseParser = new ParseUpgradeResponse();
	        parse(parser, response, null, urlWithHost, responseParser, "upgrade.xml", true);
	        upgradeResponse = responseParser.getUpgradeResponse();
	        if (LOGGING_INFO) log.info("upgrade: upgradeResponse: " + upgradeResponse);
	        
	        closeConnection(response);
		}
		finally {
			if (LOGGING_INFO) log.info("upgrade: finally.");
		}

		return upgradeResponse;
	}
	
	/*
	 * Upgrade request over https; the flags are not used
	 */
	public UpgradeResponse upgrade(String requestData, boolean flag, boolean secure) throws HttpException, Exception
	{
        UpgradeResponse upgradeResponse = null;
		try {
			StringBuffer url = new StringBuffer();
	        url.append("https://%STORE_DOMAIN%/store/api/");
	        url.append("Upgrade" + Configure.SmuaVersion + ".do");
	        
	        StringBuffer postData = new StringBuffer();
	        postData.append(requestData);
	        postData.append("&wstoken="+StrUtils.urlArgToString(getWSToken()));
			
			Map<String, String> reqHeaders = new HashMap<String, String>();
			reqHeaders.put("Content-Type", "application/x-www-form-urlencoded");
			reqHeaders.put("x-msisdn", PlatformApp.getPhoneNumber());

			String urlWithHost = expandUrl(url.toString());
			// The token is left out of the log
			if (LOGGING_INFO) log.info("upgrade: post url: " + urlWithHost + ", post data: " + requestData);
			HttpResponse response = httpPostWithRetry(urlWithHost, postData.toString(), reqHeaders, true, true);
			if (LOGGING_INFO) log.info("upgrade: post complete: " + response);
		
	        ParseUpgradeResponse responseParser = new ParseUpgradeResponse();
	        // This differs from the single-argument upgrade only in the name passed to parse.
	        parse(parser, response, null, urlWithHost, responseParser, "upgrade2.xml", true);
	        upgradeResponse = responseParser.getUpgradeResponse();
	        if (LOGGING_INFO) log.info("upgrade: upgradeResponse: " + upgradeResponse);
	        
	        closeConnection(response);
		}
		finally {
			if (LOGGING_INFO) log.info("upgrade: finally.");
		}

		return upgradeResponse;
	}
	
	/*
	 * Upgrade Check
	 */
	public void upgradeCheck() throws HttpException, Exception
	{
		// The check only fetches a token, chosen by the sideload flag, and returns nothing.
		fetchWSToken(sideload);
	}
	
	/*
	 * Upload a log file
	 */
	public void uploadLog(String logFilePath) throws HttpException, Exception
	{
		String urll = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/metova/logupload");
		
		Map<String, String> reqHeaders = new HashMap<String, String>();
		// Under the multipart standard, the file body must be delimited with this same boundary
		// string, AaB03x.
		reqHeaders.put("Content-Type", "multipart/form-data; boundary=AaB03x");

		HttpResponse response = httpPostFileWithRetry(urll.toString(), logFilePath, reqHeaders, true);
        closeConnection(response);
	}
	
	/*
	 * Verify the player certificate with the server
	 */
	public boolean verify()
	{
        boolean ok = true;
        int rc = 0;
        try {
            String url = expandUrl("%SECURE_PROTOCOL%://%SIDELOAD_DOMAIN%/wsv1/auth/sdplayer/verify");
            if (LOGGING_DEBUG) log.debug("url: verify: " + url);
        	
            String clientNpcFileName = CRadioCfg.getInstance().getCertificateFile();
            // The certificate path is logged only when LOGGING_SECRET is set.
            if (LOGGING_SECRET) log.debug("npc file: " + clientNpcFileName);
            
            String certificateFileName = Global.getPrivateNpcFile();
            // The private certificate is copied over the client file first, so the body posted
            // below is the copied content.
            FileUtils.copyToFrom(certificateFileName, clientNpcFileName);
            
            String postData = FileUtils.readFromFile(clientNpcFileName);
            HttpResponse response = httpPostNoThrow(url, postData, headers);
            
            rc = response.getStatusLine().getStatusCode();
            if (LOGGING_SECRET) log.debug("verify: response rc: " + rc);
            
            closeConnection(response);
        } 
        catch (Exception ex) {
        	if (LOGGING_WARN) log.warn("exception in verify: " + ex);
            ok = false;
        }
        // Both conditions must hold: rc starts at 0, so any exception, or any status other than
        // 200, makes verification fail.
        return ok && (rc == 200);
	}
}
