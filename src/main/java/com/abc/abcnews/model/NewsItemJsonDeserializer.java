/*
 * A Gson deserializer that picks the concrete item class from each JSON object's abcn:contentType
 * property and hands the field mapping back to Gson through the context. Story, wirestory,
 * blogentry, video and slideshow results are finished with parseFromModel. Image, imagemaster,
 * collection and any other type are finished with parseCommonPropertiesFromModel. Whatever that
 * finishing call yields is returned as the ItemsModel.
 */
package com.abc.abcnews.model;

import com.abc.abcnews.data.gsonModels.ItemsModel;
import com.abc.abcnews.data.table.ImageItem;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.data.table.Story;
import com.abc.abcnews.data.table.StoryCollection;
import com.abc.abcnews.data.table.Video;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/*
 * We deserilize the entry node here based on the item content type
 */
public class NewsItemJsonDeserializer implements JsonDeserializer<ItemsModel> {
    private static final String CONTENT_TYPE = "abcn:contentType";

    @Override
    public ItemsModel deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException {
        // Gson throws IllegalStateException here if the element is not a JSON object.
        final JsonObject jsonObject = json.getAsJsonObject();

        // If the key is missing, the type stays empty and none of the named branches match.
        String contentType = "";
        if (jsonObject.get(CONTENT_TYPE) != null) {
            contentType = jsonObject.get(CONTENT_TYPE).getAsString();
        }

        // The comparisons ignore case, so "WireStory" and "BlogEntry" are also read as stories.
        if ("story".equalsIgnoreCase(contentType) || "wirestory".equalsIgnoreCase(contentType)
                || "blogentry".equalsIgnoreCase(contentType)) {
            return context.<Story>deserialize(json, Story.class).parseFromModel();
        }
        else if ("video".equalsIgnoreCase(contentType)) {
            return context.<Video>deserialize(json, Video.class).parseFromModel();
        }
        else if ("slideshow".equalsIgnoreCase(contentType)) {
            return context.<Slideshow>deserialize(json, Slideshow.class).parseFromModel();
        }
        else if ("imagemaster".equalsIgnoreCase(contentType) || "image".equalsIgnoreCase(contentType)) {
            return context.<ImageItem>deserialize(json, ImageItem.class).parseCommonPropertiesFromModel();
        }
        else if ("collection".equalsIgnoreCase(contentType)) {
            return context.<StoryCollection>deserialize(json, StoryCollection.class).parseCommonPropertiesFromModel();
        }
        else {
            // Unrecognised or missing content types are mapped as a plain NewsItem.
            return context.<NewsItem>deserialize(json, NewsItem.class).parseCommonPropertiesFromModel();
        }
    }
}
