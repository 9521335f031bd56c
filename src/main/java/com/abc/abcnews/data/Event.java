/*
 * Flattens one events entry of the main config into plain public fields, copying each value from
 * the parsed model, including the nested collection-platform names. EventsConfig builds these and
 * indexes them by id.
 */
package com.abc.abcnews.data;

import com.abc.abcnews.data.gsonModels.MainConfig.MainConfigEvents.EventsCollectionPlatforms;
import com.abc.abcnews.data.gsonModels.MainConfig.MainConfigEvents.MainConfigEventsModel;

public class Event {
    /**
     * Holds the two names read from the model's collection platforms object.
     */
    public static class CollectionPlatform {
        public String gnowEventName;
        public String pushTagName;

        public CollectionPlatform(EventsCollectionPlatforms collectionPlatformsObj) {
            gnowEventName = collectionPlatformsObj.getGnowEventName();
            pushTagName = collectionPlatformsObj.getPushTagName();
        }
    }

    public String id;
    public String contentType;
    public String contentSection;
    public String videoPlayerLocation;
    public String event;
    public String eventThreshold;
    public CollectionPlatform collectionPlatforms;

    /**
     * The threshold stays a string here; EventsConfig.getThresholdById parses it to an int when
     * asked.
     */
    public Event(MainConfigEventsModel eventsObject) {
        id = eventsObject.getId();
        contentType = eventsObject.getContentType();
        contentSection = eventsObject.getContentSection();
        videoPlayerLocation = eventsObject.getVideoPlayerLocation();
        event = eventsObject.getEvent();
        eventThreshold = eventsObject.getEventThreshold();
        collectionPlatforms = new CollectionPlatform(eventsObject.getCollectionPlatforms());
    }
}
