package com.abc.abcnews.ads;

import com.abc.abcnews.data.table.NewsItem;

/**
 * Dummy news item for ad placeholder
 *
 */
public class DisplayAdNewsItemPlaceholder extends NewsItem {

	private static final long serialVersionUID = -1751951663867448292L;

	/**
	 * Adds no fields or behavior to NewsItem; only its type sets it apart.
	 */
	public DisplayAdNewsItemPlaceholder() {
		super();
	}


}
