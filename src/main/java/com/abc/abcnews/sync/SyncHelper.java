/*
 * Refreshes cached news sections off the main thread and reports progress to in-app listeners
 * through local broadcasts. refresh always reloads the web configuration and then syncs if more
 * than five minutes have passed since the last full sync. sync applies the same five-minute check,
 * then foreground, first-run and Wi-Fi rules, before reloading and downloading.
 * downloadStaleSections fetches one JSON object of per-section build dates and, through
 * downloadIfNeeded, requests only sections whose stored build date differs from the server's,
 * starting with top stories. Sync timestamps are kept in the "abc_news" SharedPreferences file.
 */
package com.abc.abcnews.sync;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.abc.abcnews.data.MainConfig;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.gsonModels.SectionsFeedModel;
import com.abc.abcnews.data.loader.AbcLoaderHelper;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.StringUtils;
import com.torlator.tools.Log;
import com.torlator.tools.NetworkTools;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncHelper {

    private static final String TAG = SyncHelper.class.getCanonicalName();
    /**
     * Action for the local broadcasts from sendState. EXTRA_SYNC_STATE carries a SYNC_STATE value,
     * sent in the order STARTED, TOP_THREE_READY, FINISHED; TOP_THREE_READY is sent only when the
     * build-date JSON parses.
     */
    public static final String ACTION_SYNC_UPDATE = SyncHelper.class.getCanonicalName() + ".action_sync_update";
    //Key for last build date
    public static final String FEED_BUILD_DATE_SUFFIX = "lastBuildDate";
    /**
     * Epoch milliseconds of the last full sync in "abc_news". The default 0 means no sync has
     * started yet, which both isInitialSync and isSyncNeeded rely on.
     */
    public static final String LAST_SYNC = "lastFullSync";
    public static final int SYNC_STATE_UNKNOWN = 0;
    public static final int SYNC_STATE_STARTED = 1;
    public static final int SYNC_STATE_TOP_THREE_READY = 2;
    public static final int SYNC_STATE_FINISHED = 3;
    public static final String EXTRA_SYNC_STATE = "extra_state";
    private final Context mContext;
    /**
     * Parses the server's build-date strings. Locale.US keeps English day and month names
     * parseable on devices set to other languages.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);

    public SyncHelper(Context context) {
        mContext = context;
    }

    private void downloadIfNeeded(Section section, JSONObject lastBuildDates) {
        if (mContext == null || section == null) { return; }
        SharedPreferences prefs = mContext.getSharedPreferences("abc_news",
                Context.MODE_PRIVATE);
        // Stored build date for this section, under its ref plus FEED_BUILD_DATE_SUFFIX,
        // defaulting to 0. This method only reads that key, so with nothing stored, any nonzero
        // parsed server date triggers a download.
        long sectionDate = prefs.getLong(section.getRef() + FEED_BUILD_DATE_SUFFIX, 0);
        try {
            // getString throws JSONException when the server object has no entry for this ref, and
            // that section is then skipped silently.
            String serverDateString = lastBuildDates.getString(section.getRef());
            long serverDate = sdf.parse(serverDateString).getTime();
            // Any difference counts, older or newer. An equal date only records the check time
            // under "prefSection" plus the ref.
            if (serverDate != sectionDate) {
                downloadSection(section, mContext);
            } else {
                String key = "prefSection" + section.getRef();
                prefs.edit().putLong(key, new Date().getTime()).commit();
            }
        } catch (JSONException e) {
            //array did not include value, do nothing
        } catch (ParseException e) {
            // An unparseable server date is printed and the section is not downloaded.
            e.printStackTrace();
        }

    }

    /**
     * Static so it can be called without a SyncHelper. It uses the main config already held by
     * WebConfigurationManager, and it only logs when that config or the section is missing.
     */
    public static void downloadSection(final Section section, final Context context) {
        MainConfig mainConfig = WebConfigurationManager.getInstance().getMainConfig();
        if (section != null && mainConfig != null) {
            final String url;
            // Top stories take their URL from the main config rather than from the section itself.
            if ("topstories".equals(section.getRef())) {
                url = mainConfig.getTopStoriesUrlForKey(mainConfig.getUrlKeyForCurrentTimeAndDay());
            } else {
                url = section.getUrl();
            }
            if (StringUtils.isEmptyOrNull(url)) {
                Log.v(TAG, "Url was empty. Cannot Sync.");
                return;
            }
            Log.v(TAG, "Downloading section: " + section.getRef());

            // The suffix starts with "&", so url must already carry a query string. The plain url
            // is what saved items and analytics are recorded against.
            final String fullUrl = url + "&text=full";
            if (AbcNewsUtil.isValidUrl(fullUrl)) {
                Request request = OkHttpRequestManager.makeRequest(fullUrl);
                OkHttpRequestManager.enqueueRequest(request,
                        new Callback() {
                            // Network failures are dropped: nothing is saved, logged or broadcast.
                            @Override
                            public void onFailure(Call call, IOException e) {
                                //NO OP
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                // The finally block closes the response whether the status failed,
                                // parsing threw or saving succeeded, which releases its
                                // connection.
                                try {
                                if (response.isSuccessful()) {
                                    SectionsFeedModel sectionsFeedModel =
                                            AbcNewsUtil.fromJson(response.body().charStream(), SectionsFeedModel.class);
                                    // A null model leaves stored data untouched. Otherwise news
                                    // items and then section analytics are saved under the
                                    // section's ref.
                                    if (sectionsFeedModel != null) {
                                        AbcLoaderHelper.parseAndSaveNewsItemsFromModel(
                                                context, sectionsFeedModel, section.getRef(), url);
                                        AbcLoaderHelper.parseAndSaveSectionAnalyticsFromModel(
                                                context, sectionsFeedModel.getAnalytics(), section.getRef(), url);
                                    }
                                }
                                } finally {
                                    response.close();
                                }

                            }
                        });
            } else {
                return;
            }

        } else {
            Log.v(TAG, "Section was null. Cannot Sync.");
        }
    }

    /**
     * LAST_SYNC is stamped before any network work, so even a failed fetch holds off the next sync
     * for five minutes.
     */
    private void downloadStaleSections() {
        //Set the last full sync to now
        mContext.getSharedPreferences("abc_news",
                Context.MODE_PRIVATE).edit().putLong(LAST_SYNC, new Date().getTime()).commit();

        MainConfig mainConfig = WebConfigurationManager.getInstance().getMainConfig(mContext);
        // Both the config and its inner main config must be present; otherwise nothing happens
        // beyond the timestamp.
        if (mainConfig != null && mainConfig.getMainConfig() != null) {
            try {
                String url = mainConfig.getMainConfig().getApis().getFeedsBuildDate();
                //call the api that gives us the last built date for all the sections
                if (AbcNewsUtil.isValidUrl(url)) {
                    Request request = OkHttpRequestManager.makeRequest(url);
                    // The single-argument form returns the Response to this thread, so the body is
                    // read here before any section is checked.
                    Response response = OkHttpRequestManager.enqueueRequest(request);
                    if (response.isSuccessful()) {
                        // string() reads the whole body; an IOException from it is caught by the
                        // outer handler below.
                        String lastBuildDateResponse = response.body().string();
                        if (lastBuildDateResponse != null) {
                            try {
                                JSONObject lastBuildObject = new JSONObject(lastBuildDateResponse);
                                //Sync topstories
                                Section topStories = WebConfigurationManager.getInstance()
                                        .getMainConfig().getTopStoriesSection();
                                // Top stories go first so that TOP_THREE_READY can be broadcast
                                // before the user's other sections are requested.
                                downloadIfNeeded(topStories, lastBuildObject);
                                //Send the broadcast
                                sendState(SYNC_STATE_TOP_THREE_READY);
                                //Sync the users preferred sections
                                ArrayList<Section> list = mainConfig.getUserPreferredSectionList(mContext);
                                if (AbcNewsUtil.isNotEmpty(list)) {
                                    for (Section section : list) {
                                        downloadIfNeeded(section, lastBuildObject);
                                    }
                                }
                                //Sync user preferred originals and shows
                                ArrayList<Section> preferredShows = mainConfig.getUserPreferredOriginalAndShowList(mContext);
                                // Preferred originals and shows are checked against the same
                                // build-date object as the sections.
                                if (preferredShows != null) {
                                    for (Section show : preferredShows) {
                                        downloadIfNeeded(show, lastBuildObject);
                                    }
                                }
                            } catch (JSONException e) {
                                // On a malformed body, FINISHED is sent here and again by refresh
                                // or sync, so listeners may receive it twice.
                                Log.e(TAG, "Exception parsing last feed build date.", e);
                                sendState(SYNC_STATE_FINISHED);
                            }
                        } else {
                            Log.e(TAG, "Last feed build date response was null");
                            sendState(SYNC_STATE_FINISHED);
                        }
                    } else {
                        // A failed status only closes the response; this method broadcasts no
                        // state in that case.
                        response.close();
                    }
                }
            } catch (IOException e) {
                // An IOException from the request or the body read ends the method; the caller
                // still sends FINISHED.
                Log.v(TAG, "Unable to retrieve feed build date", e);
            }
        }
    }

    /**
     * True only when this package's process is running with foreground importance. It is false
     * when the service is unavailable or no processes are returned.
     */
    private boolean isAppInForeground() {
        boolean foreground = false;
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // Both conditions must hold, so a process of this app with a name other than
                    // the package name does not count.
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && mContext.getPackageName().equals(process.processName)) {
                        foreground = true;
                    }
                }
            }
        }
        return foreground;
    }

    private boolean isInitialSync() {
        SharedPreferences prefs = mContext.getSharedPreferences("abc_news",
                Context.MODE_PRIVATE);
        long lastSync = prefs.getLong(LAST_SYNC, 0);
        return lastSync == 0;
    }

    private boolean isSyncNeeded() {
        SharedPreferences prefs = mContext.getSharedPreferences("abc_news",
                Context.MODE_PRIVATE);
        long lastSync = prefs.getLong(LAST_SYNC, 0);
        long currentMillis = new Date().getTime();
        // 300,000 ms. Example: last sync at 1,000,000 and now 1,250,000 give 250,000, which is not
        // over the limit, so no sync. With no stored value, the difference is the whole current
        // time, so a sync is needed.
        long fiveMinutes = 5 * 60 * 1000;
        long millisSinceLastSync = currentMillis - lastSync;
        //if we have not downloaded anything or its been over 5 minutes refresh
        boolean refreshingNecessary = millisSinceLastSync > fiveMinutes;
        return refreshingNecessary;
    }

    private boolean requireWiFi() {
        SharedPreferences prefs = mContext.getSharedPreferences("abc_news",
                Context.MODE_PRIVATE);
        long currentTime = new Date().getTime();
        // app_launch is read here but not written by this class; 0 means none is recorded.
        long lastLaunch = prefs.getLong("app_launch", 0);
        // 86,400,000 ms. A last launch 90,000,000 ms ago exceeds it and returns true, so sync then
        // demands Wi-Fi.
        long oneDay = 24 * 60 * 60 * 1000;
        //This is the first launch, don't require wifi
        if (lastLaunch == 0) {
            return false;
        }
        //Has the last launch been more than a day
        return currentTime - lastLaunch > oneDay;
    }

    private void sendState(int state) {
        Intent intent = new Intent(ACTION_SYNC_UPDATE);
        intent.putExtra(EXTRA_SYNC_STATE, state);
        // LocalBroadcastManager delivers these intents only within this process.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public void refresh() {
        // The network calls below block, so both entry points refuse the main looper with a
        // RuntimeException.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Do not run SyncHelper on the main thread");
        }
        //Send Sync Started
        sendState(SYNC_STATE_STARTED);
        // The web configuration is reloaded unconditionally; only the section downloads depend on
        // the five-minute check.
        WebConfigurationManager.getInstance().getWebConfigSynchronouslyFromNetwork(mContext);
        if(isSyncNeeded()){
            downloadStaleSections();
        }
        sendState(SYNC_STATE_FINISHED);
    }

    /**
     * Example trace: the app is in the background, the last sync was ten minutes ago, the last
     * launch two hours ago, prefSyncWifiOnly is unset and the device is on mobile data. A sync is
     * needed and it is not the first, and Wi-Fi is not forced by launch age, but the preference
     * defaults to true and Wi-Fi is off, so only STARTED and FINISHED are sent.
     */
    public void sync() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Do not run SyncHelper on the main thread");
        }
        //Send Sync Started
        sendState(SYNC_STATE_STARTED);
        //if we have not downloaded anything or its been over five minutes refresh
        if (isSyncNeeded()) {
            //If app is in foreground do not refresh unless we have never refreshed
            if (!isAppInForeground() || isInitialSync()) {
                // A first sync runs even in the foreground and ignores every Wi-Fi rule.
                if (isInitialSync()) {
                    WebConfigurationManager.getInstance().getWebConfigSynchronouslyFromNetwork(mContext);
                    downloadStaleSections();
                } else if (requireWiFi()) {//Check for wifi if required
                    // When the last launch is over a day old, syncing happens only on Wi-Fi,
                    // whatever the user preference says; without Wi-Fi nothing is fetched.
                    if(NetworkTools.isWifiConnected(mContext)){
                        WebConfigurationManager.getInstance().getWebConfigSynchronouslyFromNetwork(mContext);
                        downloadStaleSections();
                    }
                } else {//Don't need wifi but lets check wifi just to be safe.
                        SharedPreferences sharedPreferences = mContext.getSharedPreferences("abc_news", Context.MODE_PRIVATE);
                        // Defaults to true, so a user who never set this preference syncs only on
                        // Wi-Fi.
                        boolean isOnlyDownloadOnWifi = sharedPreferences.getBoolean("prefSyncWifiOnly",
                                true);
                        boolean isWifiConnected = NetworkTools.isWifiConnected(mContext);
                        // Equivalent to !isOnlyDownloadOnWifi || isWifiConnected.
                        if ((isOnlyDownloadOnWifi && isWifiConnected) || !isOnlyDownloadOnWifi) {
                            //If we should only be downloading on WiFi and we are on WiFi or downloading on wifi is off
                            Log.d(TAG, "Syncing data. Wifi: " + isWifiConnected + ", wifi only pref: " + isOnlyDownloadOnWifi);
                            WebConfigurationManager.getInstance().getWebConfigSynchronouslyFromNetwork(mContext);
                            downloadStaleSections();
                        } else {
                            Log.d(TAG, "Not syncing data. Wifi: " + isWifiConnected + ", wifi only pref: " + isOnlyDownloadOnWifi);
                        }
                }
            }
        }
        // FINISHED is sent even when every rule declined to sync.
        sendState(SYNC_STATE_FINISHED);
    }
}
