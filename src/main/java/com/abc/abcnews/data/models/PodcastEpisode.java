/*
 * Holds one podcast episode: its guid, title, date, description, audio URL and the ref of its
 * channel. Unlike PodcastChannel, every field has a setter, so an episode can be filled in or
 * changed after it is built. getType always reports PODCAST_EPISODE, the tag that separates
 * episodes from channels when both are held as PodcastDataInterface.
 */
package com.abc.abcnews.data.models;

import java.util.Date;

public class PodcastEpisode implements PodcastDataInterface {
    /**
     * Public key strings for other classes to use; nothing in this class reads them.
     */
    public static final String EXTRA_KEY_AUDIO_FILE_URL = "audio_file";
    public static final String EXTRA_KEY_CHANNEL_NAME = "channel_name";
    public static final String EXTRA_KEY_CHANNEL_REF = "channel_ref";
    public static final String EXTRA_KEY_EPISODE_NAME = "episode_name";
    public static final String EXTRA_KEY_THUMBNAIL_URL = "thumbnail_url";

    private String mAudioFileUrl;
    private String mChannelRef;
    private Date mDate;
    private String mDescription;
    private String mGuid;
    private String mTitle;

    /**
     * The parameters take the channel ref before the audio URL, an order that differs from the
     * order of the assignments below, so callers must match the signature.
     */
    public PodcastEpisode(String episodeGuid, String title, Date date, String description, String channelRef, String audioFileUrl) {
        mGuid = episodeGuid;
        mTitle = title;
        mDate = date;
        mDescription = description;
        mAudioFileUrl = audioFileUrl;
        mChannelRef = channelRef;
    }

    public String getAudioFileUrl() {
        return mAudioFileUrl;
    }

    public String getChannelRef() {
        return mChannelRef;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it changes this episode's
     * date.
     */
    public Date getDate() {
        return mDate;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getGuid() {
        return mGuid;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public PodcastDataInterface.Type getType() {
        return Type.PODCAST_EPISODE;
    }

    public void setAudioFileUrl(String audioFileUrl) {
        mAudioFileUrl = audioFileUrl;
    }

    public void setChannelRef(String channelRef) {
        mChannelRef = channelRef;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
