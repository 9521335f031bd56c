package com.torlator.ui.video;

/**
 * Hears the user muting or unmuting a video view.
 */
public interface VideoViewAudioChangeListener {
    void onMute();

    void onUnmute();
}
