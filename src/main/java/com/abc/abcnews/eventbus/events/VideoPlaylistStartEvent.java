/*
 * Common read-only view of the two playlist start events, so subscribers can handle either alike;
 * the news-item variant answers getPlaylistUrl with an empty string, and the rendition variant
 * answers getNewsItem with null.
 */
package com.abc.abcnews.eventbus.events;

import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.objects.MinimizedVideoRenditionHolder;

public interface VideoPlaylistStartEvent {
    long getGuid();
    VideoRendition getInitialRendition();
    NewsItem getNewsItem();
    int getPlaylistType();
    String getPlaylistUrl();
    Section getSection();
    String getTitle();
    int getVideoPosition();
    MinimizedVideoRenditionHolder getVideoRenditions();
    boolean isMuted();
    boolean shouldMaximize();
}
