/*
 * Autoplays inline video in a vertical list once scrolling settles. On idle it looks at every
 * child attached to the layout manager whose tag is an inline video holder flagged for autoplay,
 * and measures how much of each lies inside the padded viewport. It takes the highest share over
 * the threshold and asks the InlineVideoPlayerRecyclerView to play that holder's rendition, with
 * takeover modules going through a separate play call. On drag it tells the currently playing
 * holder that scrolling began. The layout manager given at construction must be the one attached
 * to the scrolled RecyclerView, since children are read from it and measured against the
 * RecyclerView's own bounds.
 */
package com.abc.abcnews.ui.modules;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.ui.LinearLayoutManagerWithSmoothScroller;
import com.abc.abcnews.ui.modules.viewholders.FeaturedContentVideoViewHolder;
import com.abc.abcnews.ui.modules.viewholders.TakeoverViewHolder;
import com.abc.abcnews.ui.viewHolders.BaseInlineVideoViewHolder;
import com.abc.abcnews.ui.views.InlineVideoPlayerRecyclerView;
import com.abc.abcnews.ui.views.MinimizedPlaylistRecyclerView;
import com.abc.abcnews.util.AbcPreferences;
import com.torlator.tools.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Scroll listener that looks for inline video view holders and starts playback of the most
 * visible video once scrolling stops.
 */
public class InlineRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    /**
     * processInlineVideo compares with a strict greater-than, so a video at exactly 50.0 is never
     * picked.
     */
    public static final double MIN_VISIBLITY_PERCENTAGE_FOR_INLINE = 50.0;  // more than 50% visible required to autoplay an inline video.
    /**
     * Built once from the layout manager, so all positions are measured on the vertical axis and
     * include item decorations.
     */
    private OrientationHelper mOrientationHelper;
    private LinearLayoutManager mLinearLayoutManager;
    private Context mContext;

    public InlineRecyclerViewScrollListener(LinearLayoutManager linearLayoutManager, Context context) {
        mContext = context;
        mLinearLayoutManager = linearLayoutManager;
        mOrientationHelper = OrientationHelper.createVerticalHelper(mLinearLayoutManager);
    }

    /**
     * Using the OrientationHelper class as a utility to make calculations to see if the video
     * is fully or partially visibile and if partially visible it also returns the visible percentage.
     *
     * @param view the child view to measure
     * @return The visibility as a percentage value.
     */
    private double getViewVisibilityPercentage(View view) {
        // A child inside the padded area scores 100. A child cut off at the top or bottom scores
        // its shown share of its own decorated height, rounded up. A child that matches none of
        // the branches keeps 0.0.
        int recyclerViewStartPos, recyclerViewEndPos, childStart, childEnd, visibleDisplay, childHeight;
        double visibilityPercentage = 0.0;

        recyclerViewStartPos = mOrientationHelper.getStartAfterPadding();
        recyclerViewEndPos = mOrientationHelper.getEndAfterPadding();

        childStart = mOrientationHelper.getDecoratedStart(view);
        childEnd = mOrientationHelper.getDecoratedEnd(view);

        if (childStart >= recyclerViewStartPos && childEnd <= recyclerViewEndPos) {
            //child is full display
            visibilityPercentage = 100.0;
        } else if (childStart < recyclerViewStartPos) {
            //top half of screen
            visibleDisplay = childEnd - recyclerViewStartPos;
            // Example: with padding bounds 0 and 1000, a child from -200 to 400 shows 400 of 600
            // px, so 66.67 rounds up to 67.
            childHeight = (childEnd - childStart);
            visibilityPercentage = Math.ceil(((double) visibleDisplay / childHeight) * 100);
        } else if (childEnd > recyclerViewEndPos) {
            //bottom half of screen
            visibleDisplay = recyclerViewEndPos - childStart;
            // Example: a child from 700 to 1300 with the bottom bound at 1000 shows 300 of 600 px,
            // which is exactly 50 and so is not enough to autoplay.
            childHeight = (childEnd - childStart);
            visibilityPercentage = Math.ceil(((double) visibleDisplay / childHeight) * 100);
        }

        return visibilityPercentage;
    }

    /**
     * A child qualifies only if its tag holds a BaseInlineVideoViewHolder whose autoplay flag is
     * set. Null views and other tags count as non-video.
     */
    private boolean isInlineVideoView(View view) {
        boolean result = false;
        if (view != null && view.getTag() instanceof BaseInlineVideoViewHolder) {
            result = ((BaseInlineVideoViewHolder) view.getTag()).isShouldAutoplayInlineVideo();
        }
        return result;
    }

    /**
     * Logs the same visibility figures as getViewVisibilityPercentage, plus adapter positions and
     * the rendition of each autoplay child. Nothing in this class calls it.
     */
    @SuppressWarnings("unused")
    private void scrollTestLogger(RecyclerView recyclerView) {
        int recyclerViewStartPos = mOrientationHelper.getStartAfterPadding();
        int recyclerViewEndPos = mOrientationHelper.getEndAfterPadding();

        Log.d("InlineLog", "\n----------------onScrollStateChanged---------------");
        Log.d("InlineLog", "mRecyclerViewStartPos=" + recyclerViewStartPos + " mRecyclerViewEndPos=" + recyclerViewEndPos);

        int childCount = mLinearLayoutManager.getChildCount();

        for (int i = 0; i < childCount; i++) {
            Log.d("InlineLog", "\n====ChildAt:" + i + "====");
            View childView = mLinearLayoutManager.getChildAt(i);

            int childStart = mOrientationHelper.getDecoratedStart(childView);
            int childEnd = mOrientationHelper.getDecoratedEnd(childView);

            Log.d("InlineLog", "childStart=" + childStart + " childEnd=" + childEnd + " recyclerViewEndPos=" + recyclerViewEndPos);

            double childVisibilityPercentage = 0.0;
            double childShownHeight = 0.0;

            if (childStart >= recyclerViewStartPos && childEnd <= recyclerViewEndPos) {
                childVisibilityPercentage = 100.0;
            } else if (childStart < recyclerViewStartPos) {
                Log.d("InlineLog", "child top half screen");
                childShownHeight = childEnd - recyclerViewStartPos;
                double childHeight = childEnd - childStart;
                childVisibilityPercentage = Math.ceil((childShownHeight / childHeight) * 100);
            } else if (childEnd > recyclerViewEndPos) {
                Log.d("InlineLog", "child bottom half screen");
                childShownHeight = recyclerViewEndPos - childStart;
                double childHeight = childEnd - childStart;
                Log.d("InlineLog", "childStart=" + childStart + " childEnd=" + childEnd + " childHeight=" + childHeight + " visibleDisplay=" + childShownHeight);
                childVisibilityPercentage = Math.ceil((childShownHeight / childHeight) * 100);
            }

            int adapterPosition = recyclerView.getChildAdapterPosition(childView);

            Log.d("InlineLog", "child visibility percent=" + childVisibilityPercentage);
            Log.d("InlineLog", "Child Position In main adapter=" + adapterPosition);

            if (isInlineVideoView(childView)) {
                Log.d("InlineLog", "Child View is a INLINE VIDEO AUTOPLAY");

                FeaturedContentVideoViewHolder holder = (FeaturedContentVideoViewHolder) childView.getTag();
                VideoRendition videoRendition = holder.getVideoRendition();
                if (videoRendition != null) {
                    Log.d("InlineLog", "Video Rendition Guid=" + videoRendition.getGuid() + " title=" + videoRendition.getTitle());
                } else {
                    Log.d("InlineLog", "Could not get video rendition from view model");
                }
            }
        }

        Log.d("InlineLog", "---------------------------------------------------");
    }

    /**
     * Only the idle and dragging states do anything. Settling after a fling is ignored, so
     * selection happens once the list has fully stopped.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Passing null means the most visible qualifying video always plays, with no forced
            // rendition.
            processInlineVideo(recyclerView, null);
            // After idle, a minimized playlist lets its layout manager scroll only when it is not
            // full screen.
            if (recyclerView instanceof MinimizedPlaylistRecyclerView) {
                MinimizedPlaylistRecyclerView minimizedRecyclerView = (MinimizedPlaylistRecyclerView) recyclerView;
                if (mLinearLayoutManager instanceof LinearLayoutManagerWithSmoothScroller) {
                    LinearLayoutManagerWithSmoothScroller layoutManager = (LinearLayoutManagerWithSmoothScroller) mLinearLayoutManager;
                    layoutManager.setScrollable(!minimizedRecyclerView.isFullScreen());
                }
            }
        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            // Lets the holder that is playing react to the start of a drag. The playing holder is
            // tracked by the recycler view, not by this listener.
            if(recyclerView instanceof InlineVideoPlayerRecyclerView) {
                InlineVideoPlayerRecyclerView inlineVideoPlayerRecyclerView = (InlineVideoPlayerRecyclerView) recyclerView;
                BaseInlineVideoViewHolder viewHolder = inlineVideoPlayerRecyclerView.getCurrentlyPlayingViewHolder();
                if (viewHolder != null) {
                    viewHolder.onScroll();
                }
            }
        }
    }


    /**
     * Main method used to look at all visible children and looks if we have a inline video
     * view holder.  Validates that it is most visible , if so then it grabs the video rendition from
     * the view model and begins inline video playback.
     *
     * @param recyclerView the recycler view holding the inline video children
     * @param forceVideoRendition if set, this rendition is played only when its guid matches the most visible video.
     * @return the guid of the most visible inline video, or -1 if there is none.
     */
    public long processInlineVideo(RecyclerView recyclerView, VideoRendition forceVideoRendition) {
        double visibilityPercentage;

        Log.d("InlineLog", "\n*** Process Inline Video Start");

        int childCount = mLinearLayoutManager.getChildCount();

        // Keyed by percentage, so two qualifying videos with equal visibility (for example both
        // fully shown at 100) keep only the later child in layout order.
        Map<Double, View> visiblePercentageMap = new HashMap<>();

        for (int i = 0; i < childCount; i++) {
            View childView = mLinearLayoutManager.getChildAt(i);
            if (isInlineVideoView(childView)) {
                visibilityPercentage = getViewVisibilityPercentage(childView);
                visiblePercentageMap.put(visibilityPercentage, childView);
            }
        }

        //find the most visible inline video on screen above the 50% mark.
        double mostVisibleFinalPercentageValue = -1;
        // Any key at or below the threshold is skipped, so the result stays at -1 when nothing is
        // visible enough. Example: keys 40 and 67 give 67.
        for (double visibilityPercentageCompare : visiblePercentageMap.keySet()) {
            if (visibilityPercentageCompare > MIN_VISIBLITY_PERCENTAGE_FOR_INLINE) {
                if (visibilityPercentageCompare > mostVisibleFinalPercentageValue) {
                    mostVisibleFinalPercentageValue = visibilityPercentageCompare;
                }
            }
        }

        // Any chosen value is above 50, so this test is true exactly when some video passed the
        // threshold.
        if (mostVisibleFinalPercentageValue > 0) {
            View childView = visiblePercentageMap.get(mostVisibleFinalPercentageValue);
            BaseInlineVideoViewHolder holder = (BaseInlineVideoViewHolder) childView.getTag();
            if (holder != null) {
                VideoRendition videoRendition = holder.getVideoRendition();
                NewsItem videoData = holder.getVideoNewsItem();
                boolean forLiveVideo = holder.isLiveVideo();
                boolean isInMute = false;

                // Mute needs both the holder's own request and the stored audio default preference
                // to be set.
                if (holder.shouldStartInMute() && AbcPreferences.getVideoPlayerAudioDefaultState(mContext)) {
                    isInMute = true;
                }

                if (videoRendition != null) {
                    // A forced rendition plays only when its guid matches the most visible
                    // video's. When the guids differ, nothing plays and the visible video's guid
                    // is returned instead.
                    if (forceVideoRendition == null || (forceVideoRendition != null && videoRendition.getGuid() == forceVideoRendition.getGuid())) {

                        // On a match the forced object replaces the holder's own rendition, so the
                        // caller's instance is the one handed to the player.
                        if (forceVideoRendition != null) {
                            videoRendition = forceVideoRendition;
                        }

                        // A takeover module plays only if its first video sub-module has a
                        // positive guid and a container layout, and that guid equals the
                        // rendition's. Its mute flag comes straight from the audio preference
                        // rather than from isInMute.
                        if(holder.isTakeoverModule() && holder instanceof TakeoverViewHolder){

                            TakeoverViewHolder takeoverViewHolder = (TakeoverViewHolder) holder;

                            long takeoverFullVideoId = takeoverViewHolder.getFirstVideoSubModuleGuid();
                            RelativeLayout takeoverVideoLayout = takeoverViewHolder.getFirstVideoSubModuleVideoContainer();

                            // Both guids must be positive and equal. Otherwise nothing plays, but
                            // the guid is still returned below.
                            if(takeoverFullVideoId > 0 && videoRendition.getGuid() > 0
                                    && takeoverVideoLayout != null && videoRendition.getGuid() == takeoverFullVideoId){

                                Log.d("InlineLog", "InlineRecyclerViewScrollListener - processInlineVideo: calling playInlineVideoForTakeoverModule");

                                ((InlineVideoPlayerRecyclerView) recyclerView).playInlineVideoForTakeoverModule(videoRendition, videoData, holder, forLiveVideo, AbcPreferences.getVideoPlayerAudioDefaultState(mContext), takeoverFullVideoId, takeoverVideoLayout);

                            }

                        } else {
                            // The recycler view must be an InlineVideoPlayerRecyclerView here, or
                            // the cast throws.
                            Log.d("InlineLog", "Most visible inline video to autostart Guid=" + videoRendition.getGuid() + " title=" + videoRendition.getTitle() + " isForLiveVideo=" + forLiveVideo);
                            ((InlineVideoPlayerRecyclerView) recyclerView).playInlineVideo(videoRendition, videoData, holder, forLiveVideo, isInMute);
                        }
                        // Returned whether or not a takeover play call was made.
                        return videoRendition.getGuid();
                    } else {
                        // Tells the caller which video is most visible even though the forced
                        // rendition was not played.
                        return videoRendition.getGuid();
                    }
                } else {
                    Log.d("InlineLog", "Could not get video rendition from view model");
                }
            } else {
                Log.d("InlineLog", "No View Holder!");
            }
        } else {
            Log.d("InlineLog", "No Inline Video To Autostart");
        }

        Log.d("InlineLog", "Process Inline Video End ***");

        // Reached when no video passed the threshold, or the chosen holder or its rendition was
        // null.
        return -1;
    }



}
