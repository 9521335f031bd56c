package com.abc.abcnews.ui.sections;

/**
 * Interface intended to communicate when the playlist has advanced to the next media item.
 */
public interface LocalVideoPlaylistShiftedCallback {
    /**
     * Gets called when the playlist is shifted, to add the current rendition to the list.
     */
    void addCurrentRenditionToList();

    /**
     * Gets called when the playlist is shifted.
     */
    void playlistShifted();
}
