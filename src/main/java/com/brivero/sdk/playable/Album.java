/*
 * Adds review text and a track list to a playable. fillWith copies each instance field of another
 * album over this one through Playable.fill.
 */
package com.brivero.sdk.playable;

import java.util.ArrayList;
import java.util.List;

/**
 * An album of tracks.
 */
public class Album extends Playable {
    private String reviewText;
    private final List<Track> tracks = new ArrayList<Track>();

    public String getReviewText() {
        return reviewText;
    }

    public void setReviewText(String reviewText) {
        this.reviewText = reviewText;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public void fillWith(Album other) {
        fill(other);
    }
}
