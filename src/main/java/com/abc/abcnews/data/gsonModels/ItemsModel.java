/*
 * Holds one feed item as Gson builds it from JSON, with each field bound to its key through
 * @SerializedName and exposed through a getter. Most getters return the parsed field as it is. A
 * few derive a value on every call: analytics goes through AbcNewsUtil.toJson, the description
 * goes through AbcNewsUtil.replaceEmDashes, the guid is reduced to its pcData number or -1, and
 * the video list is turned into VideoRendition objects. A key missing from the JSON leaves the
 * field at its initializer value.
 */
package com.abc.abcnews.data.gsonModels;

import com.abc.abcnews.data.table.Logo;
import com.abc.abcnews.data.table.StoryCollectionItemsContainer;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.util.AbcNewsUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemsModel implements Serializable {
    /**
     * Returned by getItemModelPcDataGuid when no guid object was parsed.
     */
    private static final int ERROR_GUID = -1;

    /**
     * Starts as an empty AdSectionModel, so getAdModel returns an object when the key is missing;
     * an explicit JSON null still replaces it with null.
     */
    @SerializedName("abcn:ad")
    private AdSectionModel adModel = new AdSectionModel();

    @SerializedName("alertTagDisplayName")
    private String alertTagDisplayName = null;

    @SerializedName("abcn:authors")
    private List<AuthorModel> authors = null;

    @SerializedName("byline")
    private String byline;

    @SerializedName("abcn:collection")
    private StoryCollectionItemsContainer collection;

    @SerializedName("abcn:contentType")
    private String contentType = "";

    @SerializedName("abcn:datalinkSiteUrl")
    private String dataLinkSiteUrl = null;

    @SerializedName("abcn:images")
    private List<ImagesModel> images = null;

    /**
     * Declared as Object, so Gson keeps whatever the key holds as generic maps, lists or
     * primitives instead of binding it to a fixed type.
     */
    @SerializedName("abcn:analytics")
    private Object itemModelAnalytics = null;

    @SerializedName("abcn:datalink")
    private String ItemModelDatalink = null;

    @SerializedName("description")
    private String itemModelDescription = null;

    @SerializedName("guid")
    private GuidModel itemModelGuid = null;

    /**
     * Primitive, so an item without an id reads as 0 rather than null.
     */
    @SerializedName("id")
    private long itemModelId;

    @SerializedName("label")
    private String itemModelLabel = null;

    @SerializedName("social-share-link")
    private String itemModelSocialShareLink = null;

    @SerializedName("link")
    private String itemModellink = null;

    @SerializedName("lastModDate")
    private String lastModDate = "";

    @SerializedName("abcn:logos")
    private Logo logos;

    @SerializedName("abcn:playlist")
    private String playlist;

    @SerializedName("pubDate")
    private String pubDate = null;

    @SerializedName("abcn:relateds")
    private List<RelatedModel> relateds = null;

    @SerializedName("abcn:section")
    private String section;

    @SerializedName("abcn:photogallery")
    private String slideshowPhotoGalleryUrl;

    @SerializedName("abcn:slideshow-short-title")
    private String slideshowShortTitle;

    @SerializedName("slug")
    private String slug = null;

    @SerializedName("abcn:subtitle")
    private String subtitle = null;

    @SerializedName("summary")
    private String summary = null;

    @SerializedName("title")
    private String title = null;

    @SerializedName("abcn:videos")
    private List<VideoModel> videos = null;

    public AdSectionModel getAdModel() {
        return adModel;
    }

    public String getAlertTagDisplayName() {
        return alertTagDisplayName;
    }

    public List<AuthorModel> getAuthors() {
        return authors;
    }

    public String getByline() {
        return byline;
    }

    public StoryCollectionItemsContainer getCollection() {
        return collection;
    }

    public String getContentType() {
        return contentType;
    }

    public String getDataLinkSiteUrl() {
        return dataLinkSiteUrl;
    }

    public GuidModel getGuidModel() {
        return itemModelGuid;
    }

    public List<ImagesModel> getImages() {
        return images;
    }

    /**
     * Passes the stored analytics structure through AbcNewsUtil.toJson on every call, so callers
     * get a string instead of the generic map or list; with no analytics key the result is null.
     */
    public String getItemModelAnalytics() {
        if (itemModelAnalytics != null) {
            return AbcNewsUtil.toJson(itemModelAnalytics);
        } else {
            return null;
        }
    }

    public String getItemModelDatalink() {
        return ItemModelDatalink;
    }

    /**
     * The raw description is never returned; each call passes it through
     * AbcNewsUtil.replaceEmDashes, so the result for a null description depends on that helper.
     */
    public String getItemModelDescription() {
        return AbcNewsUtil.replaceEmDashes(itemModelDescription);
    }

    public long getItemModelId() {
        return itemModelId;
    }

    public String getItemModelLabel() {
        return itemModelLabel;
    }

    /**
     * Unwraps the guid object to its pcData number; for example, an item parsed without a guid key
     * returns ERROR_GUID, which is -1.
     */
    public int getItemModelPcDataGuid() {
        if (itemModelGuid != null) {
            return itemModelGuid.getPcData();
        }
        return ERROR_GUID;
    }

    public String getItemModelSocialShareLink() {
        return itemModelSocialShareLink;
    }

    public String getItemModelSubtitle() {
        return subtitle;
    }

    public String getItemModelTitle() {
        return title;
    }

    public String getItemModellink() {
        return itemModellink;
    }

    public String getLastModDate() {
        return lastModDate;
    }

    public Logo getLogos() {
        return logos;
    }

    public String getPlaylist() {
        return playlist;
    }

    public String getPubDate() {
        return pubDate;
    }

    public List<RelatedModel> getRelateds() {
        return relateds;
    }

    public String getSection() {
        return section;
    }

    public String getSlideshowPhotoGalleryUrl() {
        return slideshowPhotoGalleryUrl;
    }

    public String getSlideshowShortTitle() {
        return slideshowShortTitle;
    }

    public String getSlug() {
        return slug;
    }

    public String getSummary() {
        return summary;
    }


    /**
     * Builds a new list on each call by passing every video's VideoRendition to
     * VideoRendition.parseFromModel with a second argument of 0, and skips entries whose
     * abcn:video value is null. It returns null, not an empty list, when AbcNewsUtil.isNotEmpty
     * rejects videos, but it can return an empty list when videos exist and none carries data; for
     * example, three videos with one missing data give a list of two.
     */
    public List<VideoRendition> getVideoRenditions() {
        ArrayList<VideoRendition> list = null;
        if (AbcNewsUtil.isNotEmpty(videos)) {
            list = new ArrayList<>();
            for (VideoModel videoModel : videos) {
                if (videoModel.getVideoModelData() != null) {
                    list.add(VideoRendition.parseFromModel(videoModel.getVideoModelData(), 0));
                }
            }
        }
        return list;
    }

    public List<VideoModel> getVideos() {
        return videos;
    }
}
