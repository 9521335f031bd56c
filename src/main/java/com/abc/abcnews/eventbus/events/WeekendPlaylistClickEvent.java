/*
 * Event raised for a weekend playlist click, carrying the playlist URL to open, an ImageView to
 * use for an animation and a thumbnail URL. All three are set in the constructor and exposed only
 * through getters.
 */
package com.abc.abcnews.eventbus.events;

import android.widget.ImageView;

import java.io.Serializable;

public class WeekendPlaylistClickEvent extends BaseEvent implements Serializable {
    private String playlistUrl;

    private ImageView animationView;
    private String thumbnailUrl;

    public WeekendPlaylistClickEvent(String playlistUrl, ImageView animationView, String thumbnailUrl) {
        this.playlistUrl = playlistUrl;
        this.animationView = animationView;
        this.thumbnailUrl = thumbnailUrl;
    }

    public ImageView getAnimationView() {
        return animationView;
    }

    public String getPlaylistUrl() {
        return playlistUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
