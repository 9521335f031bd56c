package com.abc.abcnews.ui.myAlerts;

/**
 * When data changes on Suggested Topics Carousel, it triggers a RecyclerView adapter changes
 */
public interface SuggestedTopicsCarouselChangeListener {

    /**
     * Takes no position or data, so implementers can only refresh the whole set.
     */
    void suggestedTopicsDataChange();

}
