/*
 * Bundles the state needed to show a video overlay: URL, an initial and a current guid, section,
 * playlist type, position, renditions, mute flag and title. Every field is set once in the
 * constructor and read back through getters; there are no setters.
 */
package com.abc.abcnews.eventbus.events;

import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.objects.MinimizedVideoRenditionHolder;

public class SendVideoOverlayDataEvent extends BaseEvent {
    private long initialGuid;
    private int playListType;
    private Section section;
    private int videoPosition;
    private MinimizedVideoRenditionHolder videoRenditions;
    private boolean isMuted;
    private String title;
    private String videoURL;
    private long videoGuid;

    /**
     * Arguments do not follow field order: the URL comes first and initialGuid precedes videoGuid,
     * so swapping the two long guids at a call site still compiles.
     */
    public SendVideoOverlayDataEvent(String videoURL, long initialGuid, long videoGuid, Section section, int playListType, int videoPosition, MinimizedVideoRenditionHolder videoRenditions, boolean isMuted, String title) {
        this.videoURL = videoURL;
        this.initialGuid = initialGuid;
        this.videoGuid = videoGuid;
        this.section = section;
        this.playListType = playListType;
        this.videoPosition = videoPosition;
        this.videoRenditions = videoRenditions;
        this.isMuted = isMuted;
        this.title = title;
    }

    public long getInitialGuid() {
        return initialGuid;
    }

    public int getPlayListType() {
        return playListType;
    }

    public Section getSection() {
        return section;
    }

    public String getTitle() {
        return title;
    }

    public long getVideoGuid() {
        return videoGuid;
    }

    public int getVideoPosition() {
        return videoPosition;
    }

    public MinimizedVideoRenditionHolder getVideoRenditions() {
        return videoRenditions;
    }

    public String getVideoURL() {
        return videoURL;
    }

    /**
     * Reports the mute state captured when the event was built.
     */
    public boolean isMuted() {
        return isMuted;
    }
}
