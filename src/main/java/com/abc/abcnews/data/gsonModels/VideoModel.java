/*
 * Unwraps the abcn:video object of one entry in an item's video list into a VideoRendition, which
 * ItemsModel.getVideoRenditions reads and converts.
 */
package com.abc.abcnews.data.gsonModels;

import com.abc.abcnews.data.table.VideoRendition;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * VideoModel
 */
public class VideoModel implements Serializable {

    @SerializedName("abcn:video")
    private VideoRendition videoModelData;

    public VideoRendition getVideoModelData() {
        return videoModelData;
    }
}
