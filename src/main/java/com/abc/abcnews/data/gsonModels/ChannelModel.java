/*
 * Represents one feed channel parsed by Gson, with its title, ref, display name, layout type and
 * list of items. getVideoRenditions walks the items and joins their renditions into one list.
 */
package com.abc.abcnews.data.gsonModels;

import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.util.AbcNewsUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * This is the ChannelModel holding title and items.
 */
public class ChannelModel implements Serializable {

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("items")
    private List<ItemsModel> items;

    @SerializedName("layouttype")
    private String layouttype;

    @SerializedName("ref")
    private String ref;

    @SerializedName("title")
    private String title = "";

    /**
     * Gson uses this no-arg constructor, so a channel whose JSON lacks ref or items keeps an empty
     * string and an empty list instead of null.
     */
    public ChannelModel() {
        ref = "";
        items = new ArrayList<>();
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<ItemsModel> getItems() {
        return items;
    }

    public String getLayoutType() {
        return layouttype;
    }

    public String getRef() {
        return ref;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns null when AbcNewsUtil.isNotEmpty rejects items, otherwise a new list in item order;
     * an item with two renditions followed by one with none yields a list of two.
     */
    public List<VideoRendition> getVideoRenditions() {
        List<VideoRendition> renditions = null;
        List<VideoRendition> channelRenditions = null;
        if (AbcNewsUtil.isNotEmpty(items)) {
            renditions = new ArrayList<VideoRendition>();
            for (ItemsModel item : items) {
                channelRenditions = item.getVideoRenditions();
                if (AbcNewsUtil.isNotEmpty(channelRenditions)) {
                    renditions.addAll(channelRenditions);
                }
            }
        }
        return renditions;
    }
}
