package com.abc.abcnews.data.table;

import com.torlator.tools.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Section whose url holds a JSON object with the feature url and the sections url.
 * Child sections are built from one of these urls.
 */
public class VideoIndexSection extends Section {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 4227273459367196031L;
    private static final String TAG = VideoIndexSection.class.getSimpleName();
    public static final String URL_FEATURED = "featureURL";
    public static final String URL_SECTIONS = "sectionsURL";

    /**
     * Returns null when the JSON cannot be built. Under org.json, a null url removes its key, so
     * getUrl(key) then returns "" for that key.
     */
    public static String getUrlsAsJsonString(String featureUrl, String sectionsUrl) {
        JSONObject json = new JSONObject();
        try {
            json.put(URL_FEATURED, featureUrl);
            json.put(URL_SECTIONS, sectionsUrl);
            return json.toString();
        } catch (JSONException e) {
            Log.w(TAG, "could not create video index URLs", e);
        }
        return null;
    }

    /**
     * Builds a child section using the url stored under the given key.
     * @param urlKey the key name for the url associated with this section.
     * @return the child section
     */
    public Section getSubsection(String urlKey) {
        // The child copies ad info, analytics and title. Its ref is the parent ref with the key
        // appended, so ref "video" with URL_SECTIONS gives "videosectionsURL".
        Section subSection = new Section();
        subSection.adInfoJsonString = adInfoJsonString;
        subSection.analytics = analytics;
        subSection.title = title;
        subSection.url = getUrl(urlKey);
        subSection.ref = ref + urlKey;
        // Only the featured child inherits the alert widget flag; the key match ignores case.
        if(URL_FEATURED.equalsIgnoreCase(urlKey)) {
            subSection.setAlertWidget(isAlertWidget());
        }
        return subSection;
    }

    /**
     * The video index section has no single url; use {@link #getUrl(String)} instead.
     * @return always null
     */
    @Override
    public String getUrl() {
        // Always null, because url holds a JSON object of several urls rather than one url.
        Log.w(TAG, "VideoIndexSection does not have a singular url");
        return null;
    }

    /**
     *
     * @param key key for desired url
     * @return url associated with given key
     */
    public String getUrl(String key) {
        try {
            // optString returns "" when the key is absent. If url is not a JSON object, the
            // exception is logged and null is returned.
            return new JSONObject(url).optString(key);
        } catch (JSONException e) {
            Log.w(TAG, "could not find the video index url: " + url, e);
        }
        return null;
    }
}
