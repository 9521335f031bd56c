/*
 * Describes one entry of the "sections" array in the main config. It implements
 * SectionsShowsModelInterface so sections and shows can be handled through one type. Besides the
 * common fields it carries variant URLs for morning, afternoon, evening, Saturday and Sunday, and
 * extra ad-csid values for three editions, all returned unchanged. The static saveToDatabase takes
 * a Section table object, not this model, and upserts it into the Section content provider keyed
 * by ref. ShowMainConfigModel repeats that method line for line.
 */
package com.abc.abcnews.data.gsonModels.MainConfig;

import android.content.ContentValues;
import android.content.Context;

import com.abc.abcnews.data.table.Section;
import com.google.gson.annotations.SerializedName;

public class SectionsMainConfigModel implements SectionsShowsModelInterface {

    @SerializedName("sectionsURL")
    private String sectionsURL;

    @SerializedName("ref")
    private String ref;

    /**
     * Initialized to the empty string, as shortTitle is, so a section without a title gives ""
     * rather than null to code that uses it as text.
     */
    @SerializedName("title")
    private String title = "";

    @SerializedName("short-title")
    private String shortTitle = "";

    @SerializedName("url")
    private String url;

    @SerializedName("thumbnailUrl")
    private String thumbnailUrl;

    @SerializedName("thumbnailUrl2x")
    private String thumbnailUrl2x;

    @SerializedName("thumbnailUrlHdpi")
    private String thumbnailUrlHdpi;

    @SerializedName("featureURL")
    private String featureURL;

    @SerializedName("templateType")
    private int templateType;

    @SerializedName("ad-csid")
    private String adCsid;

    @SerializedName("ad-csid-eveningEdition")
    private String adCsidEveningEdition;

    @SerializedName("ad-csid-saturdayMorningEdition")
    private String adCsidSaturdayMorningEdition;

    @SerializedName("ad-csid-sundayMorningEdition")
    private String adCsidSundayMorningEdition;

    @SerializedName("ad-kv-pageType")
    private String adKvPageType;

    /**
     * Read from the "displayAlertSignupWidget" key and exposed as isAlertWidget(). It is false
     * when the key is absent.
     */
    @SerializedName("displayAlertSignupWidget")
    private boolean isSignupWidget;

    @SerializedName("morningUrl")
    private String morningUrl;

    @SerializedName("afternoonUrl")
    private String afternoonUrl;

    @SerializedName("eveningUrl")
    private String eveningUrl;

    @SerializedName("saturdayUrl")
    private String saturdayUrl;

    @SerializedName("sundayUrl")
    private String sundayUrl;

    @SerializedName("britevexKey")
    private String britevexKey;

    /**
     * Writes the Section's content values by updating rows whose ref column equals
     * section.getRef(). It inserts only when no row matched, then notifies observers of
     * Section.CONTENT_URI in either case.
     */
    public static void saveToDatabase(final Context context, final Section section) {
        final ContentValues sectionCV = section.getContentValues();
        // Dropping this key before the write means an update leaves that column's stored value in
        // place, and an insert does not supply it.
        sectionCV.remove("abcn_analytics");
        String where = "ref = ?";
        String[] whereArgs = {section.getRef()};

        // If several rows share the ref, all are updated. An insert happens only when the count is
        // exactly 0.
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

    public String getAdCsidEveningEdition() {
        return adCsidEveningEdition;
    }

    public String getAdCsidSaturdayMorningEdition() {
        return adCsidSaturdayMorningEdition;
    }

    public String getAdCsidSundayMorningEdition() {
        return adCsidSundayMorningEdition;
    }

    public String getAdKvPageType() {
        return adKvPageType;
    }

    /**
     * Sections have no "ad-kv-show" key, so this interface method always returns null here.
     */
    @Override
    public String getAdKvShow() {
        return null;
    }

    public String getAfternoonUrl() {
        return afternoonUrl;
    }

    public String getEveningUrl() {
        return eveningUrl;
    }

    public String getFeatureURL() {
        return featureURL;
    }

    public boolean isAlertWidget() {
        return isSignupWidget;
    }

    public String getMorningUrl() {
        return morningUrl;
    }

    public String getRef() {
        return ref;
    }

    public String getSaturdayUrl() {
        return saturdayUrl;
    }

    public String getSectionsURL() {
        return sectionsURL;
    }

    public String getBritevexKey() {
        return britevexKey;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getSundayUrl() {
        return sundayUrl;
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

    public String getUrl() {
        return url;
    }

}
