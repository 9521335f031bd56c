/*
 * Wraps a list of video renditions in a Serializable holder; the constructor and setter store the
 * given list reference without copying it.
 */
package com.abc.abcnews.objects;

import com.abc.abcnews.ui.video.VideoItem;

import java.io.Serializable;
import java.util.List;

public class MinimizedVideoRenditionHolder
implements Serializable {
    private List<VideoItem> videoRenditions;

    public MinimizedVideoRenditionHolder(List<VideoItem> videoRenditions) {
        this.videoRenditions = videoRenditions;
    }

    public List<VideoItem> getVideoRenditions() {
        return this.videoRenditions;
    }

    public void setVideoRenditions(List<VideoItem> videoRenditions) {
        this.videoRenditions = videoRenditions;
    }
}
