/*
 * Describes one entry of the "shows" array in the main config and implements
 * SectionsShowsModelInterface alongside sections. Show-only values include slug, type, background
 * image, event threshold, full-episode key and an external flag. The interface methods that
 * sections answer from their own keys, namely feature URL, sections URL and alert widget, return
 * fixed null or false here. The static saveToDatabase writes a Section object into the same
 * Section content provider used for sections, with an identical ref-keyed upsert.
 */
package com.abc.abcnews.data.gsonModels.MainConfig;

import android.content.ContentValues;
import android.content.Context;

import com.abc.abcnews.data.table.Section;
import com.google.gson.annotations.SerializedName;

public class ShowMainConfigModel implements SectionsShowsModelInterface {

    /**
     * Initialized to the empty string, as shortTitle is, so a missing key yields "" rather than
     * null.
     */
    @SerializedName("title")
    private String title = "";

    @SerializedName("url")
    private String url;

    @SerializedName("short-title")
    private String shortTitle = "";

    @SerializedName("slug")
    private String slug;

    @SerializedName("thumbnailUrl")
    private String thumbnailUrl;

    @SerializedName("thumbnailUrl2x")
    private String thumbnailUrl2x;

    @SerializedName("thumbnailUrlHdpi")
    private String thumbnailUrlHdpi;

    @SerializedName("show-title-on-story")
    private String showTitleOnStory;

    @SerializedName("type")
    private String type;

    @SerializedName("external")
    private boolean external;

    @SerializedName("ref")
    private String ref;

    @SerializedName("bg-image")
    private String bgImage;

    @SerializedName("templateType")
    private int templateType;

    @SerializedName("ad-csid")
    private String adCsid;

    @SerializedName("ad-kv-pageType")
    private String adKvPageType;

    @SerializedName("ad-kv-show")
    private String adKvShow;

    @SerializedName("britevexKey")
    private String britevexKey;

    @SerializedName("eventThreshold")
    private long eventThreshold;

    @SerializedName("fullEpisodeKey")
    private String fullEpisodeKey;

    /**
     * Same upsert as the sections model: the "abcn_analytics" key is removed and rows with a
     * matching ref are updated. A new row is inserted only when none matched, and
     * Section.CONTENT_URI observers are notified afterwards.
     */
    public static void saveToDatabase(final Context context, final Section section) {
        final ContentValues sectionCV = section.getContentValues();
        sectionCV.remove("abcn_analytics");
        String where = "ref = ?";
        String[] whereArgs = {section.getRef()};

        int rowsUpdated = context.getContentResolver().update(Section.CONTENT_URI, sectionCV, where, whereArgs);
        //Doesn't exist - insert new value.
        if (rowsUpdated == 0) {
            context.getContentResolver().insert(Section.CONTENT_URI, sectionCV);
        }

        context.getContentResolver().notifyChange(Section.CONTENT_URI, null);
    }

    public String getAdCsid() {
        return adCsid;
    }

    public String getAdKvPageType() {
        return adKvPageType;
    }

    public String getAdKvShow() {
        return adKvShow;
    }

    public String getBgImage() {
        return bgImage;
    }

    public long getEventThreshold() {
        return eventThreshold;
    }

    /**
     * Shows carry no feature or sections URL keys, so these interface methods return null, and
     * callers handling both kinds must allow for that.
     */
    @Override
    public String getFeatureURL() {
        return null;
    }

    /**
     * Always false: the signup widget applies only to sections, which read it from their own JSON
     * key.
     */
    public boolean isAlertWidget() {
        return false;
    }

    public String getFullEpisodeKey() {
        return fullEpisodeKey;
    }

    public String getRef() {
        return ref;
    }

    @Override
    public String getSectionsURL() {
        return null;
    }

    public String getBritevexKey() {
        return britevexKey;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getShowTitleOnStory() {
        return showTitleOnStory;
    }

    public String getSlug() {
        return slug;
    }

    public int getTemplateType() {
        return templateType;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getThumbnailUrl2x() {
        return thumbnailUrl2x;
    }

    public String getThumbnailUrlHdpi() {
        return thumbnailUrlHdpi;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Gives the boolean as an int, 1 for true and 0 for false, so an absent "external" key yields
     * 0.
     */
    public int isExternal() {
        return external ? 1 : 0;
    }

}
