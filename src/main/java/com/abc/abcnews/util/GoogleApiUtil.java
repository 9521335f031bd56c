package com.abc.abcnews.util;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Reports to Google App Indexing which web page the user is viewing in the app, so search can
 * offer to open it here. Nothing is reported while the client is not connected.
 */
public class GoogleApiUtil {

    public static void invokeAppIndexingStart(GoogleApiClient client, Activity activity, String title, Uri webUrl) {
        if (client == null || activity == null || webUrl == null || !client.isConnected()) {
            return;
        }
        AppIndex.AppIndexApi.view(client, activity, getAppUri(activity, webUrl), title, webUrl, null);
    }

    public static void invokeAppIndexingStop(GoogleApiClient client, Activity activity, Uri webUrl) {
        if (client == null || activity == null || webUrl == null || !client.isConnected()) {
            return;
        }
        AppIndex.AppIndexApi.viewEnd(client, activity, getAppUri(activity, webUrl));
    }

    /** The app's deep link for a web page: android-app://<package>/<scheme>/<host><path>. */
    private static Uri getAppUri(Activity activity, Uri webUrl) {
        return Uri.parse("android-app://" + activity.getPackageName() + "/" + webUrl.getScheme() + "/"
                + webUrl.getHost() + (webUrl.getPath() == null ? "" : webUrl.getPath()));
    }
}
