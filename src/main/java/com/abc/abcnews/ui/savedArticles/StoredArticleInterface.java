/*
 * Contract for a stored article: its identifiers, including the GUID as both a long and a string,
 * its publication and last-modified timestamps, title, display name, type, alert id, custom
 * attribute, image URL, and backing NewsItem, plus whether it has been viewed, which needs a
 * Context.
 */
package com.abc.abcnews.ui.savedArticles;

import android.content.Context;

import com.abc.abcnews.data.table.NewsItem;

public interface StoredArticleInterface {

    String getAlertId();

    String getCustomAttribute();

    String getDisplayName();

    long getGuidLong();

    String getGuidString();

    long getLastModTimestamp();

    NewsItem getNewsItem();

    long getPubTimestamp();

    String getStoredArticleImageUrl();

    String getTitle();

    String getType();

    boolean isViewed(Context context);
}
