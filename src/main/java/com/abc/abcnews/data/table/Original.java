/*
 * Section subtype for original shows, filled either from a show entry of the main config model or
 * from a database cursor. parseFromModel lets Section fill the shared fields, then sets the
 * background image, stores the slug as the custom attribute, and sets whether story titles are
 * shown. readFromCursor maps columns by literal names into a new Original.
 */
package com.abc.abcnews.data.table;

import android.database.Cursor;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.gsonModels.MainConfig.ShowMainConfigModel;

import java.io.Serializable;

public class Original extends Section implements AbcNewsDbHelper.DatabaseTable, Serializable {
    private static final long serialVersionUID = -4877036344443399961L;

    public static final String TABLE_NAME = "Original";

    private static final String TAG = Original.class.getSimpleName();

    static final String FALSE_STRING = "false";

    /**
     * Changes the passed section in place. The shared Section step runs first and the three
     * show-specific setters run after it, so their values win over anything the shared step set
     * for the same properties.
     */
    public static void parseFromModel(Original section, ShowMainConfigModel showMainConfigModel, String liveUrlAppend, String liveBarUrl) {
        Section.populateSectionDataFromModel(section, showMainConfigModel, liveUrlAppend, liveBarUrl);
        section.setBgImageUrl(showMainConfigModel.getBgImage());
        section.setCustomAttribute(showMainConfigModel.getSlug());
        // The comparison is case-sensitive: "False" or a null value keeps the title shown.
        section.setShowStoryTitle(!FALSE_STRING.equals(showMainConfigModel.getShowTitleOnStory()));//story title is shown unless the config says "false"
    }

    /**
     * Each column is read in its own try block, so a missing column is skipped and its field keeps
     * its default. The second argument is ignored. show_story_title is read as an int, and only 1
     * turns story titles on; any other value turns them off.
     */
    public static Original readFromCursor(final Cursor c, Original o) {
        Original original = new Original();

        try {
            original.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
        } catch (IllegalArgumentException e){

        }

        try {
            original.setRef(c.getString(c.getColumnIndexOrThrow("ref")));
        } catch (IllegalArgumentException e){

        }

        try {
            original.setAnalytics(c.getString(c.getColumnIndexOrThrow("abcn_analytics")));
        } catch (IllegalArgumentException e){

        }

        try {
            original.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        } catch (IllegalArgumentException e){

        }

        try {
            original.setShortTitle(c.getString(c.getColumnIndexOrThrow("shortTitle")));
        } catch (IllegalArgumentException e){

        }

        try {
            original.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
        } catch (IllegalArgumentException e){

        }

        try {
            original.setTemplateType(c.getInt(c.getColumnIndexOrThrow("templateType")));
        } catch (IllegalArgumentException e){

        }


        // The ad column is stored as raw JSON text in adInfoJsonString.
        try {
            original.adInfoJsonString = c.getString(c.getColumnIndexOrThrow("ad"));
        } catch (IllegalArgumentException e){

        }

        try {
            original.setThumbnail(c.getString(c.getColumnIndexOrThrow("show_thumbnail")));
        } catch (IllegalArgumentException e){

        }

        try {
            original.setShowStoryTitle(c.getInt(c.getColumnIndexOrThrow("show_story_title")) == 1);
        } catch (IllegalArgumentException e){

        }

        try {
            original.setBritevexKey(c.getString(c.getColumnIndexOrThrow("britevexKey")));
        } catch (IllegalArgumentException e){

        }

        return original;
    }
}
