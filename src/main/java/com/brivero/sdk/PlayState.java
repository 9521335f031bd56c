package com.brivero.sdk;

/**
 * The player's now-playing state. Readers and the player lock the object itself while they read
 * or change the fields.
 */
public class PlayState {
    public PlayStatus playState = PlayStatus.IDLE;
    public PlayMode playMode = PlayMode.NONE;

    public String title;
    public String artist;
    public String album;
    public String nowPlayingTitle;

    public String titleNext;
    public String artistNext;
    public String albumNext;
    public String upNext;

    public int albumIdPrev;
    public int trackId;
    public int perfId;
    /**
     * The listener's rating of the current track: 100 favourite, -100 banned, 0 none.
     */
    public int rating;
    /**
     * Skips left on the current station.
     */
    public int skips;
    public boolean canSkip;

    /**
     * Forgets the current and next track. The caller holds the lock.
     */
    public void clearTracks() {
        title = null;
        artist = null;
        album = null;
        nowPlayingTitle = null;
        titleNext = null;
        artistNext = null;
        albumNext = null;
        upNext = null;
        trackId = 0;
        perfId = 0;
        rating = 0;
        skips = 0;
        canSkip = false;
    }
}
