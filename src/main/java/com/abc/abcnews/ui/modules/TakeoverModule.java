/*
 * Feed module of type TAKEOVER that holds an ordered list of takeover sub-modules and answers
 * questions about them by type. A sub-module counts as a video when its first news item is a
 * Video, and the video helpers return that item's guid. A map from guid to video rendition is kept
 * for callers, who read and replace it through the accessors.
 */
package com.abc.abcnews.ui.modules;

import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Video;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.model.ModuleRecyclerViewType;
import com.abc.abcnews.model.ModuleType;
import com.abc.abcnews.model.TakeoverModuleType;
import com.abc.abcnews.model.TakeoverSubModule;

import java.util.ArrayList;
import java.util.List;

public class TakeoverModule extends Module {
    /**
     * May be null. The type lookups treat null as an empty list, but the getter returns it as is.
     */
    private ArrayList<TakeoverSubModule> mTakeoverSubModuleArrayList;
    /**
     * Starts empty. The setter replaces the instance rather than copying into it.
     */
    private LongSparseArray<VideoRendition> mTakeoverVideoRenditionMap = new LongSparseArray<>();


    public TakeoverModule(final ArrayList<TakeoverSubModule> takeoverSubModuleArrayList) {
        mTakeoverSubModuleArrayList = takeoverSubModuleArrayList;

        setTitle(ModuleType.TAKEOVER.getTitle());
        setModuleRecyclerViewType(ModuleRecyclerViewType.TAKEOVER);
    }

    /**
     * Returns the first news item's guid only when that item is a Video. It returns null when the
     * list is null or empty, or when the first item is not a Video.
     */
    private Long getVideoSubmoduleGuid(@NonNull final TakeoverSubModule takeoverSubModule) {
        List<NewsItem> newsItems = takeoverSubModule.getNewsItems();
        if (newsItems != null && newsItems.size() > 0) {
            NewsItem newsItem = newsItems.get(0);
            if (newsItem != null && newsItem instanceof Video) {
                return newsItem.getGuidLong();
            }
        }
        return null;
    }

    /**
     * Stops at the first match. equals is called on the argument, so a sub-module whose type is
     * null just doesn't match.
     */
    private boolean hasSubModuleOfType(TakeoverModuleType takeoverModuleType) {
        if (mTakeoverSubModuleArrayList != null) {
            for (TakeoverSubModule takeoverSubModule : mTakeoverSubModuleArrayList) {
                if (takeoverModuleType.equals(takeoverSubModule.getType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a new list on every call and keeps the original order. It is empty when nothing
     * matches or the list is null.
     */
    public ArrayList<TakeoverSubModule> getAllSubModulesOfType(TakeoverModuleType takeoverModuleType) {
        ArrayList<TakeoverSubModule> subModules = new ArrayList<>();
        if (mTakeoverSubModuleArrayList != null) {
            for (TakeoverSubModule takeoverSubModule : mTakeoverSubModuleArrayList) {
                if (takeoverModuleType.equals(takeoverSubModule.getType())) {
                    subModules.add(takeoverSubModule);
                }
            }
        }
        return subModules;
    }

    /**
     * Three checks must all pass. The argument is not null, the module has at least one
     * featured-content sub-module that leads with a Video, and the argument itself is featured
     * content. Even then the result is null if the argument's own first item is not a Video, for
     * example when another featured sub-module holds the video.
     */
    public Long getFeaturedContentVideoSubmoduleGuid(TakeoverSubModule takeoverSubModule) {
        if (takeoverSubModule != null &&
            hasFeaturedContentVideoSubmodule() &&
            TakeoverModuleType.FEATURED_CONTENT.equals(takeoverSubModule.getType())) {
            return getVideoSubmoduleGuid(takeoverSubModule);
        }
        return null;
    }

    /**
     * hasLiveVideoSubmodule only checks that a LIVE_VIDEO sub-module exists. Whether it holds a
     * video is decided by the first news item of the argument.
     */
    public Long getLiveVideoSubmoduleGuid(TakeoverSubModule takeoverSubModule) {
        if (takeoverSubModule != null &&
                hasLiveVideoSubmodule() &&
                TakeoverModuleType.LIVE_VIDEO.equals(takeoverSubModule.getType())) {
            return getVideoSubmoduleGuid(takeoverSubModule);
        }
        return null;
    }

    public ArrayList<TakeoverSubModule> getTakeoverSubModuleArrayList() {
        return mTakeoverSubModuleArrayList;
    }

    public LongSparseArray<VideoRendition> getTakeoverVideoRenditionMap() {
        return mTakeoverVideoRenditionMap;
    }

    /**
     * True as soon as any featured-content sub-module has a Video as its first news item;
     * sub-modules with a null or empty item list are skipped.
     */
    public boolean hasFeaturedContentVideoSubmodule() {
        List<TakeoverSubModule> takeoverSubModules
                = getAllSubModulesOfType(TakeoverModuleType.FEATURED_CONTENT);

        for (TakeoverSubModule subModule : takeoverSubModules) {
            List<NewsItem> newsItems = subModule.getNewsItems();
            if (newsItems != null) {
                if (newsItems.size() > 0 && newsItems.get(0) instanceof Video) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasLiveVideoSubmodule() {
        if (mTakeoverSubModuleArrayList != null) {
            return hasSubModuleOfType(TakeoverModuleType.LIVE_VIDEO);
        }
        return false;
    }

    public boolean isVideoFeaturedContentSubModule(TakeoverSubModule takeoverSubModule) {
        if (takeoverSubModule != null && TakeoverModuleType.FEATURED_CONTENT.equals(takeoverSubModule.getType())) {
            // Expects the featured sub-module to hold at least one news item; only the first one
            // decides.
            return takeoverSubModule.getNewsItems().get(0) instanceof Video;
        }
        return false;
    }

    public void setTakeoverVideoRenditionMap(final LongSparseArray<VideoRendition> takeoverVideoRendition) {
        // The caller's map is used directly, so later changes made by the caller show through the
        // getter.
        mTakeoverVideoRenditionMap = takeoverVideoRendition;
    }
}
