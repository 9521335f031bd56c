/*
 * A Gson-mapped content item in a hashtag topic, with fields bound to JSON keys such as datalink,
 * id, image and pubDate. getPubDate turns the stored date text into epoch milliseconds and writes
 * the result back into the field. toString calls getPubDate, so printing an item also changes its
 * stored date.
 */
package com.abc.abcnews.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class HashtagTopicItem {

    @SerializedName("datalink")
    private String dataLink;
    @SerializedName("id")
    private int    guid;
    @SerializedName("image")
    private String imageUrl;
    @SerializedName("pubDate")
    private String pubDate;
    @SerializedName("social-share-link")
    private String socialShareLink;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private String type;

    public HashtagTopicItem() {
    }

    public String getDataLink() {
        return dataLink;
    }

    public int getGuid() {
        return guid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPubDate() {
        // The pattern reads month/day/year, a 1–24 hour, minutes, seconds and a zone name in the
        // US locale, and a new formatter is built on each call.
        final SimpleDateFormat simpleDateFormatFromApi = new SimpleDateFormat("M/d/yyyy kk:mm:ss z", Locale.US);

        try {
            // After a successful parse the field holds milliseconds, so later calls start from
            // that value rather than the API text.
            pubDate = Long.toString(simpleDateFormatFromApi.parse(pubDate).getTime());
        }
        catch (final ParseException e) {
            // On a ParseException the field keeps its earlier text, and that text is what gets
            // returned.
            e.printStackTrace();
        }

        return pubDate;
    }

    public String getSocialShareLink() {
        return socialShareLink;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Guid-> " + getGuid() + ", Type-> " + getType() + ", Title->" + getTitle() + ", ImageUrl->" + getImageUrl()
                + ", PubDate-> " + getPubDate();
    }
}
