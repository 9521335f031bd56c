/*
 * Migrates stories saved in an older file format into the current news item store. On each intent,
 * every serialized category file in the app files directory is read to find the article id inside
 * its guid; those ids are fetched from the news API, parsed and saved, and the matching category
 * and story files are then deleted. A file whose id cannot be read is deleted without fetching. A
 * shared preference marks migration complete only after a run finds no category files, and once it
 * is set deleteLegacyFiles does nothing. Receivers in the process are then told to refresh the
 * alert center.
 */
package com.abc.abcnews.legacy;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.abc.abcnews.R;
import com.abc.abcnews.data.MainConfig;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.gsonModels.NewsItemModel;
import com.abc.abcnews.data.loader.AbcLoaderHelper;
import com.abc.abcnews.data.network.OkHttpDownloadResultCallback;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.objects.CategoryItem;
import com.abc.abcnews.ui.BaseActivity;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.NewsItemUtil;
import com.torlator.tools.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * Work runs on the IntentService worker thread, so the blocking network and file calls here stay
 * off the main thread.
 */
public class LegacyService extends IntentService implements OkHttpDownloadResultCallback {
    private static final String TAG = LegacyService.class.getCanonicalName();

    public LegacyService() {
        super("LegacyService");
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process see it.
     */
    private void broadcastAlertCenterUpdate(Context context){
        Intent intent = new Intent(BaseActivity.ACTION_ALERT_CENTER_UPDATE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Does nothing once migration is flagged complete. The first category file whose guid contains
     * the item's guid as a substring is deleted, together with its story file, and then the scan
     * stops. Example: longGuid 4567 matches "story?id=4567&section=us".
     */
    private static void deleteLegacyFiles(Context context, NewsItem newsItem) {
        SharedPreferences sp = context.getSharedPreferences("abc_news",
                                                            Context.MODE_PRIVATE);
        boolean isLegacyConversionComplete = sp.getBoolean("prefLegacyMigrationComplete", false);
        if (!isLegacyConversionComplete) {
            // Each file is handled in its own try, so a file that fails to open or deserialize is
            // logged and the scan continues.
            for (String filename : context.getFilesDir().list()) {

                try {
                    if (filename.startsWith("saved_category")) {
                        File file = new File(context.getFilesDir(), filename);
                        FileInputStream fis = new FileInputStream(file);
                        ObjectInputStream is = null;
                        try {
                        is = new ObjectInputStream(fis);

                        CategoryItem categoryItem = (CategoryItem)is.readObject();

                        if (categoryItem != null && !TextUtils.isEmpty(categoryItem.guid)) {
                            String guidStr = categoryItem.guid;
                            int guidIndex = guidStr.indexOf(String.valueOf(newsItem.longGuid));
                            if (guidIndex != -1) {
                                Log.v(TAG, "Legacy migration: deleting file: " + categoryItem.guid+" - "+categoryItem.link);
                                file.delete();
                                // The story file name is built from the category link in the same
                                // way as in convertLegacySavedStories.
                                file = new File(context.getFilesDir(), "saved_story"
                                        + URLEncoder.encode(categoryItem.link) + ".bin");
                                if(file.exists()) {
                                    file.delete();
                                }
                                break;
                            }
                        }
                        } finally {
                            // Streams are closed even when reading or deleting throws.
                            if (is != null) {
                                is.close();
                            }
                            fis.close();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Legacy migration: exception deleting file.", e);
                }
            }
        }
    }

    /**
     * Lets the loader helper fill a list from the model and returns its first item, or null if the
     * list stays empty.
     */
    private NewsItem getNewsItem(final NewsItemModel newsItemModel) {

        ArrayList<NewsItem> newsItemList = new ArrayList<>();
        AbcLoaderHelper.parseAndSaveNewsItems(this, newsItemModel, newsItemList, null, null, null);

        NewsItem newsItem = null;
        if (!newsItemList.isEmpty()) {
            newsItem = newsItemList.get(0);
        }
        return newsItem;
    }

    /**
     * Nothing is saved or deleted for a null item, and legacy files are deleted only after the
     * save call returns.
     */
    private void processNewsItem(NewsItem newsItem) {
        if (newsItem != null) {
            NewsItemUtil.saveNewsItem(this, newsItem);
            deleteLegacyFiles(this, newsItem);
        }
    }

    /**
     * Collects ids from all category files in one pass, then downloads them as a batch. A file
     * whose guid has no usable id is deleted along with its story file, and that ends the scan for
     * this run, so later files wait for the next intent.
     */
    public void convertLegacySavedStories() {

        // Set once any legacy category file is found; migration is only marked complete when none remain.
        boolean needToRunAgain = false;

        ArrayList<Long> newsItemGuids = new ArrayList<>();

        for (String filename : getFilesDir().list()) {
            try {


                long guid = -1l;

                if (filename.startsWith("saved_category")) {
                    needToRunAgain = true;
                    File file = new File(this.getFilesDir(), filename);
                    FileInputStream fis = new FileInputStream(file);
                    ObjectInputStream is = null;
                    try {
                    is = new ObjectInputStream(fis);

                    CategoryItem categoryItem = (CategoryItem) is.readObject();
                    Log.v(TAG, "Legacy: category guid "+categoryItem.guid);
                    // Stays true unless a positive id is found, which covers a null item, an empty
                    // guid, no "id=" part, a non-numeric value, or a value of 0 or less.
                    boolean shouldDelete = true;

                    if (categoryItem != null && !TextUtils.isEmpty(categoryItem.guid)) {
                        String guidStr = categoryItem.guid;
                        // Extracts the value of the "id=" parameter, up to the next "&" or the
                        // end. Example: "story?id=4567&section=us" gives "4567", which parses to
                        // 4567.
                        int idIndex = guidStr.indexOf("id=");

                        if (idIndex != -1) {
                            int endIndex = guidStr.indexOf("&", idIndex);
                            if (endIndex == -1) {
                                endIndex = guidStr.length();
                            }

                            guidStr = guidStr.substring(idIndex + 3, endIndex);

                            Log.v(TAG, "Legacy: guidStr "+guidStr);
                            try {
                                guid = Long.parseLong(guidStr);
                                if (guid > 0) {
                                    shouldDelete = false;
                                    newsItemGuids.add(guid);
                                }
                            } catch (NumberFormatException ex) {
                                Log.e(TAG, "Legacy: could not determine NewsItem guid" + categoryItem.guid);
                            }
                        }
                    }
                    if(shouldDelete) {

                        Log.v(TAG,
                              "Legacy migration: parse failed, deleting file: " + categoryItem.guid + " - " + categoryItem.link);
                        file.delete();
                        file = new File(this.getFilesDir(),
                                        "saved_story" + URLEncoder.encode(
                                                categoryItem.link) + ".bin");
                        if(file.exists()){
                            file.delete();
                        }
                        break;
                    }

                    } finally {
                        // Streams are closed whether the file was kept, deleted or failed to read.
                        if (is != null) {
                            is.close();
                        }
                        fis.close();
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "Legacy: Exception", e);
            }

        }
        // Downloads run after the scan; each found file is deleted only once its item has been
        // downloaded and saved.
        if (newsItemGuids != null && newsItemGuids.size() > 0) {
            downloadNewsItems(newsItemGuids);
        }
        // A run that found category files leaves the flag unset even if it migrated them all, so
        // one more intent is needed before the flag is written.
        if(!needToRunAgain){
            SharedPreferences sp = getSharedPreferences("abc_news", Context.MODE_PRIVATE);
            // commit writes the preference synchronously on the worker thread.
            sp.edit().putBoolean("prefLegacyMigrationComplete", true).commit();
            Log.v(TAG, "Legacy migration complete.");
        }
    }

    @Override
    public void onWebConfigCallResult(final boolean success) {

    }

    /**
     * Fetches the web config synchronously and, if it holds a main config, requests each id in
     * list order from the base URL plus the news item path resource. Each response is parsed from
     * JSON and saved, an IOException for one id is logged and the loop moves on, and the alert
     * center refresh is broadcast once after all ids, only when the config was available.
     */
    protected void downloadNewsItems(ArrayList<Long> newsItemGuids){
        if(newsItemGuids != null && newsItemGuids.size() > 0) {
            MainConfig mainConfig = WebConfigurationManager.getInstance().getWebConfigSynchronouslyFromNetwork(this);
            if(mainConfig != null && mainConfig.getMainConfig() != null){
                String urlNewsItem;
                for(int index = 0; index < newsItemGuids.size(); index++){
                    urlNewsItem = mainConfig.getMainConfig().getBaseUrl() +
                            getString(R.string.path_news_item, String.valueOf(newsItemGuids.get(index)));
                    try {
                        // Invalid URLs are skipped without a request.
                        if (AbcNewsUtil.isValidUrl(urlNewsItem)) {
                            // The call returns the response itself, so each request is finished
                            // before the next id is tried.
                            Response response = OkHttpRequestManager.enqueueRequest(
                                    OkHttpRequestManager.makeRequest(urlNewsItem));
                            try {
                            if(response.isSuccessful()) {
                                NewsItemModel newsItemModel = AbcNewsUtil.fromJson(
                                        response.body().charStream(),
                                        NewsItemModel.class);
                                if (newsItemModel != null) {
                                    processNewsItem(getNewsItem(newsItemModel));
                                }
                            }
                            } finally {
                                // The body is closed for unsuccessful responses too, releasing the
                                // connection.
                                response.body().close();
                            }
                        }
                    } catch (IOException e) {
                        Log.v(TAG, "Unable to retrieve config", e);
                    }
                }
                broadcastAlertCenterUpdate(this);
            }
        }
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        convertLegacySavedStories();
    }
}
