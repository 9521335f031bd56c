package com.abc.abcnews.data.table;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory channel holding its news items. It has no table of its own and is filled from columns
 * prefixed "channel_" in another cursor.
 */
public class Channel {

	/**
	 * Constants for json object
	 */
	public static final class JsonKeys {
		public static final String CHANNEL = "channel";
		public static final String TITLE = "title";
		public static final String FEED_LINK = "feedLink";
		public static final String LAYOUT_TYPE = "layouttype";
		public static final String ITEMS = "items";
		public static final String PLAYLIST = "abcn:playlist";
		public static final String REF = "ref";
	}

	public static final String NONE = "none";

	private String title;

	private String sectionRef;

	private String feedLink;

	private String layoutType;

	private List<NewsItem> newsItems;

	/**
	 * Create an empty channel
	 */
	public Channel() {
		// Starts non-null so addNewsItem works without setNewsItems being called first.
		newsItems = new ArrayList<NewsItem>();
	}

	/**
	 * Create an channel from a cursor object.
	 * 
	 * @param cursor Cursor to create channel from.
	 */
	public static Channel readFromCursor(Cursor cursor, CurrentNewsItem item) {
		// Each column is optional; a missing one leaves that field null.
		Channel channel = new Channel();

		try {
			channel.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("channel_title")));
		} catch (IllegalArgumentException e) {
		}

        try {
            channel.setFeedLink(cursor.getString(cursor.getColumnIndexOrThrow("channel_feedlink")));
        } catch (IllegalArgumentException e) {
        }

        try {
            channel.setSectionRef(cursor.getString(cursor.getColumnIndexOrThrow("channel_section_ref")));
        } catch (IllegalArgumentException e) {
        }

        try {
            channel.setLayoutType(cursor.getString(cursor.getColumnIndexOrThrow("channel_layout_type")));
        } catch (IllegalArgumentException e) {
        }

		return channel;
	}

	/**
	 * Adds given news item to list
	 * 
	 * @param item new item to add
	 */
	public void addNewsItem(NewsItem item) {
		newsItems.add(item);
	}

	/** Get feedlink for the article 
	 * @return feedlink
	 */
	public String getFeedLink() {
		return feedLink;
	}

	/** Get layout type for the article 
	 * @return layout type
	 */
	public String getLayoutType() {
		return layoutType;
	}

	/** Get news items from the list
	 * @return the list of all the news items
	 */
	public List<NewsItem> getNewsItems() {
		// Returns the internal list itself, so changes made through it change the channel.
		return newsItems;
	}

	/** Get section refs
	 * @return section refs
	 */
	public String getSectionRef() {
		return sectionRef;
	}

	/** Get title of the channel
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Set the feed link for this channel
	 * @param link feed link to set
	 */
	public void setFeedLink(String link) {
		this.feedLink = link;
	}

	/**
	 * Set the layout type for this channel
	 * @param layoutType type to set
	 */
	public void setLayoutType(String layoutType) {
		this.layoutType = layoutType;
	}

	/**
	 * Set the news items
	 * @param newsItems list of items to set
	 */
	public void setNewsItems(List<NewsItem> newsItems) {
		// A null list is ignored and the current list kept. A non-null one is copied, so later
		// changes to the caller's list do not reach this channel.
		if (newsItems != null)
			this.newsItems = new ArrayList<NewsItem>(newsItems);
	}

	/**
	 * Set the section ref for this channel
	 * @param id ref id to set to 
	 */
	public void setSectionRef(String id) {
		this.sectionRef = id;
	}

	/**
	 * Updates the title for this channel
	 * @param title title to update to
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
