/*
 * Lists the two podcast feed types the app knows.
 */
package com.abc.abcnews.data.models;

public enum PodcastFeedType {
    FEEDBURNER,
    ABC_NEWS
}
