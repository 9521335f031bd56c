/*
 * Posts an intent's extras as a URL-encoded form to the activity URL held in a string resource,
 * and reports success to EventActivityTracker when the server answers HTTP 200. onHandleIntent
 * reads the URL and extras, getHttpRequest turns them into a POST, and the response is checked and
 * then disconnected. The work runs on the IntentService worker thread, one intent at a time.
 * Network and HTTP errors are only logged, so the caller gets no signal either way.
 */
package com.abc.abcnews.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.R;
import com.abc.abcnews.tracking.EventActivityTracker;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class GoogleNowActivityRecorderService extends IntentService {

    private static final String TAG = GoogleNowActivityRecorderService.class.getCanonicalName();

    public GoogleNowActivityRecorderService() {
        // The name given to the superclass names the IntentService worker thread.
        super("GoogleNowActivityRecorderService");
    }

    /**
     * Each extra is copied with getString, so an extra stored as a non-String type is read as null
     * rather than as its text.
     */
    private HttpRequest getHttpRequest(String url, Bundle bundle) throws IOException {
        // add data to POST method
        HttpTransport transport = new NetHttpTransport();
        HttpRequestFactory factory = transport.createRequestFactory();
        HashMap<String, String> urlData = new HashMap<String, String>();
        for (String key: bundle.keySet()){
            urlData.put(key, bundle.getString(key));
        }
        UrlEncodedContent urlEncodedContent = new UrlEncodedContent(urlData);
        GenericUrl genericUrl = new GenericUrl(url);

        // build the post request
        HttpRequest request = factory.buildPostRequest(genericUrl, urlEncodedContent);
        return request;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // if the intent is null then there is nothing to handle
        if (intent == null) {
            Log.d(TAG, "Trying to handle an unspecified intent");
            return;
        }
        String addActivityToGoogleNowLink = AbcNewsApplication.getStaticApplicationContext().getString(R.string.google_now_add_activity_url);
        Bundle bundle = intent.getExtras();
        try {
            HttpRequest request = getHttpRequest(addActivityToGoogleNowLink, bundle);
            HttpResponse response = request.execute();
            // Only exactly HTTP_OK counts as success. By default execute throws
            // HttpResponseException, an IOException, for non-2xx codes, so those end up in the catch
            // below.
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                // successfully added activity. notify the user
                String activityName = bundle.getString("activityName");
                String userID = bundle.getString("userID");
                // activityName and userID come from the same extras that were posted as form
                // fields.
                EventActivityTracker.notifyRecordingSuccess(AbcNewsApplication.getStaticApplicationContext(), activityName, userID);
            }

            // clean up
            response.disconnect();
        } catch (IOException e) {
            // Only the message is logged; there is no retry.
            Log.e(TAG, "IOException: " + e.getMessage());
        }
    }
}
