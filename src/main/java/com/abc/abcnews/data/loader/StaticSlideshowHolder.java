package com.abc.abcnews.data.loader;

import android.support.v4.util.LongSparseArray;

import com.abc.abcnews.data.table.Slideshow;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the slideshows a section screen has loaded, by section ref and slideshow guid, so the
 * slideshow viewer opened from that screen can use them without loading them again.
 */
public class StaticSlideshowHolder {

    private static final Map<String, LongSparseArray<Slideshow>> sSlideshows = new HashMap<>();

    private StaticSlideshowHolder() {
    }

    public static synchronized void setSlideshows(String ref, LongSparseArray<Slideshow> slideshows) {
        sSlideshows.put(ref, slideshows);
    }

    /**
     * Null when none are kept for the ref.
     */
    public static synchronized LongSparseArray<Slideshow> getSlideshows(String ref) {
        return sSlideshows.get(ref);
    }

    public static synchronized void removeSlideshows(String ref) {
        sSlideshows.remove(ref);
    }

    public static synchronized void removeAllSlideshows() {
        sSlideshows.clear();
    }
}
