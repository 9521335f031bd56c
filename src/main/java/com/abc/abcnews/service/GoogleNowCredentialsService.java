package com.abc.abcnews.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.R;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Sends the credentials request named by the "method" extra, which holds a full URL rather than an
 * HTTP verb. It then broadcasts the status code and, on 200, the trimmed response body.
 */
public class GoogleNowCredentialsService extends IntentService{

    private static final String TAG = GoogleNowCredentialsService.class.getCanonicalName();

    public GoogleNowCredentialsService(){
        super("GoogleNowCredentialsService");
    }

    public GoogleNowCredentialsService(String name){
        super(name);
    }

    /**
     * The request type depends on url exactly equalling one of two string resources. The
     * check-credentials URL gives a GET with userID in the query. The add-credentials URL gives a
     * POST form with userID, code and userPlatform. Any other URL gives a plain GET with nothing
     * added.
     */
    private HttpRequest getHttpRequest(String url, HashMap<String, String> params) throws IOException {
        // setup vars
        HttpTransport transport = new NetHttpTransport();
        Uri.Builder builder = Uri.parse(url).buildUpon();
        HttpRequest request = null;
        HttpRequestFactory factory = transport.createRequestFactory();
        // The "user" param is sent as "userID". For example, params {user=42} turn the check URL
        // into ...?userID=42. A missing key is passed on as null.
        String userID = params.get("user");
        String authCode = params.get("authCode");

        // get credentials url
        if (url.equals(AbcNewsApplication.getStaticApplicationContext().getString(R.string.google_now_check_credentials_url))) {
            // add data to GET method
            builder.appendQueryParameter("userID", userID);
            GenericUrl genericUrl = new GenericUrl(builder.build().toString());
            // build the get request
            request = factory.buildGetRequest(genericUrl);
        // add credentials url
        } else if (url.equals(AbcNewsApplication.getStaticApplicationContext().getString(R.string.google_now_add_credentials_url))) {
            // add data to POST method
            HashMap<String, String> urlData = new HashMap<String, String>(3);
            urlData.put("userID", userID);
            urlData.put("code", authCode);
            urlData.put("userPlatform", "android");

            UrlEncodedContent urlEncodedContent = new UrlEncodedContent(urlData);
            GenericUrl genericUrl = new GenericUrl(builder.build().toString());

            // build the post request
            request = factory.buildPostRequest(genericUrl, urlEncodedContent);
        } else {
            // default get method
            GenericUrl genericUrl = new GenericUrl(builder.build().toString());
            // build the get request
            request = factory.buildGetRequest(genericUrl);
        }

        if (request != null) {
            // don't throw on error status codes; the status code is passed back instead
            request.setThrowExceptionOnExecuteError(false);
        }
        return request;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // if the intent is null then there is nothing to handle
        if (intent == null) {
            Log.d(TAG, "Trying to handle an unspecified intent");
            return;
        }

        // A null method is logged and the intent is not handled.
        String method = intent.getStringExtra("method");

        if (method == null) {
            Log.d(TAG, "Method in intent was null");
            return;
        }

        Intent intentToBroadcast = new Intent("com.abc.abcnews.BROADCAST");

        // Bundle may include the callback params
        Bundle bundle = intent.getExtras();
        HashMap<String, String> callbackParams = new HashMap<>();

        // add the callback params to the intent for the broadcast message
        if (bundle != null) {
            intentToBroadcast.putExtras(bundle);
            Serializable params = bundle.getSerializable("params");
            if (params != null) {
                // "params" must hold a HashMap<String, String>; any other Serializable fails this
                // cast with an uncaught ClassCastException.
                callbackParams.putAll((HashMap<String, String>) params);
            }
        }

        try {
            HttpRequest request = getHttpRequest(method, callbackParams);
            HttpResponse response = request.execute();
            try {
                // Error codes do not throw here, so any status reaches the broadcast, but only
                // HTTP_OK adds responseText.
                int statusCode = response.getStatusCode();

                // add the status code and responseText to the intent extras
                intentToBroadcast.putExtra("statusCode", statusCode);

                if (statusCode == HttpURLConnection.HTTP_OK) {
                    intentToBroadcast.putExtra("responseText", response.parseAsString().trim());
                }
            } finally {
                // clean up
                response.disconnect();
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        } finally {
            // set the package & broadcast the intent
            intentToBroadcast.setPackage(getPackageName());

            // Sent from finally, so the broadcast also goes out after an IOException; in that case
            // it carries no "statusCode".
            sendBroadcast(intentToBroadcast);
        }
    }
}
