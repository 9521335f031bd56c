package com.abc.abcnews.ui.modules.viewholders;

import com.abc.abcnews.data.table.Slideshow;

import java.util.Map;

/**
 * Interface fired when slideshows data has become available
 */
public interface OnSlideshowsDataAvailableInterface {
    /**
     * Receives the slideshows, keyed by String, once they are available.
     */
    void onSlideshowsBecameAvailable(Map<String, Slideshow> mSlideshows);
}
