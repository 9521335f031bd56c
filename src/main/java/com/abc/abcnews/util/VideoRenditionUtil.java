package com.abc.abcnews.util;

import android.content.Context;

import com.abc.abcnews.data.table.NewsItem;

/**
 * Helpers for video renditions: the news item guid a rendition belongs to, and that item's saved
 * and follow state.
 */
public class VideoRenditionUtil {

    /**
     * The guid in a rendition's ad asset id, which ends with "-" and the guid ("-42" and
     * "clip-42" give 42, so does "42"); 0 when there is none.
     */
    public static long parseGuid(String adAsset) {
        if (adAsset == null) {
            return 0;
        }
        String guid = adAsset.substring(adAsset.lastIndexOf('-') + 1).trim();
        try {
            return Long.parseLong(guid);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** True when the news item of the video is among the saved articles. */
    public static boolean isSaved(Context context, long guid) {
        return NewsItemUtil.isSaved(context, guid);
    }

    /**
     * The custom attribute (the topic a user can follow) of the stored news item of the video;
     * null when the item is not stored or has none.
     */
    public static String getCustomAttributeForGuid(Context context, long guid) {
        NewsItem newsItem = NewsItemUtil.getNewsItem(guid);
        return newsItem == null ? null : newsItem.getCustomAttribute();
    }
}
