package com.abc.abcnews.ui.sections;

import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Slideshow;

import java.util.List;

/**
 * Receives selections made in a section. Both callbacks only notify the receiver and return
 * nothing.
 */
public interface SectionListener {
    /**
     * Callback used to notify a news item has been selected, along with the navigable section items.
     */
    void onNewsItemSelected(Section section, List<NewsItem> sectionItems, NewsItem newsItem);

    /**
     * Callback used to notify a slideshow has been selected.
     */
    void onSlideshowSelected(Slideshow slideshow, int viewAnimatorIndex);
}
