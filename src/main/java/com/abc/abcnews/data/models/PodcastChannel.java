/*
 * Holds one podcast channel: its reference, title, description, thumbnail URL and episode list,
 * with the type tag PODCAST_CHANNEL.
 */
package com.abc.abcnews.data.models;

import java.util.List;

public class PodcastChannel implements PodcastDataInterface {
    private String mRef;
    private String mTitle;
    private String mDescription;
    private String mThumbnailUrl;
    /**
     * The list passed to the constructor is stored as given, not copied, so later changes to that
     * list show through getEpisodes and getEpisodeCount.
     */
    private List<PodcastEpisode> mEpisodes;

    public PodcastChannel(String ref, String title, String description, String thumbnailUrl, List<PodcastEpisode> episodes) {
        mRef = ref;
        mTitle = title;
        mDescription = description;
        mThumbnailUrl = thumbnailUrl;
        mEpisodes = episodes;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Counts the stored list, so a channel built with a null episode list throws here.
     */
    public int getEpisodeCount() {
        return mEpisodes.size();
    }

    public List<PodcastEpisode> getEpisodes() {
        return mEpisodes;
    }

    public String getRef() {
        return mRef;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public PodcastDataInterface.Type getType() {
        return Type.PODCAST_CHANNEL;
    }
}
