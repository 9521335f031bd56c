/*
 * One section of a takeover page, made of a type, a title and news items kept in the order they
 * were added.
 */
package com.abc.abcnews.model;

import com.abc.abcnews.data.table.NewsItem;

import java.util.ArrayList;
import java.util.List;

public class TakeoverSubModule {
	private TakeoverModuleType mType;
	/**
	 * This stays null until the first addNewsItem, so getNewsItems returns null for a section that
	 * has no items.
	 */
	private List<NewsItem> mNewsItems;
	private String mTitle;

	public TakeoverSubModule(TakeoverModuleType type, String title) {
		this.mType = type;
		this.mTitle = title;
	}

	public void addNewsItem(NewsItem newsItem) {
		if (mNewsItems == null) {
			mNewsItems = new ArrayList<>();
		}
		mNewsItems.add(newsItem);
	}

	public List<NewsItem> getNewsItems() {
		return mNewsItems;
	}

	public String getTitle() {
		return mTitle;
	}

	public TakeoverModuleType getType() {
		return mType;
	}
}
