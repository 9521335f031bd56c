/*
 * Plays video inside the rows of this list, keeping one shared video view that moves into
 * whichever row asks to play and tracking the playing item through its guid, rendition, news item,
 * view holder and row view. A play request stops any earlier video, records the new state, creates
 * the video view if needed, attaches it to the holder's container and calls loadAndPlayVideo. URL
 * resolution then calls back into playVideo, which loads the first URL on the UI thread. Player
 * callbacks forward events to streaming analytics, the view holder and the progress listener, and
 * switch the activity between a fullscreen landscape layout and portrait. stopExistingPlayingView,
 * teardownVideoView and resetCurrentPlayingVideoData form the common exit path, and a child detach
 * listener uses that path when the playing row scrolls away.
 */
package com.abc.abcnews.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.abc.abcnews.R;
import com.abc.abcnews.comscore.AbcStreamingTagManager;
import com.abc.abcnews.data.MainConfig;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.model.TakeoverModuleType;
import com.abc.abcnews.service.VideoOverlayService;
import com.abc.abcnews.tracking.BlueKaiTracking;
import com.abc.abcnews.tracking.EventActivityTracker;
import com.abc.abcnews.ui.BaseActivity;
import com.abc.abcnews.ui.NonScrollableLinearLayoutManager;
import com.abc.abcnews.ui.modules.viewholders.DailyRewindViewHolder;
import com.abc.abcnews.ui.modules.viewholders.TakeoverViewHolder;
import com.abc.abcnews.ui.video.InlineVideoPlayerRecyclerViewProgressCallback;
import com.abc.abcnews.ui.video.VideoActionPlayBackControls;
import com.abc.abcnews.ui.viewHolders.BaseInlineVideoViewHolder;
import com.abc.abcnews.ui.viewHolders.VideoPlaylistItemViewHolder;
import com.abc.abcnews.util.VideoItemUtil;
import com.abc.abcnews.util.VideoItemUtil.PlayVideoCallbackI;
import com.abc.abcnews.util.VideoUtil;
import com.abc.abcnews.views.IntegratedVideoView;
import com.torlator.tools.Log;
import com.torlator.ui.BRDisabableViewPager;
import com.torlator.ui.video.BRIntegratedVideoView.BRIntegratedVideoViewListener;
import com.torlator.ui.video.BRMediaController.OnPlayerControlsShownListener;
import com.torlator.ui.video.BRMediaController.SeekToType;
import com.torlator.ui.video.BRVideoView;
import com.torlator.ui.video.VideoViewAudioChangeListener;
import com.torlator.ui.video.model.VideoClosedCaptions;

import java.io.IOException;
import java.util.List;

/**
 * RecyclerView that plays videos inline within its rows and handles switching
 * between the inline and the fullscreen landscape presentation.
 */
public class InlineVideoPlayerRecyclerView extends RecyclerView implements BRIntegratedVideoViewListener,
        PlayVideoCallbackI {
    /**
     * Sentinel held in mCurrentlyPlayingGuid while nothing is playing. playInlineVideo compares
     * against it before deciding whether an earlier video must be stopped.
     */
    public static final int NOT_PLAYING_GUID = -1;
    protected Context mContext;
    @Nullable
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @Nullable
    protected IntegratedVideoView mVideoView;
    /**
     * Set true in loadAndPlayVideo and cleared only in teardownVideoView when a video view
     * existed. resetCurrentPlayingVideoData leaves it alone. stopExistingPlayingView and the
     * detach listener both require it to be true before they act.
     */
    private boolean mIsPlayingVideo = false;
    @Nullable
    protected View mCurrentlyPlayingVideoRowView;
    /**
     * For takeover modules this holds the caller's specialTakeoverGuid rather than the rendition
     * guid. Callbacks report this value to analytics and to the progress listener.
     */
    protected long mCurrentlyPlayingGuid = NOT_PLAYING_GUID;
    @Nullable
    protected VideoRendition mCurrentlyPlayingVideoRendition;
    @Nullable
    private NewsItem mCurrentlyPlayingVideoNewsItem;
    private boolean mIsLiveVideo;
    @Nullable
    private BaseInlineVideoViewHolder mCurrentlyPlayingViewHolder;
    @Nullable
    private TakeoverModuleType mCurrentlyPlayingTakeoverSubModuleType;
    /**
     * One-shot start offset applied in onVideoStarted and then set back to 0. A value of zero or
     * less means no seek.
     */
    private int seekPositionOnStart = 0;
    /**
     * Player position at the last error retry, or -1 when there has been none. onVideoError uses
     * it to stop instead of retrying twice at the same position.
     */
    private long mLastErrorPosition = -1;
    /**
     * Read from this view in initializeRecyclerView and written back to the activity's decor view
     * by showSystemUI when leaving landscape.
     */
    private int mDefaultSystemUiVisibilityFlags;
    /**
     * Kept so onVideoStarted can pass it to setupDefaultSoundMode once the player is running.
     */
    private boolean mShouldStartInMute;
    @Nullable
    private VideoViewAudioChangeListener mVideoViewAudioChangeListener;
    @Nullable
    protected InlineVideoPlayerRecyclerViewProgressCallback mVideoProgressListener;
    @Nullable
    private VideoActionPlayBackControls mVideoActionPlayBackControls;
    /**
     * URLs delivered by playVideo. The first entry is removed as it is loaded, so whatever remains
     * is the rest of the list.
     */
    private List<String> mUrlPlaylist;

    /**
     * All three constructors keep the context and register the detach listener. Later code casts
     * the context to Activity, AppCompatActivity or BaseActivity, so the window, toolbar and
     * orientation handling depend on it being such an activity.
     */
    public InlineVideoPlayerRecyclerView(Context context) {
        super(context);
        mContext = context;
        initializeRecyclerView();
    }

    public InlineVideoPlayerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initializeRecyclerView();
    }

    public InlineVideoPlayerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initializeRecyclerView();
    }

    /**
     * Generate a new VideoView if one is needed
     */
    private void generateVideoView() {
        // Reuses an existing player. Because teardownVideoView nulls mVideoView, a fresh player is
        // built on the first play after each stop. SEEK_TO_BUFFER is only the starting mode, since
        // loadVideo picks the mode per rendition. Registering this as the listener routes every
        // player event to the callbacks below.
        if (mVideoView == null) {
            Log.d("VIDEOLOG", "InlineRV - generateVideoView, new BRIntegratedVideoView!");
            mVideoView = new IntegratedVideoView(mContext);
            mVideoView.setSeekToType(SeekToType.SEEK_TO_BUFFER);
            mVideoView.setIntegrateVideoViewListener(this);
        } else {
            Log.d("VIDEOLOG", "InlineRV - generateVideoView Nope - Instance alreayd exists");
        }
    }

    // For takeovers
    @Nullable
    private TakeoverModuleType getCurrentlyPlayingTakeoverModuleType() {
        // The video view's third ancestor is the container whose tag marks the takeover module
        // type.
        try {
            // A null mVideoView, or fewer than three ancestors, throws NullPointerException; the
            // catch turns that into null, meaning the video is not in a takeover.
            if (!(mVideoView.getParent().getParent().getParent() instanceof View)) return null;
            View videoContainer = (View) mVideoView.getParent().getParent().getParent();
            if (!(videoContainer.getTag() instanceof TakeoverModuleType)) return null;
            return (TakeoverModuleType) videoContainer.getTag();
        } catch (NullPointerException e) {
            return null;
        }

    }


    /**
     * Pads the whole takeover content container: zero on all sides in fullscreen, otherwise the
     * takeover_container_padding dimension on all four sides.
     */
    private void hideOrSetTakeoverContainerPadding(boolean isFullScreen, LinearLayout childLayout) {
        if (isFullScreen) {
            childLayout.setPadding(0, 0, 0, 0);
        } else {
            final int CONTAINER_PADDING = (int) getResources().getDimension(R.dimen.takeover_container_padding);
            childLayout.setPadding(CONTAINER_PADDING, CONTAINER_PADDING, CONTAINER_PADDING, CONTAINER_PADDING);
        }
    }

    /**
     * Gives the playing module's parent container zero padding in fullscreen, otherwise only a
     * bottom padding. It then applies the visibility the caller passes (GONE in fullscreen,
     * VISIBLE otherwise) to the divider and text views of a LIVE_VIDEO or FEATURED_CONTENT_VIDEO
     * module. Other types get the padding change only. Each lookup may find nothing, and a missing
     * view is simply skipped.
     */
    private void hideOrShowVideoSubModuleUI(boolean isFullScreen, int visibility, LinearLayout subModuleParentContainer, TakeoverModuleType moduleType) {
        if (subModuleParentContainer != null) {
            if (isFullScreen) {
                subModuleParentContainer.setPadding(0, 0, 0, 0);
            } else {
                subModuleParentContainer.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.takeover_live_video_sub_module_parent_bottom_padding));
            }
            if (TakeoverModuleType.LIVE_VIDEO.equals(moduleType)) {
                final LinearLayout liveVideoStaticTextContainer = subModuleParentContainer.findViewById(R.id.takeover_live_video_static_text_container);
                final View liveVideoTopDividerView = subModuleParentContainer.findViewById(R.id.takeover_live_video_top_divider);
                if (liveVideoTopDividerView != null) {
                    liveVideoTopDividerView.setVisibility(visibility);
                }
                if (liveVideoStaticTextContainer != null) {
                    liveVideoStaticTextContainer.setVisibility(visibility);
                }
            } else if (TakeoverModuleType.FEATURED_CONTENT_VIDEO.equals(moduleType)) {
                final LinearLayout featuredContentStaticTextContainer = subModuleParentContainer.findViewById(R.id.takeover_featured_content_text_container);
                final TextView featuredContentHeaderTitle = (TextView) subModuleParentContainer.findViewById(R.id.takeover_featured_content_headline_title);
                final View featuredContentTopDivider = subModuleParentContainer.findViewById(R.id.takeover_featured_content_top_divider);
                if (featuredContentTopDivider != null) {
                    featuredContentTopDivider.setVisibility(visibility);
                }
                if (featuredContentStaticTextContainer != null) {
                    featuredContentStaticTextContainer.setVisibility(visibility);
                }
                if (featuredContentHeaderTitle != null) {
                    featuredContentHeaderTitle.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Applies the caller's visibility to the takeover title, subtitle and spacing container inside
     * the playing takeover. Any of them that the layout lacks is skipped.
     */
    private void hideTakeoverParentContainerHeader(int visibility, RelativeLayout currentVideoItemContainer) {
        final TextView takeoverHeaderTitle = currentVideoItemContainer.findViewById(R.id.takeover_title);
        final TextView takeoverHeaderSubTitle = currentVideoItemContainer.findViewById(R.id.takeover_subtitle);
        final LinearLayout spacingContainer = currentVideoItemContainer.findViewById(R.id.top_stories_module_spacing_container);
        if (spacingContainer != null) {
            spacingContainer.setVisibility(visibility);
        }
        if (takeoverHeaderTitle != null) {
            takeoverHeaderTitle.setVisibility(visibility);
        }
        if (takeoverHeaderSubTitle != null) {
            takeoverHeaderSubTitle.setVisibility(visibility);
        }
    }

    /**
     * Called from every constructor. The listener ties playback to row visibility, and the flags
     * read here become the defaults that showSystemUI restores.
     */
    private void initializeRecyclerView() {
        addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Called when a child item view is detached.
                // When the row holding the playing video goes off screen, we have to stop the video from currently playing.
                Log.d("VIDEOLOG", "InlineRV - onChildDetachedFromWindow 1 isCurrentlyPlayingVideo = " + mIsPlayingVideo + " ismCurrentlyPlayingVideoRowViewNull=" + (mCurrentlyPlayingVideoRowView == null));
                // Matches only the exact row view instance recorded at play time. The non-forced
                // stop is used, so it takes effect only while the player reports it is playing; a
                // paused video whose row leaves the screen is left attached.
                if (mIsPlayingVideo && mCurrentlyPlayingVideoRowView != null &&
                        mCurrentlyPlayingVideoRowView.equals(view)) {
                    Log.d("VIDEOLOG", "InlineRV - onChildDetachedFromWindow 2 MATCH");

                    stopExistingPlayingView();
                } else {
                    Log.d("VIDEOLOG", "InlineRV - onChildDetachedFromWindow 3 NOT Stopping Video.");
                }
            }
        });

        // Read at construction time, before any fullscreen change has altered the flags.
        mDefaultSystemUiVisibilityFlags = getSystemUiVisibility();
    }

    /**
     * Clears the guid, row, rendition, news item, live flag and last error position. The view holder, takeover type and
     * mIsPlayingVideo are left as they are.
     */
    private void resetCurrentPlayingVideoData() {
        Log.d("VIDEOLOG", "InlineRV - resetCurrentPlayingVideoData()");
        // Putting the guid back to the sentinel lets a later playInlineVideo call start the same
        // guid again instead of skipping it.
        mCurrentlyPlayingGuid = NOT_PLAYING_GUID;
        mCurrentlyPlayingVideoRowView = null;
        mCurrentlyPlayingVideoRendition = null;
        mCurrentlyPlayingVideoNewsItem = null;
        mIsLiveVideo = false;
        mLastErrorPosition = -1;
    }

    /**
     * Looks the navigation bar up in the hosting activity. It does nothing when the context is not
     * an AppCompatActivity or the layout has no such view.
     */
    private void setBottomNavBarVisibility(int visibility) {
        if (mContext != null && mContext instanceof AppCompatActivity) {
            View navigationBar = ((AppCompatActivity) mContext).findViewById(R.id.main_navigation_container);
            if (navigationBar != null) {
                navigationBar.setVisibility(visibility);
            }
        }
    }

    /**
     * Same lookup as the navigation bar, for the breaking news container. A missing view or a
     * non-AppCompatActivity context leaves it untouched.
     */
    private void setBreakingNewsContainerVisibility(int visibility) {
        if (mContext != null && mContext instanceof AppCompatActivity) {
            FrameLayout breakingNewsContainer = ((AppCompatActivity) mContext).findViewById(R.id.breaking_news_include_container);
            if (breakingNewsContainer != null) {
                breakingNewsContainer.setVisibility(visibility);
            }
        }
    }

    /**
     * Enters the fullscreen layout in this order: hide the navigation bar, the breaking news bar
     * and the toolbar, request landscape, adjust a daily rewind module, then collapse a takeover
     * module. Finally it stops the section pager from paging.
     */
    private void setScreenToFullVideoLandscape() {

        if (mContext != null) {
            setBottomNavBarVisibility(View.GONE);
            setBreakingNewsContainerVisibility(View.GONE);
            // Hide the toolbar so we can have the video span the whole length
            ((BaseActivity) mContext).getToolbar().setVisibility(View.GONE);
            // Then finally make sure the orientation is set
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setupDailyRewindModuleForLandscape();
            // Read from the view hierarchy while the video view still sits in its takeover
            // container, then stored so setScreenToPortrait can undo the same module.
            mCurrentlyPlayingTakeoverSubModuleType = getCurrentlyPlayingTakeoverModuleType();
            if (mCurrentlyPlayingTakeoverSubModuleType != null) {
                setupTakeoverVideoModuleForFullscreen(true, mCurrentlyPlayingTakeoverSubModuleType);
            }
            // Paging stays off until unlockControlsForPortrait re-enables it on the portrait
            // configuration change.
            final BRDisabableViewPager viewPager = ((Activity) mContext).findViewById(R.id.section_pager);
            if (viewPager != null) {
                viewPager.setPagingEnabled(false);
            }
        }
    }

    private void setupDailyRewindModuleForLandscape() {
        // Acts only when the playing holder is a DailyRewindViewHolder. findViewById on this list
        // returns the first matching descendant, so only the first daily rewind row found is
        // changed.
        if (mCurrentlyPlayingViewHolder != null && mCurrentlyPlayingViewHolder instanceof DailyRewindViewHolder) {
            // if fullscreen, full screen by default, disable padding
            final RelativeLayout dailyRewindStaticContainer = findViewById(R.id.daily_rewind_static_container);
            if (dailyRewindStaticContainer != null) {
                dailyRewindStaticContainer.setVisibility(View.GONE);
            }
            final RelativeLayout dailyRewindMainContainer = findViewById(R.id.daily_rewind_main_container);
            if (dailyRewindMainContainer != null) {
                dailyRewindMainContainer.setPadding(0, 0, 0, 0);
            }
        }
    }

    private void setupDailyRewindModuleForPortrait() {
        // Mirror of the landscape setup: it shows the static container again and restores
        // daily_rewind_container_padding on every side. It does nothing unless the playing holder
        // is a DailyRewindViewHolder.
        if (mCurrentlyPlayingViewHolder != null && mCurrentlyPlayingViewHolder instanceof DailyRewindViewHolder) {
            // back from fullscreen, show the static container and restore padding
            final RelativeLayout dailyRewindStaticContainer = findViewById(R.id.daily_rewind_static_container);
            if (dailyRewindStaticContainer != null) {
                dailyRewindStaticContainer.setVisibility(View.VISIBLE);
            }
            final RelativeLayout dailyRewindMainContainer = findViewById(R.id.daily_rewind_main_container);
            if (dailyRewindMainContainer != null) {
                final int CONTAINER_PADDING = (int) getResources().getDimension(R.dimen.daily_rewind_container_padding);
                dailyRewindMainContainer.setPadding(CONTAINER_PADDING, CONTAINER_PADDING, CONTAINER_PADDING, CONTAINER_PADDING);
            }
        }
    }

    /**
     * Collapses or restores a takeover around the playing video. Children of the content container
     * tagged with another module type get inverseVisibility. Children of the same type get it too,
     * unless their module_video_parent tag equals the playing guid, in which case only their
     * sub-module UI is adjusted. Children without a TakeoverModuleType tag are never touched, and
     * neither are same-type children with no matching video container.
     */
    private void setupTakeoverVideoModuleForFullscreen(boolean isFullScreen, TakeoverModuleType takeoverModuleType) {
        if (mCurrentlyPlayingViewHolder != null && mCurrentlyPlayingViewHolder instanceof TakeoverViewHolder && takeoverModuleType != null) {
            // Have to determine what type of takeover module this is so that we can determine where its parent container is located
            // within the takeover parent container
            // so that we can hide all the views that aren't the current video module

            int inverseVisibility;
            // In fullscreen everything except the playing video is hidden with GONE, and leaving
            // fullscreen sets those views back to VISIBLE.
            if (isFullScreen) {
                inverseVisibility = View.GONE;
            } else {
                inverseVisibility = View.VISIBLE;
            }
            if (mCurrentlyPlayingViewHolder.getParentVideoView() instanceof RelativeLayout) {
                // The currently playing takeover parent container
                final RelativeLayout currentVideoItemContainer = (RelativeLayout) mCurrentlyPlayingViewHolder.getParentVideoView();
                // Now handle the header
                hideTakeoverParentContainerHeader(inverseVisibility, currentVideoItemContainer);


                final LinearLayout takeoverContentContainer = currentVideoItemContainer.findViewById(R.id.takeover_content_container);
                if (takeoverContentContainer != null) {
                    // The padding call sits inside the loop, so the same values are applied once
                    // per child; a container with no children keeps its padding.
                    for (int x = 0; x < takeoverContentContainer.getChildCount(); x++) {
                        // Manipulate the spacing of the takeover content container
                        hideOrSetTakeoverContainerPadding(isFullScreen, takeoverContentContainer);

                        if (takeoverContentContainer.getChildAt(x).getTag() != null && takeoverContentContainer.getChildAt(x).getTag() instanceof TakeoverModuleType) {
                            //Check to make sure tag is a takeover module
                            if (takeoverModuleType.equals(takeoverContentContainer.getChildAt(x).getTag())) {
                                // If it's the same type of takeover module that is currently playing
                                final View childAtX = takeoverContentContainer.getChildAt(x);
                                View takeoverVideoContainer = null;
                                // Find the correct takeover video container

                                if (TakeoverModuleType.LIVE_VIDEO.equals(takeoverModuleType)) {
                                    takeoverVideoContainer = childAtX.findViewById(R.id.takeover_live_video_video_container);
                                } else if (TakeoverModuleType.FEATURED_CONTENT_VIDEO.equals(takeoverModuleType)) {
                                    takeoverVideoContainer = childAtX.findViewById(R.id.takeover_featured_content_video_container);
                                }

                                if (takeoverVideoContainer != null) {
                                    // Using the above make sure we aren't hiding the actual container with the module video parent.
                                    final Long parentGuidTag = (Long) takeoverVideoContainer.findViewById(R.id.module_video_parent).getTag();
                                    if (parentGuidTag == mCurrentlyPlayingGuid) {
                                        // If this is the video that is playing, only adjust its own sub module UI instead of hiding it
                                        LinearLayout smallTitleContainerParentContainer = null;
                                        if (TakeoverModuleType.LIVE_VIDEO.equals(takeoverModuleType)) {
                                            smallTitleContainerParentContainer = childAtX.findViewById(R.id.takeover_live_video_parent_container);
                                        } else if (TakeoverModuleType.FEATURED_CONTENT_VIDEO.equals(takeoverModuleType)) {
                                            smallTitleContainerParentContainer = childAtX.findViewById(R.id.takeover_featured_content_parent_container);
                                        }
                                        if (smallTitleContainerParentContainer != null) {
                                            hideOrShowVideoSubModuleUI(isFullScreen, inverseVisibility, smallTitleContainerParentContainer, takeoverModuleType);
                                        }
                                    } else {
                                        //Non current video takeover module
                                        takeoverContentContainer.getChildAt(x).setVisibility(inverseVisibility);
                                    }
                                }
                            } else {
                                //Not the same takeover type
                                takeoverContentContainer.getChildAt(x).setVisibility(inverseVisibility);
                            }
                        }

                    }
                }
            }
            // Hide/show the module spacing container while the takeover video is fullscreen
            final LinearLayout moduleSpacingContainer = findViewById(R.id.top_stories_module_spacing_container);
            // Looked up among this list's descendants, so the first spacing container found is the
            // one toggled.
            if (moduleSpacingContainer != null) {
                moduleSpacingContainer.setVisibility(inverseVisibility);
            }
        }
    }

    /**
     * Writes back the flags captured at construction, which undoes hideSystemUI.
     */
    private void showSystemUI() {
        // Show the system bars
        if (mContext != null) {
            ((AppCompatActivity) mContext).getWindow().getDecorView().setSystemUiVisibility(mDefaultSystemUiVisibilityFlags);
        }
    }

    /**
     * Notifies the holder and the progress listener before anything is cleared, so both still see
     * the current guid. It releases the player and any action controls, and clears mIsPlayingVideo
     * only when a player existed.
     */
    private void teardownVideoView() {
        if (mContext instanceof Activity) {
            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (mCurrentlyPlayingViewHolder != null) {
            mCurrentlyPlayingViewHolder.onVideoStop();
        }
        if (mVideoProgressListener != null) {
            mVideoProgressListener.onVideoStop(mCurrentlyPlayingGuid);
        }
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.clearListeners();
            // With mVideoView null, generateVideoView builds a fresh player on the next play
            // request.
            mVideoView = null; // set to null so that we can generate a new one
            // If the playback controls were created, destroy them and clean them up.
            if (mVideoActionPlayBackControls != null) {
                mVideoActionPlayBackControls.destroyView(getContext());
                mVideoActionPlayBackControls = null;
            }
            mIsPlayingVideo = false;
        }
    }

    /**
     * Reverses lockControlsForLandscape: it restores list scrolling, the default system UI flags,
     * section paging and the drawer. A missing pager or drawer is skipped.
     */
    private void unlockControlsForPortrait(DrawerLayout drawerLayout, BRDisabableViewPager viewPager) {
        // Unlock scroll so that the user can navigate between tabs and open the drawer
        ((NonScrollableLinearLayoutManager) getLayoutManager()).setScrollable(true);

        // Restore the default system UI flags
        showSystemUI();

        if (viewPager != null) {
            viewPager.setPagingEnabled(true);
        }

        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * The holder that received the video view, or null before the first play.
     */
    public BaseInlineVideoViewHolder getCurrentlyPlayingViewHolder() {
        return mCurrentlyPlayingViewHolder;
    }

    /**
     * Enables sticky immersive mode.
     */
    protected void hideSystemUI() {
        // Below KitKat the flags are left unchanged, so the bars stay visible in landscape.
        if (mContext != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((AppCompatActivity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public boolean isPlayingVideo() {
        return mIsPlayingVideo;
    }

    /**
     * Reports false when no player exists.
     */
    public boolean isVideoMuted() {
        if (mVideoView != null) {
            return mVideoView.isMuted();
        }
        return false;
    }

    /**
     * mIsPlayingVideo is set before loadVideo, so a forced stop triggered by a URL failure inside
     * loadVideo passes its guard and tears the player down.
     */
    public void loadAndPlayVideo(VideoRendition videoRendition) {
        if (mCurrentlyPlayingViewHolder != null) {
            mCurrentlyPlayingViewHolder.onVideoStart();
        }
        mIsPlayingVideo = true;

        loadVideo(videoRendition);
        // loadVideo only starts URL resolution, and the stream itself is set later in the
        // playVideo callback. startPlayback relies on mVideoView having been created by
        // setupInlineVideoPlayState, and is skipped if loading tore the view down.
        if (mVideoView != null) {
            mVideoView.startPlayback();
        }
    }

    /**
     * Ignores a null rendition. Otherwise it needs mVideoView to exist, because it sets the seek
     * mode before URL resolution starts.
     */
    protected void loadVideo(VideoRendition videoRendition) {
        // Don't load a video that is null
        if (videoRendition != null) {
            Log.d("VIDEOLOG", "InlineRV - loadVideo() 1 with rendition=" +
                    videoRendition.getUrl() + " guid=" + videoRendition.getGuid() + " processUnicornUrl=" + videoRendition.getProcessedUnicornUrl());

            // The csid comes from the config key for the current time and day, and it is passed to
            // whichever URL resolver runs below.
            final MainConfig mainConfig = WebConfigurationManager.getInstance().getMainConfig(mContext);
            final String currentKey = mainConfig.getUrlKeyForCurrentTimeAndDay();
            final String csid = mainConfig.getTopStoriesCsidForKey(currentKey);

            // A rendition without a processed unicorn URL gets ENABLED seeking; one with such a
            // URL gets SEEK_TO_BUFFER.
            if (TextUtils.isEmpty(videoRendition.getProcessedUnicornUrl())) {
                Log.d("VIDEOLOG", "InlineRV - loadVideo() 2 - no processed unicorn URL, set seek type to ENABLED");
                mVideoView.setSeekToType(SeekToType.ENABLED);
            } else {
                Log.d("VIDEOLOG", "InlineRV - loadVideo() 3 - has unicorn processed URL, set seek type to SEEK_TO_BUFFER");
                mVideoView.setSeekToType(SeekToType.SEEK_TO_BUFFER);
            }
            // The branch is chosen from getProcessedUnicornUrlValue(), a different getter from the
            // one used for seek mode. Both paths pass this as the callback, so the resolved URLs
            // come back through playVideo. An IOException stops the playing view, and the analytics
            // below are still recorded.
            try {
                // Use the processed unicorn url if present, otherwise build the playlist from the rendition
                if (!TextUtils.isEmpty(videoRendition.getProcessedUnicornUrlValue())) {
                    VideoItemUtil.processUrlCallback(csid, videoRendition, false, this);
                } else {
                    VideoItemUtil.initUrlPlaylist(csid, videoRendition, false, this);
                }
            } catch (IOException e) {
                e.printStackTrace();
                stopExistingPlayingView(true);
            }

            EventActivityTracker.recordEvent(mContext, videoRendition.videoRenditionAnalytics);
            BlueKaiTracking.parseAndSendBlueKaiAnalytics(videoRendition.videoRenditionAnalytics);
        }
    }

    /**
     * Called from onConfigurationChanged when the device turns to landscape. It locks list
     * scrolling, system bars, section paging and the drawer, then pins the playing row to the top
     * of the list.
     */
    protected void lockControlsForLandscape(DrawerLayout drawerLayout, BRDisabableViewPager viewPager) {
        // Lock scroll so that the user can't navigate between tabs and can't open the drawer
        // in the left or right direction (left/right edge swipe will not work)
        if (getLayoutManager() instanceof NonScrollableLinearLayoutManager) {
            ((NonScrollableLinearLayoutManager) getLayoutManager()).setScrollable(false);
        }

        // Hides the system bars
        hideSystemUI();


        if (viewPager != null) {
            viewPager.setPagingEnabled(false);
        }

        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // Always scroll to the currently playing video view, so we know where to go when going to regular view
        if (mCurrentlyPlayingVideoRowView != null) {
            // The cast assumes a LinearLayoutManager, which NonScrollableLinearLayoutManager is
            // checked against above only for the scroll lock.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
            final int childAdapterPosition = getChildAdapterPosition(mCurrentlyPlayingVideoRowView);
            // Scroll so the row's top sits exactly at offset 0
            linearLayoutManager.scrollToPositionWithOffset(childAdapterPosition, 0);
        }
    }

    /**
     * Does nothing when no player exists, and the same holds for unmuteVideo.
     */
    public void muteVideo() {
        if (mVideoView != null) {
            mVideoView.muteVideo();
        }
    }

    /**
     * Tells the streaming tag manager that content playback has begun for the current guid once
     * the ad ends.
     */
    @Override
    public void notifyAdComplete() {
        Log.d("VIDEOLOG", "InlineRV - Notify Ad Complete - currentlyPlayingGuid=" + mCurrentlyPlayingGuid);

        //  ComScore - Track that the ad has finished playing
        AbcStreamingTagManager.getInstance().playVideoContentForId(mCurrentlyPlayingGuid, true);
    }

    /**
     * Ad play state changes are ignored here.
     */
    @Override
    public void notifyAdIsPlaying(boolean isPlaying) {
    }

    /**
     * Forwards the player's countdown number to the progress listener, paired with the current
     * guid.
     */
    @Override
    public void notifyCountDown(int currentCountDownNumber) {
        if (mVideoProgressListener != null) {
            mVideoProgressListener.onVideoProgress(mCurrentlyPlayingGuid, currentCountDownNumber);
        }
    }

    // Lock or unlock the surrounding controls when the orientation changes
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The superclass handles the change first, and then the surrounding controls are locked or
        // unlocked to match the new orientation.
        super.onConfigurationChanged(newConfig);
        // The drawer and pager may be absent from the activity's layout; the lock and unlock
        // methods skip them when null.
        DrawerLayout drawerLayout = ((Activity) mContext).findViewById(R.id.drawer_container);
        BRDisabableViewPager mViewPager = ((Activity) mContext).findViewById(R.id.section_pager);
        // Orientations other than landscape and portrait leave the controls as they are.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lockControlsForLandscape(drawerLayout, mViewPager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            unlockControlsForPortrait(drawerLayout, mViewPager);
        }
    }

    /**
     * Stops any playing video and tears down the video view
     */
    public void onDestroyVideo() {
        // The forced stop handles a normal playing state. The following teardown still releases a
        // player the stop skipped, for example when no holder was recorded or mIsPlayingVideo was
        // false.
        stopExistingPlayingView(true);
        teardownVideoView();

    }

    /**
     * Swipe refresh is turned back on only on Lollipop and later. The pager and drawer are
     * restored later, when the portrait configuration change arrives in onConfigurationChanged.
     */
    @Override
    public void onExitFullscreenRequested() {
        Log.d("VIDEOLOG", "InlineRV - On Exit Full Screen");

        if (mSwipeRefreshLayout != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Enable refresh
            mSwipeRefreshLayout.setEnabled(true);
        }
        setScreenToPortrait();

    }

    /**
     * Swipe refresh is disabled so a vertical swipe over the fullscreen video cannot trigger a
     * refresh.
     */
    @Override
    public void onFullscreenRequested() {
        Log.d("VIDEOLOG", "InlineRV - On Full Screen");
        if (mSwipeRefreshLayout != null) {
            // Disable refresh
            mSwipeRefreshLayout.setEnabled(false);
        }
        setScreenToFullVideoLandscape();
    }

    @Override
    public void onVideoComplete() {

        // Saved because the forced stop resets the guid. For example, if guid 42 completes, the
        // listener receives 42 rather than -1.
        long stoppedGuid = mCurrentlyPlayingGuid;

        Log.d("VIDEOLOG", "******** InlineRV - OnVideo COMPLETE Callback for " + mCurrentlyPlayingGuid);

        AbcStreamingTagManager.getInstance().stop();
        // Forced, because a completed video no longer reports itself as playing and a non-forced
        // stop would skip it.
        stopExistingPlayingView(true);

        // EXIT FULL SCREEN IF TRUE
        if (mContext != null && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onExitFullscreenRequested();
        }
        if (mVideoProgressListener != null) {
            mVideoProgressListener.onVideoComplete(stoppedGuid);
        }
    }

    @Override
    public void onVideoError(int frameworkError, int implementationError, boolean didVideoStart) {
        Log.d("VIDEOLOG", "InlineRV onVideoError frameworkError=" + VideoUtil.getFrameworkErrorMessage(frameworkError) +
                " implementationError=" + VideoUtil.getImplementationErrorMessage(implementationError) + " didVideoStart=" + didVideoStart);

        // On an error the player resumes from its current position, unless the last error was at
        // the same position, in which case playback is stopped.
        if (mVideoView == null) {
            return;
        }
        // Example: the first error at position 12000 stores 12000 and resumes there; a second
        // error still at 12000 stops playback. An error at a new position such as 15000 retries
        // again. A null player stops at once.
        BRVideoView videoPlayer = mVideoView.getVideoPlayer();
        if (videoPlayer != null && videoPlayer.getCurrentPosition() != mLastErrorPosition) {
            mLastErrorPosition = videoPlayer.getCurrentPosition();
            mVideoView.resumePlayback(videoPlayer.getCurrentPosition());
        } else {
            AbcStreamingTagManager.getInstance().stop();
            stopExistingPlayingView(true);
        }
    }

    /**
     * Only analytics are paused; the holder and the progress listener are not told about the
     * pause.
     */
    @Override
    public void onVideoPaused() {
        Log.d("VIDEOLOG", "******** InlineRV - OnVideo PAUSED Callback for " + mCurrentlyPlayingGuid);
        AbcStreamingTagManager.getInstance().pause();
    }

    /**
     * Runs each time the player reports a start. It applies a pending seek, starts content
     * analytics with the ad duration, notifies the holder and listener, passes the audio listener
     * to daily rewind rows, keeps the screen on, applies the sound mode, installs the controls
     * listener and sets up live mode when needed.
     */
    @Override
    public void onVideoStarted() {
        // A value set through setSeekPositionOnStart is used for this start only, then cleared.
        if (seekPositionOnStart > 0) {
            mVideoView.getVideoPlayer().seekTo(seekPositionOnStart);
            // reset
            seekPositionOnStart = 0;
        }
        Log.d("VIDEOLOG", "******** InlineRV - OnVideo STARTED Callback for " + mCurrentlyPlayingGuid + " isLiveVideo=" + mIsLiveVideo);
        // ComScore Start Content Video
        if (mCurrentlyPlayingVideoRendition != null) {
            AbcStreamingTagManager.getInstance().playContentForId(mCurrentlyPlayingGuid, mCurrentlyPlayingVideoRendition.getAdDuration(), mVideoView);
        }

        if (mVideoView != null) {
            Log.d("VIDEOLOG", "******** InlineRV - OnVideo STARTED Callback - Trying to update play controls. videoRenditionNull=" + (mCurrentlyPlayingVideoRendition == null) + " newsItemNull=" + (mCurrentlyPlayingVideoNewsItem == null));
            if (mCurrentlyPlayingViewHolder != null) {
                mCurrentlyPlayingViewHolder.onVideoStarted();
            }
            if (mVideoProgressListener != null) {
                mVideoProgressListener.onVideoStarted(mCurrentlyPlayingGuid);
            }

            // If this is a daily rewind view holder, pass the audio change listener on to the video view
            if (mCurrentlyPlayingViewHolder instanceof DailyRewindViewHolder && mVideoViewAudioChangeListener != null) {
                // Only daily rewind rows receive the audio change listener, and only when one has
                // been set.
                mVideoView.setVideoViewAudioChangeListener(mVideoViewAudioChangeListener);
            }

            // Keep the screen on while the video plays
            if (mContext != null && mContext instanceof Activity) {
                ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Sound mode is applied only when the context is an Activity, together with the
                // keep-screen-on flag.
                setupDefaultSoundMode(mShouldStartInMute);
            }


            // Each time the controls appear, the previous action controls are destroyed and new
            // ones are built in the player's action container. Playlist rows get them with no
            // rendition or news item, and other rows get the current ones.
            mVideoView.setOnPlayerControlShownListener(new OnPlayerControlsShownListener() {
                @Override
                public void onPlayerControlsShown() {
                    if (mVideoActionPlayBackControls != null) {
                        mVideoActionPlayBackControls.destroyView(getContext());
                    }
                    mVideoActionPlayBackControls = new VideoActionPlayBackControls(mVideoView.getActionContainer());
                    if (mCurrentlyPlayingViewHolder instanceof VideoPlaylistItemViewHolder) {
                        mCurrentlyPlayingViewHolder.onVideoControlsShown();
                        mVideoActionPlayBackControls.updatePlaybackControls(mContext, null, null);
                    } else {
                        mVideoActionPlayBackControls.updatePlaybackControls(mContext, mCurrentlyPlayingVideoRendition, mCurrentlyPlayingVideoNewsItem);
                    }
                }
            });
            // Live setup runs after the controls listener has been installed.
            if (mIsLiveVideo) {
                mVideoView.setupLiveVideoView();
            }
        } else {
            Log.d("VIDEOLOG", "******** InlineRV - OnVideo STARTED Callback BUT VIDEO VIEW IS NULL, BAD!");
        }

    }

    @Override
    public void onVideoStopped() {
        Log.d("VIDEOLOG", "******** InlineRV - OnVideo STOPPED Callback for " + mCurrentlyPlayingGuid);
        AbcStreamingTagManager.getInstance().stop();
        // Forced, since a stopped player no longer reports itself as playing.
        stopExistingPlayingView(true);
    }

    /**
     * Play a video inline
     */
    public void playInlineVideo(VideoRendition videoRendition, @Nullable NewsItem newsItem, BaseInlineVideoViewHolder baseInlineVideoViewHolder,
                                boolean shouldStartInMute) {
        // Plays the rendition as an on-demand video, passing false for the live flag.
        playInlineVideo(videoRendition, newsItem, baseInlineVideoViewHolder, false, shouldStartInMute);
    }

    /**
     * Example: with guid 5 playing, a request for 7 first makes a non-forced stop, then
     * setupInlineVideoPlayState forces one. A request for 5 while 5 plays is skipped. While the
     * overlay service is active nothing starts, although the earlier stop has already run.
     */
    public void playInlineVideo(VideoRendition videoRendition, @Nullable NewsItem newsItem, BaseInlineVideoViewHolder baseInlineVideoViewHolder, boolean isLiveVideo,
                                boolean shouldStartInMute) {

        if (videoRendition != null) {
            // If we're not already playing inline video for this item, then we need to do so:
            if (mCurrentlyPlayingGuid != NOT_PLAYING_GUID) {
                if (mCurrentlyPlayingGuid != videoRendition.getGuid()) {
                    // Stop any current videos playing
                    stopExistingPlayingView();
                }
            }
            Log.d("VIDEOLOG", "InlineRV - playInLineVideo() for guid=" + videoRendition.getGuid() + " VideoOverlayService.isServiceActive = " + VideoOverlayService.isServiceActive);
            if (mCurrentlyPlayingGuid != videoRendition.getGuid() && !VideoOverlayService.isServiceActive) {
                Log.d("VIDEOLOG", "\n\n----------------------InlineRV playInline Start----------------------------");
                Log.d("VIDEOLOG", "InlineRV - playInLineVideo() for guid=" + videoRendition.getGuid() + " isForLive=" + isLiveVideo);
                mIsLiveVideo = isLiveVideo;
                mShouldStartInMute = shouldStartInMute;
                setupInlineVideoPlayState(videoRendition, newsItem, baseInlineVideoViewHolder, isLiveVideo, shouldStartInMute, videoRendition.getGuid());
                // Only add the video view to the container if it doesn't already have a parent
                if (mVideoView.getParent() == null) {
                    Log.d("VIDEOLOG", "InlineRV - playInLineVideo() Add View To Container");
                    baseInlineVideoViewHolder.addVideoViewToContainer(mVideoView);
                } else {
                    Log.w("VIDEOLOG", "InlineRV - playInLineVideo() BAD CASE - TRYING TO ADD CONTAINER THAT ALREADY HAS A PARENT");
                }

                // Load the video and begin playback, everything is in place and ready
                loadAndPlayVideo(videoRendition);
            } else {
                if (VideoOverlayService.isServiceActive) {
                    Log.d("VIDEOLOG", "InlineRV - playInLineVideo() SKIP - VideoOverlayService is active");
                }
                if (mCurrentlyPlayingGuid == videoRendition.getGuid()) {
                    Log.d("VIDEOLOG", "InlineRV - playInLineVideo() SKIP - Trying to play already playing guid=" + mCurrentlyPlayingGuid);
                }

            }
        } else {
            Log.d("VIDEOLOG", "\n\n----------------------InlineRV playInline Start/END ---------------------------- BUT FAILED BECAUSE OF NULL VIDEO RENDITION");
        }
    }


    /**
     * This is a separate implementation of playInlineVideo for use in takeover modules.
     *
     * @param videoRendition
     * @param newsItem
     * @param baseInlineVideoViewHolder
     * @param isLiveVideo
     * @param shouldStartInMute
     * @param specialTakeoverGuid       - The guid that we use in the video view holder for the takeover module
     * @param takeoverVideoContainer    - The container the video view is added to within the takeover
     */
    public void playInlineVideoForTakeoverModule(VideoRendition videoRendition, @Nullable NewsItem newsItem, final BaseInlineVideoViewHolder baseInlineVideoViewHolder,
                                                 boolean isLiveVideo, boolean shouldStartInMute, long specialTakeoverGuid, View takeoverVideoContainer) {
        // Acts only for holders that report isTakeoverModule. Unlike playInlineVideo it compares
        // against specialTakeoverGuid, does not check the overlay service, and relies on the
        // forced stop inside setupInlineVideoPlayState.
        if (baseInlineVideoViewHolder.isTakeoverModule()) {
            if (videoRendition != null) {

                if (mCurrentlyPlayingGuid == specialTakeoverGuid) {
                    Log.d("VIDEOLOG", "InlineRV - playInlineVideoForTakeoverModule() SKIP - Trying to play already playing guid=" + mCurrentlyPlayingGuid);
                } else {
                    setupInlineVideoPlayState(videoRendition, newsItem, baseInlineVideoViewHolder, isLiveVideo, shouldStartInMute, specialTakeoverGuid);
                    // Only add the video view to the container if it doesn't already have a parent
                    if (mVideoView.getParent() == null) {
                        Log.d("VIDEOLOG", "InlineRV - playInlineVideoForTakeoverModule() Add View To Container");
                        baseInlineVideoViewHolder.addVideoViewToContainerInTakeover(takeoverVideoContainer, mVideoView);
                    } else {
                        Log.w("VIDEOLOG", "InlineRV - playInlineVideoForTakeoverModule() BAD CASE - TRYING TO ADD CONTAINER THAT ALREADY HAS A PARENT");
                    }

                    // Load the video and begin playback, everything is in place and ready
                    loadAndPlayVideo(videoRendition);
                }

            } else {
                Log.d("VIDEOLOG", "\n\n----------------------InlineRV playInline Start/END ---------------------------- BUT FAILED BECAUSE OF NULL VIDEO RENDITION");
            }
        }
    }

    @Override
    public void playVideo(List<String> usableUrlList, VideoClosedCaptions videoClosedCaptions) {
        Log.d("VIDEOLOG", "InlineRV - Play Video Callback 1");
        mUrlPlaylist = usableUrlList;
        if (mContext == null) {
            Log.d("VIDEOLOG", "InlineRV - Play Video Callback 2 - EXIT CAUSE NULL CONTEXT, BAD");
        } else {
            if (mContext instanceof Activity) {
                Log.d("VIDEOLOG", "InlineRV - Play Video Callback 2.5 - context IS activity");
            } else {
                Log.d("VIDEOLOG", "InlineRV - Play Video Callback 2.5 - context IS NOT activity bad sad ness");
            }
            // Load the video on the UI thread
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mUrlPlaylist != null && !mUrlPlaylist.isEmpty()) {
                        Log.d("VIDEOLOG", "InlineRV - Play Video Callback 3 with playlistSize=" + mUrlPlaylist.size() + " firstplaylistUrl=" + mUrlPlaylist.get(0));
                        if (mCurrentlyPlayingViewHolder != null) {
                            // The holder's spinner is hidden as soon as a non-empty list arrives,
                            // even if the player has since been torn down.
                            mCurrentlyPlayingViewHolder.setVideoSpinner(View.GONE); // remove spinner
                        }
                        if (mVideoView != null) {
                            if (mUrlPlaylist.get(0) != null) {
                                mVideoView.setVideoClosedCaptions(videoClosedCaptions);
                                // Example: with a list [a, b], the player loads a and mUrlPlaylist
                                // becomes [b].
                                mVideoView.loadVideo(Uri.parse(mUrlPlaylist.remove(0))); // load first url, remove from list
                            }
                        }
                        // The player can be torn down between the load request and this callback,
                        // for example when the row scrolled away, so the stale playing data is
                        // cleared.
                        if (mVideoView == null) {
                            Log.d("VIDEOLOG", "InlineRV - Play Video Callback 4 - VIDEOVIEW NULL! BAD! Reset just incase.");
                            resetCurrentPlayingVideoData();
                        }

                    } else {
                        Log.d("VIDEOLOG", "InlineRV - Play Video Callback 5 - PLAY LIST IS NULL! BAD");
                    }
                }
            });
        }
    }

    /**
     * Reverses setScreenToFullVideoLandscape: it restores the bars and toolbar, undoes the daily
     * rewind and takeover changes, requests portrait and restores list scrolling. The stored
     * takeover type is not cleared, so a later call restores the same module again.
     */
    public void setScreenToPortrait() {

        if (mContext != null) {
            setBottomNavBarVisibility(View.VISIBLE);
            setBreakingNewsContainerVisibility(View.VISIBLE);
            if (((BaseActivity) mContext).getToolbar() != null) {
                ((BaseActivity) mContext).getToolbar().setVisibility(View.VISIBLE);
            }
            setupDailyRewindModuleForPortrait();

            if (mCurrentlyPlayingTakeoverSubModuleType != null) {
                setupTakeoverVideoModuleForFullscreen(false, mCurrentlyPlayingTakeoverSubModuleType);
            }
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (getLayoutManager() instanceof NonScrollableLinearLayoutManager) {
                ((NonScrollableLinearLayoutManager) getLayoutManager()).setScrollable(true); // Return ability to scroll
            }
        }
    }

    /**
     * Consumed and reset by the next onVideoStarted.
     */
    public void setSeekPositionOnStart(int seekPositionOnStart) {
        this.seekPositionOnStart = seekPositionOnStart;
    }

    /**
     * The layout whose refresh gesture is disabled while a video is fullscreen.
     */
    public void setSwipeRefreshLayout(@Nullable SwipeRefreshLayout swipeRefreshLayout) {
        this.mSwipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * Passed to the player only when the playing holder is a daily rewind row, at video start.
     */
    public void setVideoAudioChangeListener(VideoViewAudioChangeListener videoAudioChangeListener) {
        this.mVideoViewAudioChangeListener = videoAudioChangeListener;
    }

    /**
     * Receives start, progress, stop and completion events, each keyed by the current guid.
     */
    public void setVideoProgressListener(InlineVideoPlayerRecyclerViewProgressCallback inlineVideoPlayerRecyclerViewProgressCallback) {
        mVideoProgressListener = inlineVideoPlayerRecyclerViewProgressCallback;
    }

    /**
     * This must be called to set the sound of the video appropriately for live vs on demand
     */
    public void setupDefaultSoundMode(boolean shouldStartInMute) {
        // For live video outside a takeover the audio listener always gets false, whatever
        // shouldStartInMute says. Takeover live video and on-demand video pass the caller's flag.
        if (mIsLiveVideo && !mCurrentlyPlayingViewHolder.isTakeoverLiveVideo()) {
            mVideoView.setAudioClickListener(mContext, false);
        } else {
            mVideoView.setAudioClickListener(mContext, shouldStartInMute);
        }
    }

    /**
     * The forced stop runs first because it clears the row, rendition, news item and guid. Setting
     * the new values before it would wipe them out. The player is generated last, so callers can
     * attach mVideoView right after this returns.
     */
    public void setupInlineVideoPlayState(VideoRendition videoRendition, @Nullable NewsItem newsItem, BaseInlineVideoViewHolder
            baseInlineVideoViewHolder, boolean isLiveVideo, boolean shouldStartInMute,
                                          long guidParam) {
        Log.d("VIDEOLOG", "\n\n----------------------InlineRV playInline Start----------------------------");
        Log.d("VIDEOLOG", "InlineRV - playInLineVideo() for guid=" + videoRendition.getGuid() + " isForLive=" + isLiveVideo);

        // Stop any current playing views
        stopExistingPlayingView(true);

        mIsLiveVideo = isLiveVideo;
        mShouldStartInMute = shouldStartInMute;
        mCurrentlyPlayingVideoRendition = videoRendition;
        mCurrentlyPlayingVideoNewsItem = newsItem;
        mCurrentlyPlayingViewHolder = baseInlineVideoViewHolder;
        mCurrentlyPlayingVideoRowView = baseInlineVideoViewHolder.getParentVideoView();

        Log.d("VIDEOLOG", "InlineRV - playInLineVideo() mCurrentlyPlayingVideoRowViewAfterSetNull?=" + (mCurrentlyPlayingVideoRowView == null));
        // Set the guid after stopping the existing view, since stopping resets it
        mCurrentlyPlayingGuid = guidParam;

        // Setup the video view
        generateVideoView();
    }

    /**
     * Stops only while the player reports it is playing, so a paused video stays attached.
     */
    public void stopExistingPlayingView() {
        stopExistingPlayingView(false);
    }

    public void stopExistingPlayingView(boolean force) {
        Log.d("VIDEOLOG", "\nInlineRV - stopExistingPlayingView() 1 maybe...Currently Playing GUID=" + mCurrentlyPlayingGuid);
        // Example: a paused video with force false fails the isVideoPlaying check and nothing
        // happens; with force true it is removed and torn down. Nothing happens either without a
        // holder, a player, or mIsPlayingVideo set.
        if (mIsPlayingVideo && mCurrentlyPlayingViewHolder != null && mVideoView != null && (mVideoView.isVideoPlaying() || force)) {
            Log.d("VIDEOLOG", "InlineRV - stopExistingPlayingView() 2 - STOPPING for guid =" + mCurrentlyPlayingGuid);

            AbcStreamingTagManager.getInstance().stop();
            // The player is taken out of the holder's container before teardown releases it.
            mCurrentlyPlayingViewHolder.removeVideoViewFromContainer(mVideoView);
            // Teardown runs before the reset, so mVideoProgressListener.onVideoStop receives the
            // guid that was stopped.
            teardownVideoView();
            resetCurrentPlayingVideoData();
            Log.d("VIDEOLOG", "InlineRV - stopExistingPlayingView() 2 - STOPPING COMPLETE");
        }
    }

    public void unmuteVideo() {
        if (mVideoView != null) {
            mVideoView.unmuteVideo();
        }
    }
}
