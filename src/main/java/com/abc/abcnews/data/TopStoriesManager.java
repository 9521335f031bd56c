/*
 * Queries the content provider for active Top Stories items whose URL matches the config's URL for
 * the current daypart. It returns null when no main config is loaded.
 */
package com.abc.abcnews.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.abc.abcnews.data.table.CurrentNewsItem;
import com.abc.abcnews.data.table.Section;

public class TopStoriesManager {

    public static Cursor getTopStoriesCursor(@NonNull Context context) {
        MainConfig mainConfig = WebConfigurationManager.getInstance().getMainConfig();
        if (mainConfig != null) {
            Section topStoriesSection = mainConfig.getTopStoriesSection();
            String topStoriesSectionRef = "";
            if (topStoriesSection != null) {
                topStoriesSectionRef = topStoriesSection.getRef();
            }
            // The URI path ends with the Top Stories section's ref, or with nothing when no such
            // section exists.
            Uri topStoriesUri = Uri.parse(CurrentNewsItem.CONTENT_URI.toString() + "/" + topStoriesSectionRef);
            String topStoriesUrl = mainConfig.getTopStoriesUrlForKey(mainConfig.getUrlKeyForCurrentTimeAndDay());
            // A missing daypart key or URL becomes an empty string, so the selection argument is
            // never null.
            if (topStoriesUrl == null) {
                topStoriesUrl = "";
            }
            return context.getContentResolver().query(topStoriesUri,
                    null,
                    "active = 1 AND url = ? AND sectionRef = ?",
                    new String[]{topStoriesUrl, MainConfig.TOP_STORIES_REF},
                    null);
        }

        return null;
    }
}
