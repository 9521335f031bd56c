/*
 * Flattens one video JSON object into fields through @SerializedName: media URLs, display data
 * such as the title and thumbnail, ad keys, and a set of analytics values whose keys name an event
 * and a variable. Getters return fields unchanged. The only derived value is isLive, which decides
 * from the url field whether the video is a live stream. Keys absent from the JSON leave String
 * fields null and int fields 0.
 */
package com.abc.abcnews.data.gsonModels;

import com.abc.abcnews.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * VideoModelData
 */
public class VideoModelData implements Serializable {

    @SerializedName("adAssetId")
    public String adAsset;

    @SerializedName("alertTagDisplayName")
    public String alertTagDisplayName;

    /**
     * Each analytics key is built as analytics-, then an event such as preroll_start or
     * video_start, then the variable name; the key must match the feed's spelling exactly or the
     * field stays null.
     */
    @SerializedName("analytics-preroll_start-eVar15")
    private String analyticsPrerollStartEVar15;

    @SerializedName("analytics-preroll_start-eVar2")
    private String analyticsPrerollStartEVar2;

    @SerializedName("analytics-preroll_start-eVar20")
    private String analyticsPrerollStartEVar20;

    @SerializedName("analytics-preroll_start-eVar29")
    private String analyticsPrerollStartEVar29;

    @SerializedName("analytics-preroll_start-eVar32")
    private String analyticsPrerollStartEVar32;

    @SerializedName("analytics-preroll_start-events")
    private String analyticsPrerollStartEvents;

    @SerializedName("analytics-video_start-channel")
    private String analyticsVideoStartChannel;

    /**
     * Typed int, so Gson needs a number or a numeric string here; any other text makes parsing of
     * the whole object fail, while a missing key leaves 0.
     */
    @SerializedName("analytics-video_start-eVar12")
    private int analyticsVideoStartEVar12;

    @SerializedName("analytics-video_start-eVar15")
    private String analyticsVideoStartEVar15;

    @SerializedName("analytics-video_start-eVar2")
    private String analyticsVideoStartEVar2;

    @SerializedName("analytics-video_start-eVar20")
    private String analyticsVideoStartEVar20;

    @SerializedName("analytics-video_start-eVar29")
    private String analyticsVideoStartEVar29;

    @SerializedName("analytics-video_start-eVar32")
    private String analyticsVideoStartEVar32;

    @SerializedName("analytics-video_start-events")
    private String analyticsVideoStartEvents;

    @SerializedName("analytics-video_start-prop16")
    private String analyticsVideoStartProp16;

    @SerializedName("analytics-video_start-prop18")
    private String analyticsVideoStartProp18;

    /**
     * Also an int, so the same parsing rule as analyticsVideoStartEVar12 applies.
     */
    @SerializedName("analytics-video_start-prop25")
    private int analyticsVideoStartProp25;

    @SerializedName("analytics-video_start-prop3")
    private String analyticsVideoStartProp3;

    @SerializedName("analytics-video_start-prop4")
    private String analyticsVideoStartProp4;

    @SerializedName("caption")
    public String captionUrl;

    @SerializedName("lastModDate")
    private String lastModDate;

    @SerializedName("link-attr")
    public String link;

    @SerializedName("unicorn-url")
    public String mUnicornUrl;

    @SerializedName("mp4-url")
    public String mp4Url;

    @SerializedName("previewUrl")
    public String previewUrl;

    @SerializedName("show")
    public String show;

    /**
     * The Java name does not follow the key: adKvShow fills showCode, which getAdKvShow returns.
     */
    @SerializedName("adKvShow")
    public String showCode;

    @SerializedName("slug")
    public String slug;

    @SerializedName("social-share-link")
    private String socialShareLink;

    @SerializedName("thumbnail")
    public String thumbnail;

    @SerializedName("title-attr")
    public String title;

    @SerializedName("umxbeacon")
    private String umxBeacon;

    @SerializedName("umxbeacon-substitute")
    private String umxBeaconSubstitute;

    @SerializedName("unicorn-ux-url")
    public String unicornUxUrl;

    @SerializedName("url")
    public String url;

    /**
     * An int like videoId below, so a missing or null duration reads as 0, and non-numeric text
     * makes parsing fail.
     */
    @SerializedName("duration")
    public int videoDuration;

    @SerializedName("videoId")
    private int videoId;

    @SerializedName("analytics")
    private String videoModelDataAnalytics;

    /**
     * Filled from the pubDate key, even though the field and its getter are spelled PubData.
     */
    @SerializedName("pubDate")
    public String videoModelDataPubData;

    public String getAdAssetId() {
        return adAsset;
    }

    public String getAdKvShow() {
        return showCode;
    }

    public String getAlertTagDisplayName() {
        return alertTagDisplayName;
    }

    public String getCaption() {
        return captionUrl;
    }

    public int getDuration() {
        return videoDuration;
    }

    public String getLastModDate() {
        return lastModDate;
    }

    public String getLink() {
        return link;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getShow() {
        return show;
    }

    public String getSlug() {
        return slug;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getUnicornUrl() {
        return mUnicornUrl;
    }

    public String getUnicornUxUrl() {
        return unicornUxUrl;
    }

    public String getUrl() {
        return url;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getVideoModelDataAnalytics() {
        return videoModelDataAnalytics;
    }

    public String getVideoModelDataPubData() {
        return videoModelDataPubData;
    }

    /**
     *
     * The video model will parse all video and live feeds, the problem is if this is a live stream
     * it needs to be handled differently.
     *
     * @return true if url for this video contains abclive.abcnews.com
     */
    public boolean isLive() {
        // The emptiness check runs first so contains is never called on a null url. The match is a
        // plain substring test anywhere in the string, and a null or empty url gives false.
        if (StringUtils.isNonEmpty(url) && url.contains("abclive.abcnews.com")) {
            return true;
        } else {
            return false;
        }
    }
}
