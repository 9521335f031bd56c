/*
 * Gson binds one event entry of the main config onto these fields, and each getter returns its
 * field unchanged. Every value is a string, including the threshold, so any numeric meaning is
 * left to callers.
 */
package com.abc.abcnews.data.gsonModels.MainConfig.MainConfigEvents;

import com.google.gson.annotations.SerializedName;

/**
 * <p/>
 * Events Model In AbcNews.json
 */

public class MainConfigEventsModel
{

    @SerializedName("id")
    private String id;

    public String getId()
    {
        return this.id;
    }


    @SerializedName("event")
    private String event;

    public String getEvent()
    {
        return this.event;
    }


    @SerializedName("eventThreshold")
    private String eventThreshold;

    public String getEventThreshold()
    {
        return this.eventThreshold;
    }


    @SerializedName("contentSection")
    private String contentSection;

    public String getContentSection()
    {
        return this.contentSection;
    }


    @SerializedName("contentType")
    private String contentType;

    public String getContentType()
    {
        return this.contentType;
    }


    /**
     * The object is created up front, so the getter returns an empty holder rather than null when
     * the JSON has no collectionPlatforms key.
     */
    @SerializedName("collectionPlatforms")
    private EventsCollectionPlatforms collectionPlatforms = new EventsCollectionPlatforms();

    public EventsCollectionPlatforms getCollectionPlatforms()
    {
        return this.collectionPlatforms;

    }

    @SerializedName("videoPlayerLocation")
    private String videoPlayerLocation;

    public String getVideoPlayerLocation()
    {
        return this.videoPlayerLocation;
    }

}
