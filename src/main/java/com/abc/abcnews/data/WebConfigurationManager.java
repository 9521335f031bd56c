package com.abc.abcnews.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.abc.abcnews.R;
import com.abc.abcnews.data.gsonModels.MainConfig.ConfigModel;
import com.abc.abcnews.data.gsonModels.MainConfig.MainConfigModel;
import com.abc.abcnews.data.network.OkHttpDownloadResultCallback;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.util.AbcNewsUtil;
import com.torlator.tools.Log;

import java.io.IOException;
import java.io.Reader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Singleton class to help simplify dealing with the main configuration document.
 *
 * Provides a way to retrieve config data from the network, as well as a way to get data synchronously.
 */
public class WebConfigurationManager {

    /**
     * Broadcast action sent each time a config is restored from preferences, or a downloaded
     * config parses with main config data.
     */
    public static final String ACTION_UPDATED = WebConfigurationManager.class.getCanonicalName() + ".ACTION_UPDATE";

    /**
     * 300000 ms = 5 * 60 * 1000. A config stays fresh while now minus lastDownloadTime is at most
     * this value.
     */
    public static final int WEB_CONFIG_CACHE_LIFETIME_MS = 300000; /* 5 minutes in  ms */
    /**
     * Preference keys in the PREF_ID file for the config JSON and its download time in epoch
     * millis.
     */
    private static final String WEB_CONFIG_VALUE = "WebConfig";
    private static final String WEB_CONFIG_DATE = "WebConfigDate";
    public static final String TOP_STORIES_REF = "topstories";
    public static final String TOP_ORIGINALS_REF = "showtab";
    public static final String FULL_TEXT = "&text=full";
    private static final String TAG = WebConfigurationManager.class.getSimpleName();
    private static final String PREF_ID = "abc_news";
    private static final Object mSectionSyncObject = new Object();
    private MainConfig mMainConfig;

    /**
     * Private constructor to prevent direct instantiation.
     */
    private WebConfigurationManager() {}

    /**
     * Posts to the main looper so the callback runs on the UI thread. Nothing is delivered when
     * either the callback or the context is null.
     */
    private void deliverResult(Context context, final OkHttpDownloadResultCallback callback, final boolean result) {
        if (callback != null && context != null) {
            // deliver the result on the main thread
            Handler callbackHandler = new Handler(context.getMainLooper());
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onWebConfigCallResult(result);
                }
            });
        }
    }

    /**
     * Retrieves the single instance of the ConfigurationManager.
     *
     * @return WebConfigurationManager
     */
    public static WebConfigurationManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Reads only the in-memory config and never loads from preferences. Returns "" when nothing is
     * loaded.
     */
    public static String getOutbrainPrivacyLink() {
        return WebConfigurationManager.getInstance().getMainConfigData() != null
                ? WebConfigurationManager.getInstance().getMainConfigData().getOutbrainPrivacy()
                : "";
    }

    /**
     * Returns 0 when no config is in memory.
     */
    public static int getShouldShowNumOutbrain() {
        return WebConfigurationManager.getInstance().getMainConfigData() != null
                ? WebConfigurationManager.getInstance().getMainConfigData().getOutbrainHeadlines()
                : 0;
    }

    /**
     * Production feed base plus the suffix from AbcNewsUtil.getConfig. Callers check it with
     * isValidUrl before requesting.
     */
    private String getWebConfigUrl (Context context) {
        return context.getString(R.string.base_feed_url_prod) + AbcNewsUtil.getConfig(context);
    }

    /**
     * Loads the configuration document stored in the shared preferences.
     */
    private MainConfig loadConfig(Context context) {
        // Locks because this replaces mMainConfig. The lock is reentrant, so
        // getMainConfig(Context) can call in while holding it.
        synchronized (this) {
            Log.v(TAG, "Loading Config");
            if (context == null) {
                return null;
            }
            String configString;
            SharedPreferences sharedPref = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
            configString = sharedPref.getString(WEB_CONFIG_VALUE, "");
            if (!TextUtils.isEmpty(configString)) {
                ConfigModel model = AbcNewsUtil.fromJson(configString, ConfigModel.class);
                if (model != null) {
                    mMainConfig = new MainConfig(context, model);
                    sendConfigUpdatedBroadcast(context);
                    // A missing date reads as 0. The restored config then counts as too old, and
                    // the next fetchMainConfig downloads again.
                    long millis = sharedPref.getLong(WEB_CONFIG_DATE, 0L);
                    mMainConfig.lastDownloadTime = millis;
                    return mMainConfig;
                }
                else {
                    // Removes stored JSON that fails to parse so later loads skip it. The return
                    // value is whatever config was already in memory.
                    sharedPref.edit().remove(WEB_CONFIG_VALUE).commit();
                    return mMainConfig;
                }
            }
            Log.w(TAG, "There was not a stored configuration");
            return null;
        }
    }

    /**
     * Every path delivers exactly one result. It is false for an invalid URL or a network failure.
     * Keeps only the application context, so the request does not hold the caller's context.
     */
    private void loadConfigurationFileForNetwork(final Context context, final OkHttpDownloadResultCallback webConfigDownloadResultCallback) {

        final Context applicationContext = context.getApplicationContext();
        if (AbcNewsUtil.isValidUrl(getWebConfigUrl(context))) {
            OkHttpRequestManager.enqueueRequest(getWebConfigUrl(context), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliverResult(applicationContext, webConfigDownloadResultCallback, false);
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        response.close();
                        deliverResult(applicationContext, webConfigDownloadResultCallback, false);
                        return;
                    }
                    // parseAndStoreConfig always replaces mMainConfig, even when parsing fails.
                    // The null check below therefore reflects this response alone.
                    WebConfigurationManager.getInstance().parseAndStoreConfig(applicationContext,response.body().charStream());
                    response.close();
                    boolean result;

                    if (mMainConfig.getMainConfig() == null) {
                        result = false;      //error downloading file
                        deliverResult(applicationContext, webConfigDownloadResultCallback, result);
                        return;
                    }
                    result = true;          //file was downloaded OK
                    deliverResult(applicationContext, webConfigDownloadResultCallback, result);
                }
            });
        }
        else {
            deliverResult(applicationContext, webConfigDownloadResultCallback, false);
        }
    }

    private void sendConfigUpdatedBroadcast(Context context) {
        Intent intent = new Intent(ACTION_UPDATED);
        context.sendBroadcast(intent);
    }

    /**
     * Returns false when no config is in memory.
     */
    public static boolean shouldShowOutbrain() {
        return WebConfigurationManager.getInstance().getMainConfigData() != null
                ? WebConfigurationManager.getInstance().getMainConfigData().getDisplayOutbrain()
                : false;
    }

    /**
     * Starts the process to fetch the main configuration.
     *
     * @param context - ApplicationContext
     */
    public void fetchMainConfig(Context context) {
        fetchMainConfig(context, null);
    }

    /**
     * Starts the process to fetch the main configuration.
     *
     * @param context - ApplicationContext
     * @param webConfigDownloadResultCallback - callback to return results to
     */
    public void fetchMainConfig(Context context, OkHttpDownloadResultCallback webConfigDownloadResultCallback) {
        // if we don't have anything stored, the config is more than 5 minutes old or the user preferred
        // lists are empty, enqueue a new download.
        if (!isCurrentConfigValid(context)) {
            loadConfigurationFileForNetwork(context,webConfigDownloadResultCallback);
        }
        else if (webConfigDownloadResultCallback != null) {
            // This path reloads from preferences, which replaces mMainConfig and sends
            // ACTION_UPDATED again. It calls the callback on the caller's thread, not via the main
            // looper.
            boolean successfulLoad = loadConfig(context) != null;
            webConfigDownloadResultCallback.onWebConfigCallResult(successfulLoad);
        }
    }

    /**
     * Returns the configuration. May return null if the config hasn't been set or loaded yet.
     */
    public MainConfig getMainConfig() {
        synchronized (this) {
            return mMainConfig;
        }
    }

    /**
     * Returns the configuration. May return null if the config hasn't been set or loaded yet.
     * @param context - ApplicationContext
     */
     public MainConfig getMainConfig(Context context) {
        synchronized (this) {
            // Lazy load from preferences on first access. A null result is retried on every later
            // call.
            if (mMainConfig == null) {
                mMainConfig = loadConfig(context);
            }

            return mMainConfig;
        }
    }

    /**
     * Returns the configuration. May return null if the config hasn't been set or loaded yet.
     */
    public MainConfigModel getMainConfigData() {
        synchronized (this) {
            if (mMainConfig != null) {
                return mMainConfig.getMainConfig();
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the configuration. May return null if the config hasn't been set or loaded yet.
     */
    public MainConfigModel getMainConfigData(Context context) {
        synchronized (this) {
            if (mMainConfig == null) {
                mMainConfig = loadConfig(context);
            }
            if (mMainConfig != null) {
                return mMainConfig.getMainConfig();
            } else {
                return null;
            }
        }
    }

    /**
     * Returns a config from memory or preferences without checking its age. Only when neither
     * exists does it block on a network request.
     */
    public MainConfig getWebConfigSynchronouslyFromNetwork (Context context) {
        // If a config is in memory or stored, return it.
        MainConfig mainConfig = getMainConfig(context);
        if (mainConfig != null) {
            return mainConfig;
        }
        try {
            String webConfigUrl = getWebConfigUrl(context);

            // check the config file is a valid URL
            if (!AbcNewsUtil.isValidUrl(webConfigUrl)) {
                return null;
            }

            Response response = OkHttpRequestManager.enqueueRequest(OkHttpRequestManager.makeRequest(webConfigUrl));
            // An unsuccessful HTTP status returns null and leaves the stored config untouched.
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }

            WebConfigurationManager.getInstance().parseAndStoreConfig(context, response.body().charStream());
            response.close();
            // mMainConfig was just set, so this returns a non-null MainConfig even when the body
            // failed to parse. Its main config data is then null.
            return WebConfigurationManager.getInstance().getMainConfig(context);

        } catch (IOException e) {
            Log.v(TAG, "Unable to retrieve config", e);
            return null;
        }
    }

    /***
     * Returns false when there is a config in memory that hasn't expired.
     */
    public boolean isCurrentConfigTooOld() {
        // A missing config counts as too old. Downloaded at 1,000,000 and checked at 1,300,000,
        // the difference is 300,000, so it is still fresh. At 1,300,001 it is too old.
        if (mMainConfig==null) {
            Log.v(TAG, "Config was empty when age was checked.");
        } else if (System.currentTimeMillis() - mMainConfig.lastDownloadTime <= WEB_CONFIG_CACHE_LIFETIME_MS) {
            return false;
        }
        return true;
    }

    /***
     * Returns true when there is a config in memory that hasn't expired and whose user preferred
     * section and show lists are not empty.
     *
     * @param context - Context
     */
    public boolean isCurrentConfigValid(Context context) {
        // The short-circuit matters. isCurrentConfigTooOld is true for a null config, so
        // mMainConfig is dereferenced only when it exists.
        return !isCurrentConfigTooOld() && AbcNewsUtil.isNotEmpty(mMainConfig.getUserPreferredSectionList(context)) && AbcNewsUtil.isNotEmpty(mMainConfig.getUserPreferredOriginalAndShowList(context));
    }

    /**
     * Accepts a reader of a Json Document and attempts to parse it to populate a model object,
     * which then gets stored within the configuration manager.
     * @param context - Context
     * @param reader - Reader
     */
    public void parseAndStoreConfig(Context context, Reader reader) {
        synchronized (this) {
            // The previous config is replaced even if parsing fails. Only parsed main config data
            // is broadcast, persisted and timestamped, so preferences keep the last good copy.
            mMainConfig = new MainConfig(context, reader);

            if (mMainConfig.getMainConfig() != null) {
                sendConfigUpdatedBroadcast(context);

                mMainConfig.loadFeaturedVideos();

                // Stores the successful config.
                SharedPreferences editPref = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = editPref.edit();
                editor.putString(WEB_CONFIG_VALUE, AbcNewsUtil.toJson(mMainConfig.getConfigModel()));
                // The timestamp is taken after the featured videos load. One commit writes it
                // together with the JSON.
                mMainConfig.lastDownloadTime = System.currentTimeMillis();
                editor.putLong(WEB_CONFIG_DATE, mMainConfig.lastDownloadTime).commit();
            }
        }
    }

    // needed for singleton pattern.
    private static class SingletonHolder {
        /**
         * The instance is created on the first getInstance call. Class initialization guarantees a
         * single instance across threads.
         */
        public static final WebConfigurationManager instance = new WebConfigurationManager();
    }
}
