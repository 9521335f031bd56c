/*
 * Gson maps two hyphenated JSON keys onto these string fields, and the getters return them
 * unchanged; a field stays null when its key is missing.
 */
package com.abc.abcnews.data.gsonModels.MainConfig.MainConfigEvents;

import com.google.gson.annotations.SerializedName;

public class EventsCollectionPlatforms {

    @SerializedName("gnow-event-name")
    private String gnowEventName;

    public String getGnowEventName()
    {
        return this.gnowEventName;
    }


    @SerializedName("push-tag-name")
    private String pushTagName;

    public String getPushTagName()
    {
        return this.pushTagName;
    }

}
