/*
 * Turns one search-result JSON object into a Serializable value with a numeric guid, publish time,
 * title, description, link, capitalized category and a coarse ResultType. parseFromJson does all
 * the work in one pass. A missing or malformed guid or date leaves 0, missing text fields become
 * empty strings, and a missing category stays null. It throws JSONException only when a guid
 * array's first element is not an object.
 */
package com.abc.abcnews.data.table;

import android.text.TextUtils;

import com.torlator.tools.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult implements Serializable {
  private static final String TAG = SearchResult.class.getCanonicalName();

  private static final long serialVersionUID = -7561353533371098304L;

  // JSON keys
  public static final String JSON_GUID_KEY = "guid";
  public static final String JSON_TEXT_KEY = "text";
  public static final String JSON_CATEGORY_KEY = "category";
  public static final String JSON_PUB_DATE_KEY = "pubDate";
  public static final String JSON_TITLE_KEY = "title";
  public static final String JSON_DESCRIPTION_KEY = "description";
  public static final String JSON_LINK_KEY = "link";
  public static final String JSON_TYPE_KEY = "dcType";
  public static final String JSON_RIGHTS_KEY = "dcRights";

  // Story types
  public static final String TYPE_STORY = "Story";
  public static final String TYPE_TEXT = "Text";
  public static final String TYPE_WIRE = "WireStory";
  public static final String TYPE_BLOG = "BlogEntry";

  // Type grouping for content independent of data model implementations
  public static enum ResultType {
    /**
     * This coarse grouping is used for type; parseFromJson sorts dcType strings into it by
     * substring match.
     */
    STORY, VIDEO, IMAGE, UNKNOWN
  }

  public static final String TYPE_COLLECTION = "Collection";
  public static final String TYPE_SLIDESHOW = "Slideshow";

  public static final String TYPE_MOVING_IMAGE = "MovingImage";
  public static final String TYPE_VIDEO = "Video";

  public long guid;
  public String category;
  public String title;
  public String description;
  public long pubDate;
  public String link;
  public ResultType type;
  public String rights;

  public SearchResult() {

  }

  public static SearchResult parseFromJson(JSONObject json) throws JSONException {
    SearchResult searchResult = new SearchResult();
    // guid may be a single object or an array of objects. In both cases its text value is used,
    // and only the first array element counts.
    JSONObject guidObject = json.optJSONObject(JSON_GUID_KEY);
    String longGuidString = null;
    if (guidObject != null) {
      Log.v(TAG, "GUID: " + guidObject);
      longGuidString = guidObject.optString(JSON_TEXT_KEY);
    } else {
      JSONArray guidArray = json.optJSONArray(JSON_GUID_KEY);
      if (guidArray != null && guidArray.length() > 0) {
        JSONObject firstGuidObject = guidArray.getJSONObject(0);
        if (firstGuidObject != null) {
          longGuidString = firstGuidObject.optString(JSON_TEXT_KEY);
        }
      }
    }

    // Keeps what follows the first hyphen and parses it as a long. For example, x-123 gives 123,
    // while x-12-3 leaves 12-3, which fails to parse and leaves guid at 0; a value with no hyphen
    // also leaves 0.
    if (!TextUtils.isEmpty(longGuidString) && longGuidString.indexOf("-") != -1) {
      longGuidString = longGuidString.substring(longGuidString.indexOf("-") + 1);

      try {
        searchResult.guid = Long.parseLong(longGuidString);
      } catch (NumberFormatException e) {
        Log.v(TAG, "Could not parse longGuid", e);
      }
    }

    String pubDate = json.optString(JSON_PUB_DATE_KEY);
    // Expects a day name, comma, day, month name, four-digit year, 24-hour time and a numeric zone
    // such as -0500. A missing key yields an empty string, which fails to parse, so pubDate stays
    // 0 and the stack trace is printed.
    SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
    try {
      Date date = formatter.parse(pubDate);
      searchResult.pubDate = date.getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }

    searchResult.title = json.optString(JSON_TITLE_KEY);
    searchResult.description = json.optString(JSON_DESCRIPTION_KEY);
    searchResult.link = json.optString(JSON_LINK_KEY);

    JSONObject categoryObject = json.optJSONObject(JSON_CATEGORY_KEY);
    if (categoryObject != null) {
      String categoryName = categoryObject.optString(JSON_TEXT_KEY);

      if (!TextUtils.isEmpty(categoryName)) {
        // Upper-cases only the first letter, so politics becomes Politics and the rest keeps its
        // case.
        categoryName = categoryName.substring(0, 1).toUpperCase(Locale.US)
            + categoryName.substring(1);
        searchResult.category = categoryName;
      }
    }

    // The checks run in order and match substrings, so a type containing both Story and Video,
    // such as VideoStory, is classed as STORY. Slideshow gives IMAGE, MovingImage gives VIDEO, and
    // an empty or unmatched value gives UNKNOWN.
    String type = json.optString(JSON_TYPE_KEY);
    if (TextUtils.isEmpty(type)) {
      searchResult.type = ResultType.UNKNOWN;
    } else if (type.indexOf(TYPE_STORY) != -1 || type.indexOf(TYPE_TEXT) != -1
        || type.indexOf(TYPE_WIRE) != -1 || type.indexOf(TYPE_BLOG) != -1) {
      searchResult.type = ResultType.STORY;
    } else if (type.indexOf(TYPE_COLLECTION) != -1 || type.indexOf(TYPE_SLIDESHOW) != -1) {
      searchResult.type = ResultType.IMAGE;
    } else if (type.indexOf(TYPE_MOVING_IMAGE) != -1 || type.indexOf(TYPE_VIDEO) != -1) {
      searchResult.type = ResultType.VIDEO;
    } else {
      searchResult.type = ResultType.UNKNOWN;
    }

    return searchResult;
  }
}
