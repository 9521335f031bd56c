/*
 * Downloads the wear feed from the URL in the main web configuration, saves the parsed items and
 * reports the outcome by broadcast. onHandleIntent runs on the IntentService worker thread. It
 * exits early with status 2 when no main configuration is loaded, exits silently when no wear URL
 * is set, and otherwise builds a GET request through getHttpRequest. A 200 response is parsed as
 * JSON, saved through AbcLoaderHelper and announced with a package-scoped success broadcast; other
 * status codes and I/O failures send status 3, and JSON parse failures send status 4.
 */
package com.abc.abcnews.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.loader.AbcLoaderHelper;
import com.abc.abcnews.shared.NotificationActionProtocol;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class WearFeedDownloadService extends IntentService {
    private static final String TAG = WearFeedDownloadService.class.getCanonicalName();

    public WearFeedDownloadService() {
        super("WearFeedDownloadService");
    }

    public WearFeedDownloadService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            Log.d(TAG, "Trying to handle an unspecified intent");
            return;
        }

        // A null main configuration leaves nothing to read the wear URL from, and status 2 reports
        // this before any network work starts.
        if (WebConfigurationManager.getInstance().getMainConfig(this) == null) {
            Log.d(TAG, "Web configuration has not been initialized yet.  User hasn't opened the " +
                    "handheld app yet and tried to open the wear device app");
            sendResponseMessageBroadcast(2);
            return;
        }

        // The URL stays empty when no config data is loaded, so the emptiness check below covers
        // that case as well and ends without a broadcast.
        String url = "";
        if(WebConfigurationManager.getInstance().getMainConfigData() != null) {
            url = WebConfigurationManager.getInstance().getMainConfigData().getAndroidWearUrl();
        }
        if (!TextUtils.isEmpty(url)) {
            // Appends the current time in millis as a throwaway query parameter, so each request
            // URL is different.
            url = url.concat("?dummyparam=");
            url = url.concat(String.valueOf(System.currentTimeMillis()));
        } else {
            Log.d(TAG, "Wear feed url is empty or null");
            return;
        }

        // Get the response from the server and parse it into wear feed items
        try {
            HttpRequest request = getHttpRequest(url);
            Log.d(TAG, "Attempting to download wear feed items");
            HttpResponse response = request.execute();
            // The inner try makes the finally below disconnect the response on every outcome,
            // including a JSON parse failure thrown inside it.
            try {
                int statusCode = response.getStatusCode();

                // Codes other than HTTP_OK reach this check only because execute errors are not
                // thrown.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    JSONObject feedResponse = new JSONObject(response.parseAsString());
                    AbcLoaderHelper.parseAndSaveWearFeedItems(getApplicationContext(), feedResponse);

                    Log.d(TAG, "Finished downloading and saving wear feed items");

                    // Sending the success broadcast
                    Intent intentBroadcast = new Intent("com.abc.abcnews.BROADCAST_WEAR");
                    // setPackage limits the success broadcast to receivers in this app's own
                    // package.
                    intentBroadcast.setPackage(this.getPackageName());
                    this.sendBroadcast(intentBroadcast);
                } else {
                    Log.d(TAG, "HTTP error code from server = " + statusCode);
                    sendResponseMessageBroadcast(3);
                }
            } finally {
                response.disconnect();
            }

        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            sendResponseMessageBroadcast(3);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage());
            sendResponseMessageBroadcast(4);
        }
    }

    // UTILITY METHODS

    /**
     * @param feedEndPoint the service end point URL
     * @return the request to fetch the news's feed items
     * @throws IOException
     */
    private HttpRequest getHttpRequest(String feedEndPoint) throws IOException {
        // Builds a plain GET over a new HttpURLConnection-based transport on each call; execute
        // errors are switched off, so non-2xx replies come back as responses and reach the status
        // check.
        HttpTransport httpTransport = new NetHttpTransport();
        HttpRequest request = httpTransport.createRequestFactory().buildGetRequest(new GenericUrl(feedEndPoint));
        if (request != null) {
            request.setThrowExceptionOnExecuteError(false);
        }

        return request;
    }

    /**
     * Broadcasts a data-response message whose extras carry the notification action name and the
     * given status code, both keyed by NotificationActionProtocol enum names.
     */
    private void sendResponseMessageBroadcast(int statusCode) {
        Log.d(TAG, "Sending response message with status code = " + statusCode);
        Intent dataResponseIntent = new Intent("com.abc.abcnews.broadcast_data_response_message");
        Bundle extras = new Bundle();
        extras.putString(NotificationActionProtocol.JsonKeys.NotificationAction.toString(),
                NotificationActionProtocol.NotificationActions.DataResponseMessage.toString());
        extras.putInt(NotificationActionProtocol.JsonKeys.StatusCode.toString(), statusCode);
        dataResponseIntent.putExtras(extras);
        this.sendBroadcast(dataResponseIntent);
    }
}
