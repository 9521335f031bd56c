package com.abc.abcnews.util;

/**
 * The live blog the user dismissed: its event id and the dismissal time in epoch milliseconds,
 * kept as a string.
 */
public class DismissedLiveBlogEntry {
    public String eventId;
    public String timestamp;

    public DismissedLiveBlogEntry() {
    }
}
