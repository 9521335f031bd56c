/*
 * A row model for a list of shows or originals, pairing a news item with a channel name, a channel
 * reference and a row type.
 */
package com.abc.abcnews.model;

import com.abc.abcnews.data.table.NewsItem;

public class TopOriginalShowModel {
    private NewsItem channelNewsItem;
    private String channelName = "";
    private String channelRef = "";
    /**
     * This is null until setType is called.
     */
    private TopOriginalShowRecyclerViewType type;

    public String getChannelName() {
        // setChannelName can store null. This getter turns that null into an empty string, while
        // getChannelRef returns its field exactly as stored.
        if (channelName == null) {
            return "";
        }
        return channelName;
    }

    public String getChannelRef() {
        return channelRef;
    }

    public NewsItem getNewsItem() {
        return channelNewsItem;
    }

    public TopOriginalShowRecyclerViewType getType() {
        return type;
    }

    public void setChannelName(final String channelName) {
        this.channelName = channelName;
    }

    public void setChannelRef(final String channelRef) {
        this.channelRef = channelRef;
    }

    public void setNewsItem(final NewsItem newsItem) {
        this.channelNewsItem = newsItem;
    }

    public void setType(final TopOriginalShowRecyclerViewType type) {
        this.type = type;
    }
}
