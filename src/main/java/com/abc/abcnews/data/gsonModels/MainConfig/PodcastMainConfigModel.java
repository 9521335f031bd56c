/*
 * Describes one entry of the "podcasts" array in the main config, with getters that return the
 * parsed values unchanged. The static saveToDatabase upserts an entry into the Podcast content
 * provider, keyed by its ref. It converts the model through Podcast.getContentValuesFromModel
 * before writing.
 */
package com.abc.abcnews.data.gsonModels.MainConfig;

import android.content.ContentValues;
import android.content.Context;

import com.abc.abcnews.data.table.Podcast;
import com.google.gson.annotations.SerializedName;

public class PodcastMainConfigModel {

    @SerializedName("ad-csid")
    private String adCsid;

    @SerializedName("ad-kv-pageType")
    private String adKvPageType;

    @SerializedName("eventThreshold")
    private long eventThreshold;

    @SerializedName("ref")
    private String ref;

    @SerializedName("short-title")
    private String shortTitle;

    @SerializedName("thumbnailUrl")
    private String thumbnailUrl;

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    /**
     * Upsert keyed on ref: the first save of a ref finds 0 rows to update and inserts. Later saves
     * of the same ref update the existing row or rows in place.
     */
    public static void saveToDatabase(final Context context, final PodcastMainConfigModel podcastMainConfigModel) {
        final ContentValues podcastCV = Podcast.getContentValuesFromModel(podcastMainConfigModel);
        String where = "ref = ?";
        String[] whereArgs = {podcastMainConfigModel.getRef()};

        // An update that matches several rows with the same ref changes all of them. Only a result
        // of exactly 0 leads to an insert.
        int rowsUpdated = context.getContentResolver().update(Podcast.CONTENT_URI, podcastCV, where, whereArgs);
        //Doesn't exist - insert new value.
        if (rowsUpdated == 0) {
            context.getContentResolver().insert(Podcast.CONTENT_URI, podcastCV);
        }

        // Observers of Podcast.CONTENT_URI are notified after either path, so views backed by that
        // URI reload whether the row was updated or inserted.
        context.getContentResolver().notifyChange(Podcast.CONTENT_URI, null);
    }

    public String getAdCsid() {
        return adCsid;
    }

    public String getAdKvPageType() {
        return adKvPageType;
    }

    public long getEventThreshold() {
        return eventThreshold;
    }

    public String getRef() {
        return ref;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

}
