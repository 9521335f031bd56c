/*
 * Lets channels and episodes be held together and told apart by type tag.
 */
package com.abc.abcnews.data.models;

public interface PodcastDataInterface {

    enum Type {
        UNKNOWN,
        PODCAST_CHANNEL,
        PODCAST_EPISODE
    }

    Type getType();

}
