/*
 * Runs a vertically scrolling video playlist that plays items one after another and can shrink
 * into a floating overlay. Start data comes either from intent extras on the download path or from
 * a start event on PostDelayedEventBus. Both paths fill the same fields, set up the RecyclerView
 * and call initLoading, which either uses a handed-in list or runs the loader whose id equals the
 * playlist type. On success each loader callback ends in onLoadingComplete, which tops up short
 * lists with featured videos, drops duplicate guids, builds the adapter, and scrolls to and plays
 * the chosen item. Player callbacks then drive the countdown, autoplay and seeking. A touch
 * listener handles swipe-to-dismiss and swipe-to-skip, and the minimize button animates the
 * thumbnail into a corner before handing state to VideoOverlayService.
 */
package com.abc.abcnews.ui.videoPlaylist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.abc.abcnews.R;
import com.abc.abcnews.adapters.VideoPlaylistRecyclerViewAdapter;
import com.abc.abcnews.data.MainConfig;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.gsonModels.ChannelModel;
import com.abc.abcnews.data.gsonModels.SectionsFeedModel;
import com.abc.abcnews.data.loader.NewsSectionLoaderData;
import com.abc.abcnews.data.loader.WeekendPlaylistVideoLoader;
import com.abc.abcnews.data.network.ReturnNewsItemCallback;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.data.table.WeekendPlaylistVideoRenditionView;
import com.abc.abcnews.eventbus.PostDelayedEventBus;
import com.abc.abcnews.eventbus.RxEventBus;
import com.abc.abcnews.eventbus.events.BaseEvent;
import com.abc.abcnews.eventbus.events.SendVideoOverlayDataEvent;
import com.abc.abcnews.eventbus.events.VideoOverlayServiceStartedEvent;
import com.abc.abcnews.eventbus.events.VideoOverlayServiceStopEvent;
import com.abc.abcnews.eventbus.events.VideoPlaylistActivityStopEvent;
import com.abc.abcnews.eventbus.events.VideoPlaylistStartEvent;
import com.abc.abcnews.eventbus.events.VideoPlaylistStartWithNewsItemEvent;
import com.abc.abcnews.eventbus.events.VideoPlaylistStartWithRenditionEvent;
import com.abc.abcnews.loaders.CacheLoadingBaseLoader;
import com.abc.abcnews.loaders.LoaderData;
import com.abc.abcnews.objects.MinimizedVideoRenditionHolder;
import com.abc.abcnews.service.NewsItemDownloadService;
import com.abc.abcnews.service.VideoOverlayService;
import com.abc.abcnews.ui.BaseActivity;
import com.abc.abcnews.ui.LinearLayoutManagerWithSmoothScroller;
import com.abc.abcnews.ui.modules.InlineRecyclerViewScrollListener;
import com.abc.abcnews.ui.modules.TopStoriesModuleFragment;
import com.abc.abcnews.ui.video.InlineVideoPlayerRecyclerViewProgressCallback;
import com.abc.abcnews.ui.video.VideoItem;
import com.abc.abcnews.ui.viewHolders.VideoPlaylistItemViewHolder;
import com.abc.abcnews.ui.views.MinimizedPlaylistRecyclerView;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.StringUtils;
import com.abc.abcnews.views.AbcTextView;
import com.abc.abcnews.views.ProgressCircleView;
import com.torlator.ui.video.BRIntegratedVideoView.BRIntegratedVideoViewListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Receives both the RecyclerView progress callbacks (setVideoProgressListener) and the integrated
 * video view callbacks (setBRIntegratedVideoViewListener), so player events from both sources
 * arrive on this one object.
 */
public class VideoPlaylistActivity extends BaseActivity implements InlineVideoPlayerRecyclerViewProgressCallback, BRIntegratedVideoViewListener {
    /**
     * Sentinel for "no guid". It is also the default for a missing playlist-type extra, which
     * matches no PlaylistType case, so initLoader then starts nothing.
     */
    public static final int INVALID_GUID = -1;
    /**
     * The stored key strings do not match the constant names; getStartIntent and
     * populateDataAndStartLoaderFromIntent both go through these constants, so only the constants
     * have to agree.
     */
    private static final String EXTRA_CURRENT_VIDEO_RENDITION = "extraNewsItemGuid";
    private static final String EXTRA_PLAYLIST_TYPE = "extraPlaylistType";
    private static final String EXTRA_VIDEO_POSITION = "extraDuration";
    private static final String EXTRA_SECTION = "extraSection";
    private static final String EXTRA_VIDEO_RENDITIONS = "extraVideoRenditions";
    private static final String EXTRA_VIDEO_MUTED = "extraVideoMuted";
    private static final String EXTRA_VIDEO_TO_PLAY_GUID = "extraVideoToPlay";
    private static final String EXTRA_PAGE_TITLE = "extraPageTitle";
    private static final String EXTRA_SHOULD_MAXIMIZE = "extraShouldMaximize";
    private static final String EXTRA_WEEKEND_PLAYLIST_URL = "extraWeekendPlaylistUrl";
    private static final String EXTRA_SHOULD_DOWNLOAD_NEWS_ITEM = "shouldDownloadNewsItem";
    /**
     * Progress values below this show the next-video countdown; at 10999 the countdown reads 10
     * and getPercentageOfTotal returns 1.0.
     */
    private static final int NEXT_VIDEO_COUNTDOWN_DURATION = 11000;
    /**
     * Non-weekend lists shorter than this are topped up with featured videos in
     * addFeaturedVideosIfRequired.
     */
    private static final int MIN_VIDEO_NUMBER = 5;
    private static final int ANIMATION_SPEED = 400;
    /**
     * Floor for the alpha of a horizontal drag. Releasing at exactly this value closes the
     * activity, and the == test works because updateAlpha clamps to this same constant.
     */
    private static final float MIN_ALPHA = 0.25f;
    private static final float MAX_ALPHA = 1.0f;
    /**
     * A drag must pass this many raw pixels along one axis before it counts as a horizontal
     * dismiss or a vertical skip.
     */
    private static final int MIN_X_MOVEMENT = 50;
    private static final int MIN_Y_MOVEMENT = 50;
    /**
     * Read in onPause to choose between the slide-down exit and no animation; the swipe-away and
     * overlay hand-off paths set it false before finishing.
     */
    protected boolean animateClosing = true;

    /**
     * Scratch set reused by removeDuplicates and cleared at the start of each pass.
     */
    private Set<Long> mKeysSet = new HashSet<>();
    @Bind(R.id.video_playlist_recycler_view)
    MinimizedPlaylistRecyclerView videoPlaylistRecyclerView;
    LinearLayoutManagerWithSmoothScroller nonScrollableLinearLayoutManager;
    VideoPlaylistRecyclerViewAdapter videoPlaylistRecyclerViewAdapter;
    @Bind(R.id.video_playlist_countdown_container)
    RelativeLayout countdownContainer;
    @Bind(R.id.video_playlist_progress_circle)
    ProgressCircleView progressCircleView;
    @Bind(R.id.video_playlist_countdown)
    TextView countdownTime;
    @Bind(R.id.video_playlist_next)
    TextView nextVideoTextView;
    @Bind(R.id.video_playlist_background_image)
    ImageView backgroundImageView;
    @Bind(R.id.custom_action_bar)
    View customActionBar;
    @Bind(R.id.pager_container)
    RelativeLayout parentContainer;
    @Bind(R.id.video_playlist_title)
    AbcTextView mTitleTextView;
    Intent intent;
    /**
     * Guid of the rendition the playlist was opened for. The related-items query filters on it,
     * and onLoadingComplete falls back to it.
     */
    private long initialGuid = INVALID_GUID;
    /**
     * The playlist list. Loader callbacks clear and refill it in place, the adapter is built on
     * it, and startService wraps it for the overlay.
     */
    private List<VideoItem> mVideoRenditions;
    /**
     * Reused by the touch listener to hold the playing video view's hit rectangle.
     */
    private Rect viewHolderRectangle = new Rect();
    /**
     * Set on ACTION_DOWN outside the video and cleared on ACTION_UP; ACTION_MOVE only drags or
     * skips while it is true.
     */
    private boolean isMoveStartedWithingRightArea;
    private int mMinimizeWindowPosX;
    private int mMinimizeWindowPosY;
    private int mMinimizeWindowWidth;
    private int mMinimizeWindowHeight;
    private int mAnimationPixelSwipeValue;
    /**
     * Guid to start with when known; onLoadingComplete prefers it over initialGuid.
     */
    private long videoToPlayGuid;
    private String url;
    /**
     * Start offset handed in with the playlist. The first non-live onVideoStarted seeks to it and
     * then zeroes it.
     */
    private int videoPosition;
    private VideoRendition initialVideoRendition;
    private int playListTypeInt;
    private Section mSection;
    private String mPageTitle;
    private String mPlaylistUrl;
    /**
     * True when the activity opens by growing back out of the overlay. onWindowFocusChanged then
     * runs the maximize animation, and initLoading leaves showing the list to that animation's
     * end.
     */
    private boolean mShouldMaximize = false;
    /**
     * Playback position saved in onPause and used by onResume.
     */
    private int mLastPlayingPosition;
    private boolean mPreviouslyAnimated = false;
    private Subscription startEventSubscription;
    private Subscription rxEventBusSubscription;
    private BroadcastReceiver mReceiver;
    /**
     * Set only when onPause actually paused a playing view, so onResume resumes nothing otherwise.
     */
    private boolean isVideoPlaybackPaused = false;
    /**
     * A rightward drag slides and fades parentContainer and closes the activity if released fully
     * faded. A vertical drag skips to the next or previous video. Touches inside the playing
     * video's bounds are left alone.
     */
    private OnTouchListener mHorizontalDismissListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // On the playing video, moves are swallowed so the list does not scroll, and a release
            // snaps a displaced container back. Other actions return false so the RecyclerView's
            // own handling runs.
            if (videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder() != null && videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getIntegratedVideoView() != null) {
                videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getIntegratedVideoView().getHitRect(viewHolderRectangle);
                if (viewHolderRectangle.contains((int) event.getX(), (int) event.getY())) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP && parentContainer.getX() != initialX)
                        resetParentContainer();
                    return false;
                }
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // get initial touch position
                    initialTouchX = (int) event.getRawX();
                    initialTouchY = (int) event.getRawY();
                    // Reset on each new gesture so a gesture can skip at most one video.
                    previouslyMoved = false;
                    isMoveStartedWithingRightArea = true;
                    return true;
                case MotionEvent.ACTION_UP:
                    // The exact comparison holds because updateAlpha clamps to MIN_ALPHA. With a
                    // 400 px swipe limit, a 300 px drag gives 1 - 0.75 = 0.25, and release then
                    // hides the container and closes with no exit animation.
                    if (parentContainer.getAlpha() == MIN_ALPHA) {
                        parentContainer.setAlpha(0.0f);
                        animateClosing = false;
                        finish();
                    } else {
                        resetParentContainer();
                    }
                    movingXFlag = false;
                    movingYFlag = false;
                    isMoveStartedWithingRightArea = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (isMoveStartedWithingRightArea) {
                        // Horizontal branch: rightward only, and only after 50 px with no vertical
                        // lock, or once horizontal movement is already locked in. After
                        // movingYFlag is set, this branch is skipped for the rest of the gesture.
                        if (event.getRawX() > initialTouchX && ((Math.abs(event.getRawX() - initialTouchX) > MIN_X_MOVEMENT && !movingYFlag) || movingXFlag)) {
                            int newX = initialX + (int) (event.getRawX() - initialTouchX);
                            parentContainer.setX(newX);
                            parentContainer.setAlpha(updateAlpha((int) parentContainer.getX(), initialX));
                            movingXFlag = true;
                            return true;
                        } else if ((Math.abs(event.getRawY() - initialTouchY) > MIN_Y_MOVEMENT && !movingXFlag) || movingYFlag) {
                            parentContainer.setX(initialX);
                            parentContainer.setAlpha(MAX_ALPHA);
                            movingYFlag = true;
                            return moveItem(event);
                        }
                    }
                    // Moves under both thresholds, and moves without an ACTION_DOWN outside the
                    // video, fall through here and are still consumed.
                    break;
            }

            return true;
        }
    };
    private int initialX;
    private int initialTouchX;
    private int initialTouchY;
    private int screenWidth;
    private int videoHeight;
    private int statusBarHeight;
    private int screenHeight;
    private int padding;
    boolean movingYFlag;
    boolean movingXFlag;
    boolean previouslyMoved;
    /**
     * Queries renditions whose news_item_guid equals initialGuid, ordered by rendition_order.
     */
    protected LoaderManager.LoaderCallbacks<?> mRelatedVideosCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getApplicationContext(), VideoRendition.CONTENT_URI, null, "news_item_guid = ?", new String[]{String.valueOf(initialGuid)}, "rendition_order");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Read rows only when data was returned
            if (loader.getId() == PlaylistType.PLAYLIST_TYPE_RELATED_ITEMS && data != null) {
                // The list is cleared only once a cursor for this loader exists, so a null cursor
                // keeps the earlier items.
                mVideoRenditions.clear();
                for (data.moveToFirst(); !data.isAfterLast(); data.moveToNext()) {
                    VideoRendition videoRendition = VideoRendition.readFromCursor(data, null);
                    if (videoRendition != null) {
                        mVideoRenditions.add(videoRendition);
                    }
                }
                // Puts the rendition passed in at slot 0 when it carries a url.
                replaceCurrentVideoRendition();
            }
            // Destroying the loader stops the LoaderManager from redelivering this cursor, so
            // onLoadingComplete runs once per load and a later initLoader with this id starts
            // fresh.
            getSupportLoaderManager().destroyLoader(loader.getId());
            onLoadingComplete();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

    };
    protected LoaderManager.LoaderCallbacks<LoaderData> mVideoSectionItemsCallbacks = new LoaderManager.LoaderCallbacks<LoaderData>() {
        @Override
        public Loader<LoaderData> onCreateLoader(int id, Bundle args) {
            // The uri is the playlist content uri plus "/" and the section ref, so mSection must
            // be non-null before this loader starts.
            Uri playlistUri = Uri.parse(VideoRendition.PLAYLIST_CONTENT_URI + "/" + mSection.getRef());
            NewsSectionLoaderData loaderData = new NewsSectionLoaderData(getApplicationContext(), playlistUri, null, mSection, null);
            return new CacheLoadingBaseLoader(getApplicationContext(), loaderData, true, null, true);
        }

        @Override
        public void onLoadFinished(Loader<LoaderData> loader, LoaderData data) {
            // Reads only the PLAYLIST_TYPE_VIDEO_ITEMS loader. On failure the list stays as it was.
            // onLoadingComplete still runs, so featured videos may fill the list.
            if (loader.getId() == PlaylistType.PLAYLIST_TYPE_VIDEO_ITEMS && data.isSuccess()) {

                Cursor cursor = data.getResultData(Cursor.class);

                // A null or closed cursor leaves the list as it was.
                if (cursor != null && !cursor.isClosed()) {
                    mVideoRenditions.clear();
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        VideoRendition videoRendition = VideoRendition.readFromCursor(cursor, null);
                        if (videoRendition != null) {
                            mVideoRenditions.add(videoRendition);
                        }
                    }
                }
            }
            getSupportLoaderManager().destroyLoader(loader.getId());
            onLoadingComplete();
        }

        @Override
        public void onLoaderReset(Loader<LoaderData> loader) {
        }

    };
    protected LoaderManager.LoaderCallbacks<LoaderData> mWeekendPlaylistItemsCallback = new LoaderManager.LoaderCallbacks<LoaderData>() {
        @Override
        public Loader<LoaderData> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case PlaylistType.PLAYLIST_TYPE_WEEKEND:
                    // Filters the weekend view by the channel id derived from mPlaylistUrl, so
                    // mPlaylistUrl must be set before initLoader runs.
                    String channelId = WeekendPlaylistVideoLoader.getChannelId(mPlaylistUrl);
                    WeekendPlaylistVideoLoader weekendPlaylistVideoLoader = new WeekendPlaylistVideoLoader(mPlaylistUrl, VideoPlaylistActivity.this, WeekendPlaylistVideoRenditionView.CONTENT_URI, null, "channel_id=?", new String[]{channelId}, null);
                    return new CacheLoadingBaseLoader(VideoPlaylistActivity.this, weekendPlaylistVideoLoader, true);
            }
            // Any other id gets no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<LoaderData> loader, LoaderData data) {
            // Each weekend row is converted to a VideoRendition, and rows that convert to null are
            // skipped. Unlike the other two callbacks, this one destroys the loader and runs
            // onLoadingComplete only when a successful result carries an open cursor.
            if (data.isSuccess()) {
                switch (loader.getId()) {
                    case PlaylistType.PLAYLIST_TYPE_WEEKEND:
                        if (data.isSuccess()) {
                            Cursor cursor = data.getResultData(Cursor.class);
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.moveToFirst();
                                mVideoRenditions.clear();
                                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                                    WeekendPlaylistVideoRenditionView weekendPlaylistVideoRenditionView = WeekendPlaylistVideoRenditionView.readFromCursor(cursor);
                                    VideoRendition videoRendition = VideoRendition.readFromWeekendPlaylistVideoRendition(weekendPlaylistVideoRenditionView);
                                    if (videoRendition != null) {
                                        mVideoRenditions.add(videoRendition);
                                    }
                                }
                                getSupportLoaderManager().destroyLoader(loader.getId());
                                onLoadingComplete();
                            }
                        }
                        break;

                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderData> loader) {
        }

    };

    /**
     * Must be called before a weekend loader is created, since its onCreateLoader reads
     * mPlaylistUrl.
     */
    public void setPlaylistUrl(String playlistUrl) {
        this.mPlaylistUrl = playlistUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Swaps the default enter animation for the nothing resources on both sides.
        overridePendingTransition(R.anim.nothing, R.anim.nothing);
        setContentView(R.layout.activity_playlist);
        // Views must be bound before initDimens, which reads customActionBar's layout height.
        ButterKnife.bind(this);
        initDimens();

        setTransitionListener();

        intent = getIntent();
        // The intent path serves intents built by getStartIntentToDownloadNewsItem. Otherwise the
        // activity waits for a VideoPlaylistStartEvent. That subscription is dropped when one
        // arrives and again in onPause.
        if (intent.hasExtra(EXTRA_SHOULD_DOWNLOAD_NEWS_ITEM) && intent.getBooleanExtra(EXTRA_SHOULD_DOWNLOAD_NEWS_ITEM, false)) {
            populateDataAndStartLoaderFromIntent(intent);
        } else {
            startEventSubscription = PostDelayedEventBus.getInstance()
                    .getEvents()
                    .subscribe(new Action1<BaseEvent>() {
                        @Override
                        public void call(BaseEvent baseEvent) {
                            if (baseEvent instanceof VideoPlaylistStartEvent) {
                                VideoPlaylistStartEvent event = (VideoPlaylistStartEvent) baseEvent;
                                populateDataAndStartLoaderFromEvent(event);
                            }
                        }
                    });
        }

        // Runs right away on both paths, so the touch and player listeners are attached even while
        // the event path is still waiting for data.
        setupWindowParameters();
    }

    @Override
    protected void onDestroy() {
        // Stops playback while the RecyclerView reference is still bound, before unbind nulls it.
        if (videoPlaylistRecyclerView != null)
            videoPlaylistRecyclerView.stopExistingPlayingView(true);

        ButterKnife.unbind(this);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private void setTransitionListener() {
        // Shared-element enter transitions exist only from API 21.
        if (isAPI21()) {
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    // Posted so the hide runs on a later message-loop pass, not inside the
                    // transition callback. Weekend playlists keep the background image.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (playListTypeInt != PlaylistType.PLAYLIST_TYPE_WEEKEND)
                                setBackgroundImageViewsVisibility(View.INVISIBLE);
                        }
                    });

                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }

                @Override
                public void onTransitionStart(Transition transition) {
                }
            });
        }
    }

    private void setupWindowParameters() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // A transparent window lets what lies behind show through as parentContainer fades during
        // a dismiss drag.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Drag distance at which updateAlpha reaches its floor.
        mAnimationPixelSwipeValue = (int) getResources().getDimension(R.dimen.minimize_window_swipe_limit);

        videoPlaylistRecyclerView.setOnTouchListener(mHorizontalDismissListener);

        videoPlaylistRecyclerView.setBRIntegratedVideoViewListener(this);
    }

    private void initDimens() {
        screenHeight = AbcNewsUtil.getScreenHeightInPixels();
        statusBarHeight = AbcNewsUtil.getStatusBarHeightInPixels(getApplicationContext());
        screenWidth = AbcNewsUtil.getScreenWidthInPixels();
        videoHeight = AbcNewsUtil.getHeightBasedOnAspectRatio(screenWidth);
        // The list's top padding equals the action bar height, so the first item starts below the
        // bar.
        padding = customActionBar.getLayoutParams().height;

        mMinimizeWindowPosX = (int) getResources().getDimension(R.dimen.minimize_window_pos_x);
        mMinimizeWindowWidth = (int) getResources().getDimension(R.dimen.minimize_window_width);
        mMinimizeWindowHeight = (int) getResources().getDimension(R.dimen.minimize_window_height);
        // Stored as a distance from the top: for a 1920 px screen and a 500 px resource value this
        // is 1420.
        mMinimizeWindowPosY = screenHeight - (int) getResources().getDimension(R.dimen.minimize_window_pos_y);
    }

    /**
     * Copies the start event into the activity's fields, then sets up the list and loading. It
     * drops the start subscription first, so later start events do not run it again.
     */
    private void populateDataAndStartLoaderFromEvent(VideoPlaylistStartEvent event) {
        unsubscribeFromStartEvent();

        videoToPlayGuid = event.getGuid();
        initialVideoRendition = event.getInitialRendition();
        // Without an initial rendition, initialGuid stays INVALID_GUID and url stays null, which
        // hides the background image below.
        if (initialVideoRendition != null) {
            initialGuid = initialVideoRendition.getGuid();
            url = initialVideoRendition.getThumbnail();
        }
        MinimizedVideoRenditionHolder minimizedVideoRenditionHolder = event.getVideoRenditions();
        if (minimizedVideoRenditionHolder != null) {
            // A non-empty handed-in list makes initLoading skip the loader.
            mVideoRenditions = minimizedVideoRenditionHolder.getVideoRenditions();
        }
        videoPosition = event.getVideoPosition();

        final int playlistType = event.getPlaylistType();
        playListTypeInt = playlistType;
        if (playListTypeInt == PlaylistType.PLAYLIST_TYPE_WEEKEND) {
            mPlaylistUrl = event.getPlaylistUrl();
        }
        mSection = event.getSection();

        mPageTitle = event.getTitle();
        mTitleTextView.setText(mPageTitle);

        // Applies only to the first video played; startPlayingVideoBasedOnGuid clears it after
        // use.
        mMuteVideo = event.isMuted();

        if (TextUtils.isEmpty(url))
            setBackgroundImageViewsVisibility(View.INVISIBLE);

        mShouldMaximize = event.shouldMaximize();

        initRecyclerView();

        initLoading(playlistType);
    }

    protected boolean mMuteVideo;

    /**
     * Sets the same fields as the event path, but loading waits until NewsItemDownloadService
     * returns the news item. When initialGuid is INVALID_GUID, no loading starts at all.
     */
    private void populateDataAndStartLoaderFromIntent(Intent intent) {
        unsubscribeFromStartEvent();

        videoToPlayGuid = intent.getLongExtra(EXTRA_VIDEO_TO_PLAY_GUID, INVALID_GUID);
        initialVideoRendition = (VideoRendition) intent.getSerializableExtra(EXTRA_CURRENT_VIDEO_RENDITION);
        if (initialVideoRendition != null) {
            initialGuid = initialVideoRendition.getGuid();
            url = initialVideoRendition.getThumbnail();
        }
        MinimizedVideoRenditionHolder minimizedVideoRenditionHolder = (MinimizedVideoRenditionHolder) intent.getSerializableExtra(EXTRA_VIDEO_RENDITIONS);
        if (minimizedVideoRenditionHolder != null) {
            mVideoRenditions = minimizedVideoRenditionHolder.getVideoRenditions();
        }
        videoPosition = intent.getIntExtra(EXTRA_VIDEO_POSITION, 0);

        // A missing extra yields INVALID_GUID, which matches no PlaylistType.
        final int playlistType = intent.getIntExtra(EXTRA_PLAYLIST_TYPE, INVALID_GUID);
        playListTypeInt = playlistType;
        if (playListTypeInt == PlaylistType.PLAYLIST_TYPE_WEEKEND) {
            mPlaylistUrl = intent.getStringExtra(EXTRA_WEEKEND_PLAYLIST_URL);
        }
        mSection = (Section) intent.getSerializableExtra(EXTRA_SECTION);

        mPageTitle = intent.getStringExtra(EXTRA_PAGE_TITLE);
        mTitleTextView.setText(mPageTitle);

        mMuteVideo = intent.getBooleanExtra(EXTRA_VIDEO_MUTED, false);

        if (TextUtils.isEmpty(url))
            setBackgroundImageViewsVisibility(View.INVISIBLE);

        mShouldMaximize = intent.getBooleanExtra(EXTRA_SHOULD_MAXIMIZE, false);

        initRecyclerView();

        if (initialGuid != INVALID_GUID) {
            // initLoading runs from the download callback, after the item fetch returns.
            NewsItemDownloadService.downloadNewsItemAsync(initialGuid, new ReturnNewsItemCallback() {
                @Override
                public void onFetchReturn(NewsItem item) {
                    initLoading(playlistType);
                }
            });
        }

    }

    private void initRecyclerView() {
        // Does nothing if the views were never bound.
        if (videoPlaylistRecyclerView != null) {
            setupRecyclerViewPadding();
            // A fixed size lets RecyclerView skip re-measuring itself when adapter contents
            // change.
            videoPlaylistRecyclerView.setHasFixedSize(true);
            nonScrollableLinearLayoutManager = new LinearLayoutManagerWithSmoothScroller(this);
            nonScrollableLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            InlineRecyclerViewScrollListener inlineRecyclerViewScrollListener = new InlineRecyclerViewScrollListener(nonScrollableLinearLayoutManager, getApplicationContext());
            videoPlaylistRecyclerView.addOnScrollListener(inlineRecyclerViewScrollListener);
            videoPlaylistRecyclerView.setLayoutManager(nonScrollableLinearLayoutManager);
            videoPlaylistRecyclerView.setVideoProgressListener(this);
            videoPlaylistRecyclerView.addItemDecoration(new VideoPlaylistRecyclerViewDecorator());
        }
    }

    /**
     * A null or empty list gets a fresh ArrayList and the loader whose id is the playlist type. A
     * filled list is shown at once unless a maximize is pending, in which case
     * animateWindowMaximize's end calls onLoadingComplete. The overlay is stopped here unless a
     * maximize is pending, where the animation's start does it.
     */
    private void initLoading(int playlistType) {
        if (AbcNewsUtil.isEmpty(mVideoRenditions)) {
            // A fresh list is needed because the loader callbacks clear and add to it in place.
            mVideoRenditions = new ArrayList<>();
            initLoader(playlistType);
        } else if (!mShouldMaximize) {
            onLoadingComplete();
        }

        if (!mShouldMaximize)
            finishService();
    }

    private void setupRecyclerViewPadding() {
        videoPlaylistRecyclerView.setPadding(0, padding, 0, 0);
        setupBackgroundImage(videoHeight);
    }

    private void setupBackgroundImage(final int backgroundHeight) {
        // The placeholder takes the video height; only a url that passes isValidUrl is loaded into
        // it.
        backgroundImageView.getLayoutParams().height = backgroundHeight;
        if (AbcNewsUtil.isValidUrl(url)) {
            loadImageIntoAnimatedView(url);
        }

    }

    private void loadImageIntoAnimatedView(String url) {
        Picasso.with(VideoPlaylistActivity.this).load(url).placeholder(R.drawable.ic_imageplaceholder_lg).into(backgroundImageView);
    }

    private void initLoader(final int loaderId) {
        switch (loaderId) {
            case PlaylistType.PLAYLIST_TYPE_RELATED_ITEMS:
                getSupportLoaderManager().initLoader(loaderId, null, mRelatedVideosCallbacks);
                break;
            case PlaylistType.PLAYLIST_TYPE_VIDEO_ITEMS:
                getSupportLoaderManager().initLoader(loaderId, null, mVideoSectionItemsCallbacks);
                break;
            case PlaylistType.PLAYLIST_TYPE_WEEKEND:
                getSupportLoaderManager().initLoader(loaderId, null, mWeekendPlaylistItemsCallback);
                break;
        }
    }

    private void onLoadingComplete() {
        // Picks the guid to start with: videoToPlayGuid, else initialGuid, else the first item's
        // guid. For example, -1 and 42 give 42; both -1 with a list starting at guid 7 give 7;
        // both -1 with an empty list leave -1, so nothing autoplays.
        long itemToPlayGuid = INVALID_GUID;

        if (videoToPlayGuid != INVALID_GUID) {
            itemToPlayGuid = videoToPlayGuid;
        } else if (initialGuid != INVALID_GUID) {
            itemToPlayGuid = initialGuid;
        } else if (mVideoRenditions != null && mVideoRenditions.size() > 0 && mVideoRenditions.get(0) != null) {
            itemToPlayGuid = mVideoRenditions.get(0).getGuid();
        }

        // The featured top-up and de-duplication change mVideoRenditions before the adapter is
        // built on it.
        addFeaturedVideosIfRequired();
        updateRecyclerViewAdapter(itemToPlayGuid);
        backgroundImageView.clearAnimation();

        setBackgroundImageViewsVisibility(View.INVISIBLE);
    }

    private void setBackgroundImageViewsVisibility(int visibility) {
        if (backgroundImageView != null) {
            backgroundImageView.clearAnimation();
            backgroundImageView.setVisibility(visibility);
        }
    }

    private void addFeaturedVideosIfRequired() {
        // Only non-weekend lists under five items are topped up, each channel's renditions
        // appended in order. removeDuplicates runs either way. For example, 3 loaded items plus 4
        // featured with one shared guid give 7, then 6.
        if (mVideoRenditions.size() < MIN_VIDEO_NUMBER && playListTypeInt != PlaylistType.PLAYLIST_TYPE_WEEKEND) {
            final MainConfig mainConfig = WebConfigurationManager.getInstance().getMainConfig();
            if (mainConfig != null && mainConfig.getFeaturedVideoSectionModel() != null) {
                SectionsFeedModel featuredVideoSectionModel = mainConfig.getFeaturedVideoSectionModel();
                if (AbcNewsUtil.isNotEmpty(featuredVideoSectionModel.getChannels())) {
                    List<ChannelModel> channels = featuredVideoSectionModel.getChannels();
                    for (ChannelModel model : channels) {
                        List<? extends VideoItem> videoRenditions = model.getVideoRenditions();
                        if (AbcNewsUtil.isNotEmpty(videoRenditions)) {
                            mVideoRenditions.addAll(videoRenditions);
                        }
                    }
                }
            }
        }

        removeDuplicates();
    }

    private void replaceCurrentVideoRendition() {
        // Index 0 is replaced whatever guid it held, so the list keeps its size.
        if (AbcNewsUtil.isNotEmpty(mVideoRenditions) && isInitialVideoRenditionValid()) {
            mVideoRenditions.remove(0);
            mVideoRenditions.add(0, initialVideoRendition);
        }
    }

    private boolean isInitialVideoRenditionValid() {
        // Valid means non-null with a non-empty url.
        if (initialVideoRendition != null && StringUtils.isNonEmpty(initialVideoRendition.getUrl())) {
            return true;
        }
        return false;
    }

    protected static boolean isAPI21() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return false;
    }

    private void resetParentContainer() {
        parentContainer.setX(initialX);
        parentContainer.setAlpha(MAX_ALPHA);
    }

    private float updateAlpha(int currentX, int initialX) {
        // Alpha falls linearly with horizontal distance and is clamped to [MIN_ALPHA, MAX_ALPHA].
        // With a 400 px swipe limit, 100 px gives 0.75, and 500 px gives -0.25, which is clamped
        // to 0.25.
        float alpha = 1.0f - (Math.abs(currentX - initialX) / (float) mAnimationPixelSwipeValue);
        if (alpha < MIN_ALPHA) {
            alpha = MIN_ALPHA;
        }
        if (alpha > MAX_ALPHA) {
            alpha = MAX_ALPHA;
        }
        return alpha;
    }

    private void updateRecyclerViewAdapter(Long itemToPlayGuid) {
        // A new adapter is built on the shared list on every call. Autoplay runs only when a real
        // guid was chosen.
        videoPlaylistRecyclerViewAdapter = new VideoPlaylistRecyclerViewAdapter(VideoPlaylistActivity.this, mVideoRenditions);
        videoPlaylistRecyclerView.setAdapter(videoPlaylistRecyclerViewAdapter);

        if (itemToPlayGuid != INVALID_GUID) {
            scrollAndAutoplay(itemToPlayGuid, false);
        }
    }

    /**
     * Scrolls to the item's position, then waits for a global layout so the target view exists
     * before playing. The listener removes itself only after a pass where both the RecyclerView
     * and the adapter are present. Swipes and completion outside fullscreen scroll smoothly; the
     * first show jumps straight there.
     */
    private void scrollAndAutoplay(final Long itemToPlayGuid, boolean shouldSmoothScroll) {
        if (videoPlaylistRecyclerView != null) {
            if (shouldSmoothScroll)
                videoPlaylistRecyclerView.getLayoutManager().smoothScrollToPosition(videoPlaylistRecyclerView, null, videoPlaylistRecyclerViewAdapter.getPositionBasedOnGuid(itemToPlayGuid));
            else
                videoPlaylistRecyclerView.getLayoutManager().scrollToPosition(videoPlaylistRecyclerViewAdapter.getPositionBasedOnGuid(itemToPlayGuid));

            ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (videoPlaylistRecyclerView != null && videoPlaylistRecyclerViewAdapter != null) {
                        startPlayingVideoBasedOnGuid(itemToPlayGuid);
                        videoPlaylistRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        updateFullScreenView();
                    }
                }
            };
            videoPlaylistRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    private void startPlayingVideoBasedOnGuid(Long itemToPlayGuid) {
        if (videoPlaylistRecyclerView != null) {
            // Playback starts only if the view at that position is laid out and tagged with its
            // VideoPlaylistItemViewHolder; otherwise nothing plays.
            View view = videoPlaylistRecyclerView.getLayoutManager().findViewByPosition(videoPlaylistRecyclerViewAdapter.getPositionBasedOnGuid(itemToPlayGuid));
            if (view != null && view.getTag() instanceof VideoPlaylistItemViewHolder) {
                VideoPlaylistItemViewHolder holder = (VideoPlaylistItemViewHolder) view.getTag();
                videoPlaylistRecyclerView.playInlineVideo(holder.getVideoRendition(), holder.getVideoNewsItem(), holder, holder.isLiveVideo(), mMuteVideo);
                // The mute request applies to the first played video only.
                mMuteVideo = false;
            }

        }
    }

    private boolean isDownMovement(MotionEvent event) {
        if (event.getRawY() > initialTouchY) {
            return true;
        }
        return false;
    }

    private boolean isUpMovement(MotionEvent event) {
        if (event.getRawY() < initialTouchY) {
            return true;
        }
        return false;
    }

    /**
     * Moving up (finger above its start) plays the next item; moving down plays the previous one.
     * previouslyMoved allows one skip per gesture. Returns false when nothing is playing or Y
     * equals the start, so the event is not consumed.
     */
    private boolean moveItem(MotionEvent event) {
        if (videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder() != null) {
            if (isUpMovement(event)) {
                VideoItem nextItem = getNextVideoItem(videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getVideoRendition().getGuid());
                if (nextItem != null && !previouslyMoved) {
                    scrollAndAutoplay(nextItem.getGuid(), true);
                    previouslyMoved = true;
                }
            } else if (isDownMovement(event)) {
                VideoItem previousItem = getPreviousVideoItem(videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getVideoRendition().getGuid());
                if (previousItem != null && !previouslyMoved) {
                    scrollAndAutoplay(previousItem.getGuid(), true);
                    previouslyMoved = true;
                }
                return true;
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    @OnClick(R.id.video_playlist_close_button)
    void onCloseButtonClick() {
        // Before closing with the slide-down exit, sends the playing rendition and its position
        // through TopStoriesModuleFragment's broadcast.
        animateClosing = true;
        if (videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder() != null && videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getIntegratedVideoView() != null) {
            TopStoriesModuleFragment.sendVideoPlaylistBroadcast(getApplicationContext(), videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getVideoRendition(), videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getIntegratedVideoView().getCurrentVideoPosition());
        }
        finish();
    }

    private int[] getPositionInWindow(View view) {
        // Index the result with X or Y.
        int[] iLoc = new int[2];
        view.getLocationInWindow(iLoc);
        return iLoc;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both subscriptions are dropped here. onResume renews only the RxEventBus one, so the
        // start subscription is not renewed after a pause.
        unsubscribeFromEventBus();
        unsubscribeFromStartEvent();
        // The exit animation is fixed now, from animateClosing as it stands at pause.
        overridePendingTransition(R.anim.nothing, animateClosing ? R.anim.slide_down_animation : R.anim.nothing);
        if (videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder() != null && videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getIntegratedVideoView() != null) {
            // Remembers the position and pauses; the flag tells onResume there is something to
            // resume.
            mLastPlayingPosition = videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getIntegratedVideoView().getCurrentVideoPosition();
            videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getIntegratedVideoView().pausePlayback();
            isVideoPlaybackPaused = true;
        }
    }

    /**
     * Indices into the int[2] that getLocationInWindow fills.
     */
    private static final int X = 0;
    private static final int Y = 1;

    @Override
    protected void onResume() {
        super.onResume();
        // Closes without animation when the overlay service reports it has started (once a list
        // exists), and closes on a stop event.
        rxEventBusSubscription = RxEventBus.getInstance()
                .getEvents()
                .subscribe(new Action1<BaseEvent>() {
                    @Override
                    public void call(BaseEvent baseEvent) {
                        if (baseEvent instanceof VideoOverlayServiceStartedEvent) {
                            if (mVideoRenditions != null) {
                                animateClosing = false;
                                finish();
                            }
                        } else if (baseEvent instanceof VideoPlaylistActivityStopEvent) {
                            finish();
                        }
                    }
                });
        if (videoPlaylistRecyclerView != null && videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder() != null && isVideoPlaybackPaused) {
            // Re-applies the fullscreen layout (no bar, no padding, no dismiss listener) before
            // resuming.
            if (videoPlaylistRecyclerView.isFullScreen()) {
                videoPlaylistRecyclerView.onFullscreenRequested();
            }
            videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getIntegratedVideoView().resumePlayback(mLastPlayingPosition);
            isVideoPlaybackPaused = false;
        }
    }

    @Override
    public void onVideoProgress(long guid, int videoPosition) {
        // The parameter shadows the field. Below the countdown limit, the text shows whole seconds
        // and the circle shows the rest of a ten-second span: 7500 gives text 7 and progress 1 -
        // 0.7 = 0.3. The next title appears only when a next item exists.
        if (videoPosition < NEXT_VIDEO_COUNTDOWN_DURATION) {
            if (countdownContainer != null && nextVideoTextView != null && progressCircleView != null && countdownTime != null) {
                countdownContainer.setVisibility(View.VISIBLE);
                progressCircleView.updateProgress(1 - getPercentageOfTotal(videoPosition));
                countdownTime.setText(
                        String.format(this.getResources().getString(R.string.video_playlist_countdown),
                                videoPosition / 1000)
                );

                VideoItem nextVideo = getNextVideoItem(guid);
                if (nextVideo != null) {
                    nextVideoTextView.setText(String.format(this.getResources().getString(R.string.video_playlist_next), nextVideo.getTitle()));
                    nextVideoTextView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            hideCountdownContainer();
        }
        // At or below 2600, the playing holder's description is shown.
        if (videoPlaylistRecyclerView != null && videoPosition <= 2600) {
            ((VideoPlaylistItemViewHolder) videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder()).showDescription();
        }

    }

    @Override
    public void onVideoComplete(long guid) {
        // With a next item, the countdown is hidden and the next item is scrolled to (smoothly
        // unless fullscreen) and played. After the last item, the activity closes with the
        // slide-down exit.
        VideoItem nextVideoItem = getNextVideoItem(guid);
        if (nextVideoItem != null) {
            hideCountdownContainer();
            scrollAndAutoplay(nextVideoItem.getGuid(), !videoPlaylistRecyclerView.isFullScreen());
        } else {
            animateClosing = true;
            finish();
        }
    }

    private void hideCountdownContainer() {
        if (countdownContainer != null && nextVideoTextView != null) {
            countdownContainer.setVisibility(View.GONE);
            nextVideoTextView.setVisibility(View.GONE);
        }
    }

    private float getPercentageOfTotal(int videoPosition) {
        // Integer division drops the sub-second part before scaling: 7500 gives 7 / 10.0 = 0.7.
        return videoPosition / 1000 / 10.0f;
    }

    /**
     * Returns null for the last item or before the adapter exists.
     */
    private VideoItem getNextVideoItem(long guid) {
        if (videoPlaylistRecyclerViewAdapter != null) {
            int itemPosition = videoPlaylistRecyclerViewAdapter.getPositionBasedOnGuid(guid);
            if (itemPosition < (videoPlaylistRecyclerViewAdapter.getItemCount() - 1)) {
                return videoPlaylistRecyclerViewAdapter.getVideoBasedOnPosition(itemPosition + 1);
            }
        }
        return null;
    }

    /**
     * Returns null for the first item or before the adapter exists.
     */
    private VideoItem getPreviousVideoItem(long guid) {
        if (videoPlaylistRecyclerViewAdapter != null) {
            int itemPosition = videoPlaylistRecyclerViewAdapter.getPositionBasedOnGuid(guid);
            if (itemPosition > 0) {
                return videoPlaylistRecyclerViewAdapter.getVideoBasedOnPosition(itemPosition - 1);
            }
        }
        return null;
    }

    /**
     * Keeps the first occurrence of each guid and removes later ones through the iterator, so
     * earlier items keep their place.
     */
    private void removeDuplicates() {
        if (AbcNewsUtil.isNotEmpty(mVideoRenditions)) {
            Iterator<VideoItem> iterator = mVideoRenditions.iterator();
            mKeysSet.clear();
            while (iterator.hasNext()) {
                VideoItem item = iterator.next();
                if (mKeysSet.contains(item.getGuid())) {
                    iterator.remove();
                } else {
                    mKeysSet.add(item.getGuid());
                }
            }
        }
    }


    @OnClick(R.id.video_playlist_minimize_button)
    void onMinimizeVideoClick() {
        // Minimizing needs a playing rendition and, on API 23+, overlay permission. When a
        // permission request starts instead, onActivityResult continues from there.
        if (videoPlaylistRecyclerView != null
                && videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder() != null
                && videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getVideoRendition() != null
                && isPermissionProvided()) {
            startMinimizeAnimation();
        }
    }

    /**
     * Hides the list and bar, shows the playing thumbnail in the background view, and shrinks that
     * view into the corner; startService runs when the animation ends.
     */
    private void startMinimizeAnimation() {
        setUIElementsVisibility(View.GONE);

        loadImageIntoAnimatedView(videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getVideoRendition().getThumbnail());

        animateWindowMinimize();
    }

    protected static boolean isAPI23() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    /**
     * On API 23+ without overlay permission, this starts the request and returns false.
     * onActivityResult continues the minimize if the permission is granted. Request code
     * OVERLAY_PERMISSION_REQ_CODE ties the two together.
     */
    public boolean isPermissionProvided() {

        if (isAPI23() && !Settings.canDrawOverlays(this)) {
            AbcNewsUtil.requestDrawOnTopPermission(this, AbcNewsUtil.OVERLAY_PERMISSION_REQ_CODE);
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay-permission result is handled; a denied permission leaves the full
        // playlist as it was.
        if (requestCode == AbcNewsUtil.OVERLAY_PERMISSION_REQ_CODE)
            if (Settings.canDrawOverlays(this))
                startMinimizeAnimation();
    }

    private void animateWindowMinimize() {

        backgroundImageView.setVisibility(View.VISIBLE);

        final int initialPos[] = getPositionInWindow(backgroundImageView);

        Animation translateAnimation = new TranslateAnimation(0, screenWidth - mMinimizeWindowPosX - mMinimizeWindowWidth, 0, mMinimizeWindowPosY - initialPos[Y] + statusBarHeight);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startService();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Scales to the minimized size relative to full width by the aspect-ratio video height.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, mMinimizeWindowWidth / (float) screenWidth, 1.0f, mMinimizeWindowHeight / (float) AbcNewsUtil.getHeightBasedOnAspectRatio(screenWidth));

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        // fillAfter keeps the shrunken frame on screen until startService finishes the activity.
        animationSet.setFillAfter(true);
        animationSet.setDuration(ANIMATION_SPEED);

        backgroundImageView.startAnimation(animationSet);
    }

    private void animateWindowMaximize() {

        backgroundImageView.setVisibility(View.VISIBLE);

        int initialPos[] = getPositionInWindow(backgroundImageView);
        resizeBackgroundView(mMinimizeWindowWidth, mMinimizeWindowHeight);

        Animation translateAnimation = new TranslateAnimation(screenWidth - mMinimizeWindowPosX - mMinimizeWindowWidth, 0, mMinimizeWindowPosY - initialPos[Y] + statusBarHeight - customActionBar.getLayoutParams().height, 0);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Stops the overlay and clears mShouldMaximize at the start, so a later focus
                // change does not run this again.
                finishService();
                mShouldMaximize = false;
                mPreviouslyAnimated = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The list appears only after the grow animation ends, and the view is then sized
                // back to full width by video height.
                setUIElementsVisibility(View.VISIBLE);
                onLoadingComplete();
                resizeBackgroundView(screenWidth, videoHeight);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, screenWidth / (float) mMinimizeWindowWidth, 1.0f, (AbcNewsUtil.getHeightBasedOnAspectRatio(screenWidth)) / (float) mMinimizeWindowHeight);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        animationSet.setDuration(ANIMATION_SPEED);

        backgroundImageView.startAnimation(animationSet);

    }

    public void setUIElementsVisibility(int visibility) {
        // The list, bar and background are switched together for the minimize and maximize
        // animations.
        videoPlaylistRecyclerView.setVisibility(visibility);
        customActionBar.setVisibility(visibility);
        backgroundImageView.setVisibility(visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on each focus gain while mShouldMaximize is still true; hides the UI now and starts
        // the grow animation 200 ms later.
        if (hasFocus && mShouldMaximize) {
            setUIElementsVisibility(View.GONE);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateWindowMaximize();
                }
            }, 200);
        }
    }

    @Override
    public void onBackPressed() {
        // In fullscreen with a player present, Back goes to the player's fullscreen() instead of
        // closing the activity.
        if (videoPlaylistRecyclerView != null &&
                videoPlaylistRecyclerView.isFullScreen() &&
                videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder() != null &&
                videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getIntegratedVideoView() != null &&
                videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getIntegratedVideoView().getVideoPlayer() != null) {

            videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getIntegratedVideoView().getVideoPlayer().fullscreen();
        } else {
            super.onBackPressed();
        }
    }

    public void startService() {
        // Packs the playing url and guid, initialGuid, section, type, position, list, mute state
        // and title into the overlay start event, then closes with no exit animation. Expects a
        // playing holder with a video view.
        if (mVideoRenditions != null) {
            MinimizedVideoRenditionHolder minimizedVideoRenditionHolder = new MinimizedVideoRenditionHolder(mVideoRenditions);
            VideoOverlayService.startService(getApplicationContext(),
                    new SendVideoOverlayDataEvent(videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getVideoRendition().getUrl(),
                            initialGuid,
                            videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getVideoRendition().getGuid(),
                            mSection,
                            playListTypeInt,
                            videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getIntegratedVideoView().getCurrentVideoPosition(),
                            minimizedVideoRenditionHolder,
                            videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getIntegratedVideoView().getIsMuted(),
                            mPageTitle));
            animateClosing = false;
            finish();
        }

    }

    private void resizeBackgroundView(int width, int height) {
        ViewGroup.LayoutParams params = backgroundImageView.getLayoutParams();
        params.width = width;
        params.height = height;
        backgroundImageView.setLayoutParams(params);
    }

    private void finishService() {
        // Marks the overlay inactive and posts a stop event for it on RxEventBus.
        VideoOverlayService.isServiceActive = false;
        RxEventBus.getInstance().postEvent(new VideoOverlayServiceStopEvent());
    }

    private void unsubscribeFromEventBus() {
        if (rxEventBusSubscription != null)
            rxEventBusSubscription.unsubscribe();
    }

    private void unsubscribeFromStartEvent() {
        if (startEventSubscription != null)
            startEventSubscription.unsubscribe();
    }

    @Override
    public void onExitFullscreenRequested() {
        Log.d("videoplaylistactivity", "onExitScreen called");
        if (customActionBar != null)
            customActionBar.setVisibility(View.VISIBLE);

        videoPlaylistRecyclerView.setOnTouchListener(mHorizontalDismissListener);

        videoPlaylistRecyclerView.setPadding(0, padding, 0, 0);

        if (videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder() instanceof VideoPlaylistItemViewHolder)
            ((VideoPlaylistItemViewHolder) videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder()).onExitFullScreen();

        if (videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder() != null) {
            videoPlaylistRecyclerView.scrollToPosition(videoPlaylistRecyclerViewAdapter.getPositionBasedOnGuid(videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getVideoRendition().getGuid()));
        }
    }

    @Override
    public void onFullscreenRequested() {
        Log.d("videoplaylistactivity", "onFullScreen called");
        if (customActionBar != null)
            customActionBar.setVisibility(View.GONE);

        videoPlaylistRecyclerView.setOnTouchListener(null);

        videoPlaylistRecyclerView.setPadding(0, 0, 0, 0);

        if (videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder() instanceof VideoPlaylistItemViewHolder)
            ((VideoPlaylistItemViewHolder) videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder()).onFullScreen();
    }

    private void updateFullScreenView() {
        // Called after an autoplay layout so a newly playing holder takes the fullscreen layout
        // too.
        if (videoPlaylistRecyclerView.isFullScreen()) {
            ((VideoPlaylistItemViewHolder) videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder()).onFullScreen();
        }
    }

    @Override
    public void onVideoStarted() {
        if (backgroundImageView != null) {
            backgroundImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void notifyAdIsPlaying(boolean isPlaying) {

    }

    @Override
    public void notifyAdComplete() {

    }

    @Override
    public void notifyCountDown(int secondsLeft) {

    }

    @Override
    public void onVideoError(int frameworkError, int implementationError, boolean didStart) {

    }

    @Override
    public void onVideoStarted(long guid) {
        // Seeks once to the handed-in start offset for non-live video. Zeroing it makes later
        // videos start from the beginning.
        if (videoPosition > 0 && !videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().isLiveVideo()) {
            videoPlaylistRecyclerView.getCurrentlyPlayingViewHolder().getIntegratedVideoView().getVideoPlayer().seekTo(videoPosition);
            videoPosition = 0;
        }
        // Once any other guid starts, clears the processed url held on the initial rendition.
        if (initialVideoRendition != null && initialVideoRendition.getGuid() != guid) {
            initialVideoRendition.setProcessedUnicornUrl(null);
        }
    }

    @Override
    public void onVideoStopped() {

    }

    @Override
    public void onVideoPaused() {

    }

    @Override
    public void onVideoStop(long lastVideoGuid) {
        hideCountdownContainer();
    }

    @Override
    public void onVideoComplete() {

    }

    /**
     * These values double as loader IDs; the callbacks check them by name.
     */
    public static class PlaylistType {
        public static final int PLAYLIST_TYPE_RELATED_ITEMS = 0;
        public static final int PLAYLIST_TYPE_VIDEO_ITEMS = 1;
        public static final int PLAYLIST_TYPE_WEEKEND = 2;
    }

    public static void startActivity(final Context context, final int playlistType, final long initialVideoGuid,
                                     final Section mSection, final View view, final int videoPosition,
                                     final MinimizedVideoRenditionHolder minimizedVideoRenditionHolder, boolean muted,
                                     final String pageTitle, final boolean shouldMaximize, final NewsItem newsItem) {
        // Acts only when newsItem is non-null: it starts the activity, then posts the start data
        // on PostDelayedEventBus, which onCreate subscribes to.
        if (newsItem != null) {
            VideoRendition rendition = getInitialRendition(newsItem);
            startActivityWithAnimation(context, view);

            PostDelayedEventBus.getInstance().postEvent(
                    new VideoPlaylistStartWithNewsItemEvent(rendition, playlistType, initialVideoGuid, mSection,
                            videoPosition, minimizedVideoRenditionHolder, muted, pageTitle, shouldMaximize,
                            newsItem));
        }
    }

    @NonNull
    private static VideoRendition getInitialRendition(NewsItem newsItem) {
        return getInitialRendition(newsItem.getNewsItemGuid(), newsItem.getImageUrl());
    }

    private static VideoRendition getInitialRendition(long guid, String thumbnail) {
        // A minimal rendition holding the thumbnail and an ad asset of "-" plus the guid; guid 42
        // gives "-42".
        VideoRendition rendition = new VideoRendition();
        rendition.setThumbnail(thumbnail);
        rendition.setAdAsset("-" + guid);
        return rendition;
    }

    public static void startActivity(final Context context, final VideoRendition initialRendition, final long initialKey, final int playlistType,
                                     final Section section, final View view, final int videoPosition, final MinimizedVideoRenditionHolder holder, boolean muted, final String pageTitle, final boolean shouldMaximize) {
        // Delegates with an empty tertiary title.
        startActivity(context, initialRendition, initialKey, playlistType, section, view, videoPosition, holder, muted, pageTitle, shouldMaximize, "");
    }

    public static void startActivity(final Context context, final VideoRendition initialRendition, final long initialKey, final int playlistType,
                                     final Section section, final View view, final int videoPosition, final MinimizedVideoRenditionHolder holder, boolean muted, final String pageTitle, final boolean shouldMaximize, final String tertiaryTitle) {

        startActivityWithAnimation(context, view);

        PostDelayedEventBus.getInstance().postEvent(new VideoPlaylistStartWithRenditionEvent(initialRendition, initialKey, playlistType, section, videoPosition, holder, muted, pageTitle, shouldMaximize, tertiaryTitle));

    }

    private static void startActivityWithAnimation(Context context, View view) {
        Intent intent = new Intent(context, VideoPlaylistActivity.class);
        // NEW_TASK allows starting from a non-activity context. The scene transition needs API
        // 21+, a shared view, and a context that really is an Activity, since it is cast.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isAPI21() && view != null) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context, view, context.getResources().getString(R.string.activity_transition));
            context.startActivity(intent, options.toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    public static Intent getStartIntentToDownloadNewsItem(Context context, long newsItemGuid) {
        // Builds the intent for the intent-driven path: related items for that guid, no section,
        // position 0, unmuted, empty title and no maximize, plus the download flag that onCreate
        // checks.
        Intent out = VideoPlaylistActivity.getStartIntent(
                context,
                getInitialRendition(newsItemGuid, null),
                newsItemGuid,
                PlaylistType.PLAYLIST_TYPE_RELATED_ITEMS, null, 0, null,
                false, "", false);
        out.putExtra(EXTRA_SHOULD_DOWNLOAD_NEWS_ITEM, true);
        return out;
    }

    private static Intent getStartIntent(final Context context,
                                         final VideoRendition initialRendition,
                                         final long initialGuid, final int playlistType,
                                         final Section section, final int videoPosition,
                                         final MinimizedVideoRenditionHolder holder, boolean muted,
                                         final String pageTitle, final boolean shouldMaximize) {
        Intent intent = new Intent(context, VideoPlaylistActivity.class);
        // The initial guid is stored as the video to play too, so onLoadingComplete picks it
        // first.
        intent.putExtra(EXTRA_VIDEO_TO_PLAY_GUID, initialGuid);
        intent.putExtra(EXTRA_CURRENT_VIDEO_RENDITION, initialRendition);
        intent.putExtra(EXTRA_PLAYLIST_TYPE, playlistType);
        intent.putExtra(EXTRA_SECTION, section);
        intent.putExtra(EXTRA_VIDEO_POSITION, videoPosition);
        intent.putExtra(EXTRA_VIDEO_RENDITIONS, holder);
        intent.putExtra(EXTRA_VIDEO_MUTED, muted);
        intent.putExtra(EXTRA_PAGE_TITLE, pageTitle);
        intent.putExtra(EXTRA_SHOULD_MAXIMIZE, shouldMaximize);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }
}
