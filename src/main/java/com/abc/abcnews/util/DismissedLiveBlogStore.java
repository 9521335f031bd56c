package com.abc.abcnews.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the one dismissed live blog in the "abc_news" preferences, as JSON, so the dismissal
 * outlives the screen.
 */
public class DismissedLiveBlogStore {

    private static final String PREF_DISMISSED_LIVE_BLOG = "dismissedLiveBlogEntry";

    private final SharedPreferences mPreferences;

    public DismissedLiveBlogStore(Context context) {
        mPreferences = context.getSharedPreferences("abc_news", Context.MODE_PRIVATE);
    }

    /**
     * Replaces any entry stored before.
     */
    public void addDismissedLiveBlogEntry(DismissedLiveBlogEntry entry) {
        mPreferences.edit().putString(PREF_DISMISSED_LIVE_BLOG, AbcNewsUtil.toJson(entry)).commit();
    }

    /**
     * The stored entry when it is for this event id, else null.
     */
    public DismissedLiveBlogEntry getDismissedLiveBlogEntry(String eventId) {
        String json = mPreferences.getString(PREF_DISMISSED_LIVE_BLOG, null);
        if (json == null) {
            return null;
        }
        DismissedLiveBlogEntry entry = AbcNewsUtil.fromJson(json, DismissedLiveBlogEntry.class);
        if (entry != null && entry.eventId != null && entry.eventId.equals(eventId)) {
            return entry;
        }
        return null;
    }

    public void removeDismissedLiveBlogEntry() {
        mPreferences.edit().remove(PREF_DISMISSED_LIVE_BLOG).commit();
    }
}
