/*
 * Wraps a StoryCollectionItem read from the "collectionItem" key and forwards each getter to it.
 * getGuid turns the nested id into a long.
 */
package com.abc.abcnews.data.gsonModels;

import com.abc.abcnews.data.table.StoryCollectionItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*
* This is a collection object.
*/
public class CollectionItem implements Serializable {

    /**
     * Initialised here so the delegating getters have an object to call when the JSON has no such
     * key.
     */
    @SerializedName("collectionItem")
    private StoryCollectionItem collectionItem = new StoryCollectionItem();

    public CollectionItem() {}

    public StoryCollectionItem getCollectionItem() {
        return collectionItem;
    }

    public String getContentType() {
        return collectionItem.getContentType();
    }

    public String getCredit() {
        return collectionItem.getCredit();
    }

    /**
     * Returns the id's pcdata widened to long, or -1 when there is no id; an id with pcdata 42
     * gives 42.
     */
    public long getGuid() {
        IdModel idModel = getId();
        if (idModel != null) {
            return idModel.getPcData();
        }
        return -1;
    }

    public IdModel getId() {
        return collectionItem.getId();
    }

    public String getLabel() {
        return collectionItem.getLabel();
    }

    public String getPubDateAttr() {
        return collectionItem.getPubDateAttr();
    }

    public String getThumbnail() {
        return collectionItem.getThumbnail();
    }

    public String getTitleAttr() {
        return collectionItem.getTitleAttr();
    }

    public String getUrl() {
        return collectionItem.getUrl();
    }
}
