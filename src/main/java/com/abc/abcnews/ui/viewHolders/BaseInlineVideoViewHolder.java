/*
 * Holds the container and spinner that an inline video module uses inside a list row, and lets
 * callers attach and detach a video view there. initInlineVideoContainer must run first with the
 * module's view, because it finds the container and spinner. Until then, adding or removing a view
 * only logs and spinner changes do nothing. A takeover variant can switch to another container
 * before adding. The takeover, live and autoplay flags are plain state that callers set and read,
 * and the on... callbacks are empty hooks.
 */
package com.abc.abcnews.ui.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.views.IntegratedVideoView;
import com.torlator.tools.Log;

/**
 * View Holder for Inline Modules which will be hosting videos. Includes initialization methods of views related to the video within the video module.
 */
public class BaseInlineVideoViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set when a view is added and cleared when one is removed; it is null while no video is
     * attached through this holder.
     */
    protected IntegratedVideoView mVideoView;
    protected VideoRendition mVideoRendition;
    protected NewsItem mVideoNewsItem;

    private RelativeLayout mVideoParentContainer;
    private View mParentVideoView;
    private ProgressBar mVideoSpinner;

    private boolean mIsTakeoverModule = false;
    private boolean mIsTakeoverLiveVideo = false;

    private boolean mIsLiveVideo = false;
    /**
     * False until setShouldAutoplayInlineVideo is called; nothing in this class reads it except
     * the getter.
     */
    private boolean mShouldAutoplayInlineVideo;

    public BaseInlineVideoViewHolder(View itemView) {
        super(itemView);
    }

    public void setParentVideoView(View parentVideoView) {
        this.mParentVideoView = parentVideoView;
    }

    public View getParentVideoView() {
        return mParentVideoView;
    }

    public NewsItem getVideoNewsItem() {
        return mVideoNewsItem;
    }

    public void setShouldAutoplayInlineVideo(boolean shouldAutoplayInlineVideo) {
        mShouldAutoplayInlineVideo = shouldAutoplayInlineVideo;
    }

    public boolean isShouldAutoplayInlineVideo() {
        return mShouldAutoplayInlineVideo;
    }

    ///////////////// AUDIO METHODS //////////////////////////////////////////////////
    public boolean shouldStartInMute() {
        // Always true here, so a caller that checks this starts inline video muted unless a
        // subclass overrides it.
        return true;
    }

    public void initInlineVideoContainer(View parentVideoView) {
        // A null view is ignored, and the earlier parent view, container and spinner stay. If
        // either id is absent from parentVideoView, findViewById gives null for it, and later add,
        // remove or spinner calls skip that view.
        if (parentVideoView != null) {
            Log.d("VIDEOLOG", "BaseInlineVideoViewHolder - Init Inline Video Container Done.");

            mParentVideoView = parentVideoView;
            mVideoParentContainer = (RelativeLayout) mParentVideoView.findViewById(R.id.module_video_parent);
            mVideoSpinner = (ProgressBar) mParentVideoView.findViewById(R.id.module_video_spinner);
        }
    }

    public void addVideoViewToContainer(View videoView) {
        // The container must have been set by initInlineVideoContainer or the takeover variant. It
        // is made visible before the view is added, and videoView must be an IntegratedVideoView
        // for the cast.
        if (mVideoParentContainer != null) {
            mVideoParentContainer.setVisibility(View.VISIBLE);
            mVideoParentContainer.addView(videoView);
            mVideoView = (IntegratedVideoView) videoView;
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(16, 9));
        } else {
            Log.d("VIDEOLOG", "BaseInlineVideoViewHolder - No Parent Container - Can't add video view!");
        }
    }

    public void addVideoViewToContainerInTakeover(View takeoverParentContainer, View videoView) {
        if (takeoverParentContainer instanceof RelativeLayout) {
            // A non-RelativeLayout container is ignored. The view then goes into whatever
            // container was set before, or is not added at all if none was.
            mVideoParentContainer = (RelativeLayout) takeoverParentContainer;
        }
        addVideoViewToContainer(videoView);
    }

    public void removeVideoViewFromContainer(View videoView) {
        // The container is hidden and mVideoView cleared even if videoView was not one of its
        // children. The child counts logged before and after show whether removeView actually took
        // anything out.
        if (mVideoParentContainer != null) {
            Log.d("VIDEOLOG", "BaseInlineVideoViewHolder - Removed Video View... mVideoParentContainer Count Before = " + mVideoParentContainer.getChildCount());
            mVideoParentContainer.removeView(videoView);
            mVideoParentContainer.setVisibility(View.GONE);
            mVideoView = null;
            Log.d("VIDEOLOG", "BaseInlineVideoViewHolder - Removed Video View... mVideoParentContainer Count After = " + mVideoParentContainer.getChildCount());
        } else {
            Log.d("VIDEOLOG", "BaseInlineVideoViewHolder - No Parent Container - Can't remove video view!");
        }
    }

    public void setIsTakeoverModule(boolean isTakeoverModule) {
        mIsTakeoverModule = isTakeoverModule;
    }

    public boolean isTakeoverModule() {
        return mIsTakeoverModule;
    }

    public IntegratedVideoView getIntegratedVideoView() {
        return mVideoView;
    }

    public Boolean isLiveVideo() {
        // Autoboxed from a primitive field, so the result is never null.
        return mIsLiveVideo;
    }

    public Boolean isTakeoverLiveVideo() {
        return mIsTakeoverLiveVideo;
    }

    public View getVideoParentContainer() {
        return mVideoParentContainer;
    }

    public void setVideoSpinner(int spinnerState) {
        // spinnerState is a View visibility value such as View.VISIBLE or View.GONE; while no
        // spinner has been found, calls do nothing.
        if (mVideoSpinner != null) {
            mVideoSpinner.setVisibility(spinnerState);
        }
    }

    public VideoRendition getVideoRendition() {
        return mVideoRendition;
    }

    public void setLiveVideo(boolean isLiveVideo) {
        mIsLiveVideo = isLiveVideo;
    }

    // Empty by default; subclasses may override
    public void onVideoControlsShown() {
    }

    // Empty by default; subclasses may override
    public void onVideoStarted() {
    }

    // Empty by default; subclasses may override
    public void onVideoStart() {
    }

    // Empty by default; subclasses may override
    public void onScroll() {
    }

    // Empty by default; subclasses may override
    public void onVideoStop() {
    }

}
