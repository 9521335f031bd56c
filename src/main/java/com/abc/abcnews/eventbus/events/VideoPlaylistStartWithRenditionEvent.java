/*
 * Playlist start event built around a playlist URL and an initial VideoRendition, the counterpart
 * of VideoPlaylistStartWithNewsItemEvent behind the VideoPlaylistStartEvent interface. The
 * constructor sets every field and each getter returns its field unchanged, except getNewsItem.
 */
package com.abc.abcnews.eventbus.events;

import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.objects.MinimizedVideoRenditionHolder;

public class VideoPlaylistStartWithRenditionEvent extends BaseEvent implements VideoPlaylistStartEvent {
    /**
     * Package-private fields: code in this package can read and change them directly, outside the
     * getters.
     */
    long guid;

    VideoRendition initialRendition;

    int playlistType;

    String playlistUrl;

    Section section;

    int videoPosition;

    MinimizedVideoRenditionHolder videoRenditions;

    boolean isMuted;

    String title;

    boolean shouldMaximize;

    /**
     * Here guid precedes playlistType and playlistUrl is last; the news-item variant takes
     * playlistType first and a NewsItem last, so arguments cannot be copied between the two calls
     * by position.
     */
    public VideoPlaylistStartWithRenditionEvent(VideoRendition initialRendition, long guid, int playlistType, Section section, int videoPosition, MinimizedVideoRenditionHolder videoRenditions, boolean isMuted, String title, boolean shouldMaximize, String playlistUrl) {
        this.initialRendition = initialRendition;
        this.guid = guid;
        this.playlistType = playlistType;
        this.section = section;
        this.videoPosition = videoPosition;
        this.videoRenditions = videoRenditions;
        this.isMuted = isMuted;
        this.title = title;
        this.shouldMaximize = shouldMaximize;
        this.playlistUrl = playlistUrl;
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
        // Always null, since this variant holds no NewsItem; callers reaching it through the
        // interface must null-check before using it.
        return null;
    }

    @Override
    public int getPlaylistType() {
        return playlistType;
    }

    @Override
    public String getPlaylistUrl() {
        return playlistUrl;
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
