/*
 * Playlist start event built around a NewsItem, exposed through the VideoPlaylistStartEvent
 * interface alongside the rendition-based variant. The constructor fills every field and the
 * getters return them unchanged, except getPlaylistUrl, which has no backing field.
 */
package com.abc.abcnews.eventbus.events;

import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.objects.MinimizedVideoRenditionHolder;

public class VideoPlaylistStartWithNewsItemEvent extends BaseEvent implements VideoPlaylistStartEvent  {
    /**
     * Fields carry no access modifier, so other classes in this package can read or reassign them
     * directly, bypassing the getters.
     */
    long guid;

    VideoRendition initialRendition;

    int playlistType;

    Section section;

    int videoPosition;

    MinimizedVideoRenditionHolder videoRenditions;

    boolean isMuted;

    String title;

    boolean shouldMaximize;

    NewsItem newsItem;

    /**
     * Note the order: playlistType precedes guid here, the reverse of
     * VideoPlaylistStartWithRenditionEvent, and newsItem comes last where that class takes
     * playlistUrl.
     */
    public VideoPlaylistStartWithNewsItemEvent(VideoRendition initialRendition, int playlistType, long guid, Section section, int videoPosition, MinimizedVideoRenditionHolder videoRenditions, boolean isMuted, String title, boolean shouldMaximize, NewsItem newsItem) {
        this.initialRendition = initialRendition;
        this.playlistType = playlistType;
        this.guid = guid;
        this.section = section;
        this.videoPosition = videoPosition;
        this.videoRenditions = videoRenditions;
        this.isMuted = isMuted;
        this.title = title;
        this.shouldMaximize = shouldMaximize;
        this.newsItem = newsItem;
    }

    @Override
    public long getGuid() {
        return guid;
    }

    @Override
    public VideoRendition getInitialRendition() {
        return initialRendition;
    }

    @Override
    public NewsItem getNewsItem() {
        return newsItem;
    }

    @Override
    public int getPlaylistType() {
        return playlistType;
    }

    @Override
    public String getPlaylistUrl() {
        // Always an empty string rather than null; callers that test for a URL should check
        // isEmpty(), not null.
        return "";
    }

    @Override
    public Section getSection() {
        return section;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getVideoPosition() {
        return videoPosition;
    }

    @Override
    public MinimizedVideoRenditionHolder getVideoRenditions() {
        return videoRenditions;
    }

    @Override
    public boolean isMuted() {
        return isMuted;
    }

    @Override
    public boolean shouldMaximize() {
        return shouldMaximize;
    }

}
