package com.brivero.sdk.playable;

/**
 * Something the radio can keep on the device for offline play.
 */
public interface CachedObject {

    String getId();

    /**
     * When it last changed, as the server's HTTP date.
     */
    String getLastModifiedTime();

    void setLastModifiedTime(String time);
}
