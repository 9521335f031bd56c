/*
 * Shows the current video in a small floating window drawn over other apps, plays it and the
 * playlist entries after it, and hands playback back to VideoPlaylistActivity when the window is
 * tapped, swiped away or flung. Callers use startService, which starts the service and then posts
 * a SendVideoOverlayDataEvent. onCreate subscribes to that bus and, when the event arrives, builds
 * the window params, copies the event data, finds the starting video and adds the view to the
 * window. Each video URL is resolved through VideoItemUtil, which calls back into playVideo, and
 * playVideo posts playbackRunnable to load and seek. finishService is the teardown path, reached
 * from a stop event, app-pause polling, the end of the playlist, load errors and the swipe
 * gestures.
 */
package com.abc.abcnews.service;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.eventbus.PostDelayedEventBus;
import com.abc.abcnews.eventbus.RxEventBus;
import com.abc.abcnews.eventbus.events.BaseEvent;
import com.abc.abcnews.eventbus.events.SendVideoOverlayDataEvent;
import com.abc.abcnews.eventbus.events.VideoOverlayServiceStartedEvent;
import com.abc.abcnews.eventbus.events.VideoOverlayServiceStopEvent;
import com.abc.abcnews.eventbus.events.VideoPlaylistActivityStopEvent;
import com.abc.abcnews.objects.MinimizedVideoRenditionHolder;
import com.abc.abcnews.tracking.BlueKaiTracking;
import com.abc.abcnews.tracking.EventActivityTracker;
import com.abc.abcnews.ui.modules.TopStoriesModuleFragment;
import com.abc.abcnews.ui.video.VideoItem;
import com.abc.abcnews.ui.videoPlaylist.VideoPlaylistActivity;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.VideoItemUtil;
import com.abc.abcnews.views.IntegratedVideoView;
import com.torlator.ui.video.BRIntegratedVideoView;
import com.torlator.ui.video.BRMediaController;
import com.torlator.ui.video.model.VideoClosedCaptions;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * A {@link Service} that drives the minimized video view (a.k.a. the chathead). It has gesture
 * listeners for swiping, and puts the current video information back up in the 'full screen'
 * {@link VideoPlaylistActivity} when tapped or flung.
 */
public class VideoOverlayService extends Service
        implements BRIntegratedVideoView.BRIntegratedVideoViewListener, VideoItemUtil.PlayVideoCallbackI {

    /**
     * Horizontal fling velocity above which the chathead video viewer is dismissed.
     */
    private static final float MIN_FLING_VELOCITY_WINDOW_CLOSE = 10f;

    /**
     * Lowest opacity the chathead fades to as it is swiped.
     */
    private static final float MIN_ALPHA = 0.25f;

    /**
     * Fully opaque.
     */
    private static final float MAX_ALPHA = 1f;
    /**
     * Horizontal finger travel in pixels beyond which a touch stops counting as a tap; onTouch
     * marks this by setting lastTouchDown to -1.
     */
    private static final int TAP_MAX_MOVEMENT = 50;

    /**
     * Delay in millis between checks to see if the app is paused.
     */
    private static final int APPLICATION_CLOSE_CHECK_DELAY = 1000;

    /**
     * Delay in millis before finishService runs after a video URL fails to load with an
     * IOException.
     */
    private static final int ERROR_TIME_OUT_DELAY = 1000;

    private static final String TAG = VideoOverlayService.class.getSimpleName();

    /**
     * Time in ms that represents the time limit that a touch event is considered a tap versus a drag.
     */
    private static int CLICK_ACTION_THRESHHOLD = 100;

    /**
     * Static flag that is true from the moment the data event is handled until finishService runs;
     * onFling checks it so that a fling arriving after teardown does nothing.
     */
    public static boolean isServiceActive = false;
    RelativeLayout mMainLayout;
    /**
     * Set onto the event holder to capture gesture data.
     */
    private FrameLayout mEventHolder;
    WindowManager mWindowManager;
    IntegratedVideoView mIntegratedVideoView;
    WindowManager.LayoutParams mParams;
    /**
     * Sizes and offsets are read once from dimension resources in initDimensions; the swipe value
     * is the divisor for the fade in updateAlpha.
     */
    private int mMinimizeWindowWidth, mMinimizeWindowHeight, mMinimizeWindowPosX, mMinimizeWindowPosY, mAnimationPixelSwipeValue;
    /**
     * Playback position handed to seekTo when a non-live video loads; it comes from the event and
     * is reset to 0 on each completed video, so later videos start at the beginning.
     */
    private int mLastVideoPosition = 0;
    private BroadcastReceiver mReceiver;
    private Subscription startServiceEventBusSubscription;
    private Subscription rxEventBusSubscription;
    /**
     * Handler created in onCreate on the main thread, used for polling, delayed teardown and
     * playback; finishService sets it to null, which blocks later posts because every caller
     * checks it first.
     */
    private Handler handler;

    /**
     * Polls once per APPLICATION_CLOSE_CHECK_DELAY: it finishes the service once
     * AbcNewsApplication reports that it is paused, and otherwise reposts itself. If the
     * application is not an AbcNewsApplication, the poll stops after its first run.
     */
    private Runnable applicationClosedRunnable = new Runnable() {
        @Override
        public void run() {
            Application application = getApplication();
            if (application instanceof AbcNewsApplication) {
                AbcNewsApplication abcNewsApplication = (AbcNewsApplication) application;
                if (abcNewsApplication.isAppPaused()) {
                    finishService();
                } else if (handler != null) {
                    handler.postDelayed(this, APPLICATION_CLOSE_CHECK_DELAY);
                }
            }
        }
    };

    /**
     * Runs on the handler's thread after playVideo stores a playlist: it takes the first URL,
     * loads it, records it on the current item and, unless the item is live, seeks to
     * mLastVideoPosition. An empty playlist leaves playback untouched.
     */
    private Runnable playbackRunnable = new Runnable() {
        @Override
        public void run() {
            // remove url from playlist because we are sure to play this video
            if (mUrlPlaylist.size() > 0) {
                // videoGuid follows the playing item so that a tap reopens the full-screen player
                // on it.
                videoGuid = mCurrentVideoRendition.getGuid();
                mIntegratedVideoView.startPlayback();
                String videoUrl = mUrlPlaylist.remove(0);
                mIntegratedVideoView.loadVideo(Uri.parse(videoUrl));
                mCurrentVideoRendition.setProcessedUnicornUrl(videoUrl);
                if (!mCurrentVideoRendition.isLiveVideoRendition()) {
                    mIntegratedVideoView.getVideoPlayer().seekTo(mLastVideoPosition);
                }
            }
        }
    };

    private long initialGuid;
    /**
     * Position of the playing item in videoRenditions; it starts at 0, is set by setupVideoView
     * and is advanced by onVideoComplete.
     */
    private int videoIndex;
    private int playListType;
    private long videoGuid;
    private String videoURL;
    private List<VideoItem> videoRenditions;
    private VideoItem mCurrentVideoRendition;
    private String videoSectionTitle;
    private boolean videoMuted;

    private Section section;
    /**
     * URL list supplied by VideoItemUtil through playVideo; playbackRunnable consumes it from the
     * front.
     */
    private List<String> mUrlPlaylist;

    /**
     * Calls the service and then passes the data
     *
     * @param context
     * @param sendVideoOverlayDataEvent
     */
    public static void startService(Context context, SendVideoOverlayDataEvent sendVideoOverlayDataEvent) {
        // The data travels on the delayed event bus, not in the Intent; onCreate subscribes to
        // that bus, and nothing visible is built until the event arrives.
        context.startService(new Intent(context, VideoOverlayService.class));
        PostDelayedEventBus.getInstance().postEvent(sendVideoOverlayDataEvent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context supplies the window manager and the inflater; the root is
        // inflated without a parent because setupUI later adds it directly to the window.
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        mMainLayout = (RelativeLayout) inflater.inflate(R.layout.chathead_video_layout, null, false);
        mIntegratedVideoView = (IntegratedVideoView) mMainLayout.findViewById(R.id.video);
        mEventHolder = (FrameLayout) mMainLayout.findViewById(R.id.event_holder);
        handler = new Handler();

        // Dimensions are read here, before any data event arrives, so that setupUI can place the
        // window.
        initDimensions();

        // The order of calls matters: setupWindowParams creates mParams before setupUI sizes it,
        // and populateDataFromEvent fills videoRenditions and videoGuid before setupVideoView
        // searches them. After that, the playlist activity is told to stop and
        // VideoOverlayServiceStartedEvent is posted.
        startServiceEventBusSubscription = PostDelayedEventBus.getInstance().getEvents().subscribe(new Action1<BaseEvent>() {
            @Override
            public void call(BaseEvent event) {
                if (event instanceof SendVideoOverlayDataEvent) {
                    isServiceActive = true;
                    setupWindowParams();
                    populateDataFromEvent((SendVideoOverlayDataEvent) event);
                    setupVideoView();
                    setupUI();
                    sendFinishActivityBroadcast();
                    RxEventBus.getInstance().postEvent(new VideoOverlayServiceStartedEvent());
                }
            }
        });

        // Lets other components close the overlay by posting VideoOverlayServiceStopEvent.
        rxEventBusSubscription = RxEventBus.getInstance().getEvents().subscribe(new Action1<BaseEvent>() {
            @Override
            public void call(BaseEvent event) {
                if(event instanceof VideoOverlayServiceStopEvent) {
                    finishService();
                }
            }
        });

        // there is no listeners for whether the app has actually shuddered, so this checks
        // regularly to determine if it should deem this service as stale and dismiss itself
        handler.postDelayed(applicationClosedRunnable, APPLICATION_CLOSE_CHECK_DELAY);
    }

    private void populateDataFromEvent(SendVideoOverlayDataEvent sendVideoOverlayDataEvent) {
        // The playlist and touch listeners come first and the remaining event fields follow; all
        // of them are in place before setupVideoView runs.
        setVideoRenditionsSetupGestureListener(sendVideoOverlayDataEvent);

        videoSectionTitle = sendVideoOverlayDataEvent.getTitle();
        videoMuted = sendVideoOverlayDataEvent.isMuted();

        initialGuid = sendVideoOverlayDataEvent.getInitialGuid();
        videoGuid = sendVideoOverlayDataEvent.getVideoGuid();

        logDebug("initialguid " + initialGuid + " videoguid " + videoGuid);

        playListType = sendVideoOverlayDataEvent.getPlayListType();
        section = sendVideoOverlayDataEvent.getSection();
        videoURL = sendVideoOverlayDataEvent.getVideoURL();
        mLastVideoPosition = sendVideoOverlayDataEvent.getVideoPosition();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service after killing it; start commands do no work here
        // because setup is driven by the data event.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // don't need to bind a service in this use case
        return null;
    }

    /**
     * Initializes the flags to configure the window to appear anywhere on screen, non-focusable
     * (prevent it from grabbing back button event), hardware accelerated and translucent.
     */
    private void setupWindowParams() {

        // MATCH_PARENT for width and height. setupUI replaces both with the minimized size
        // before the view is added. TYPE_PHONE windows need the overlay permission.
        mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
    }

    /**
     * Sets up the position and size of the chathead view and adds it to the window.
     */
    private void setupUI() {

        // With TOP|RIGHT gravity, x is the offset in from the right edge and y the offset down
        // from the top; onTouch relies on this when it subtracts finger movement from x.
        mParams.gravity = Gravity.TOP | Gravity.RIGHT;
        mParams.x = mMinimizeWindowPosX;
        mParams.y = mMinimizeWindowPosY;
        mParams.height = mMinimizeWindowHeight;
        mParams.width = mMinimizeWindowWidth;

        // addView needs mParams from setupWindowParams; finishService later removes this same
        // view.
        mWindowManager.addView(mMainLayout, mParams);
    }

    @Override
    public void onVideoError(int what, int extra, boolean locallyFatal) {
        logDebug("videoerror");
    }

    @Override
    public void onVideoStopped() {

    }

    @Override
    public void onVideoStarted() {
        // The mute state from the event is applied once playback has started.
        mIntegratedVideoView.setAudioClickListener(getApplicationContext(), videoMuted);
    }

    @Override
    public void onFullscreenRequested() {

    }

    @Override
    public void onExitFullscreenRequested() {

    }

    private void setupVideoView() {
        // The overlay shows no media controller, and this service receives the player callbacks as
        // the listener.
        mIntegratedVideoView.getVideoPlayer().setMediaController(null);
        mIntegratedVideoView.setIntegrateVideoViewListener(this);
        mIntegratedVideoView.setSeekToType(BRMediaController.SeekToType.SEEK_TO_BUFFER);

        // Linear search for the item whose guid equals videoGuid: for example, guids 11, 22, 33
        // with videoGuid 22 stop at index 1. A null or empty list loads nothing.
        if (AbcNewsUtil.isNotEmpty(videoRenditions)) {
            for (VideoItem v : videoRenditions) {
                if (v.getGuid() == videoGuid) {
                    break;
                }
                videoIndex++;
            }
            loadVideo(videoRenditions.get(videoIndex));
        }

    }

    /**
     * Starts loading one playlist item. It resolves the item's stream URL list through
     * VideoItemUtil, which reports back through playVideo, and then records analytics for
     * VideoRendition items. A null item is ignored.
     */
    public void loadVideo(VideoItem rendition) {

        if (rendition != null) {
            // Asks the full-screen playlist activity to stop on each load, just as the startup
            // path does.
            sendFinishActivityBroadcast();
            mCurrentVideoRendition = rendition;
            // csid stays null when no section was sent and is passed on as it is.
            String csid = null;
            if (section != null) {
                csid = section.getCsid();
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(16, 9);
            mIntegratedVideoView.setLayoutParams(layoutParams);


            // Items without a processed URL get full seeking; items with one are limited to
            // SEEK_TO_BUFFER.
            if (TextUtils.isEmpty(rendition.getProcessedUnicornUrl())) {
                mIntegratedVideoView.setSeekToType(BRMediaController.SeekToType.ENABLED);
            } else {
                mIntegratedVideoView.setSeekToType(BRMediaController.SeekToType.SEEK_TO_BUFFER);
            }

            try {
                // A non-empty processed URL value goes to processUrlCallback; otherwise
                // initUrlPlaylist builds the URL list. Both receive this service as the callback
                // for playVideo.
                if (!TextUtils.isEmpty(rendition.getProcessedUnicornUrlValue())) {
                    VideoItemUtil.processUrlCallback(csid, mCurrentVideoRendition, false, this);
                } else {
                    VideoItemUtil.initUrlPlaylist(csid, rendition, false, this);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // On an IO failure the overlay closes after ERROR_TIME_OUT_DELAY; if finishService
                // has already cleared the handler, nothing is scheduled.
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishService();
                        }
                    }, ERROR_TIME_OUT_DELAY);
                }
            }

            // Only VideoRendition items carry analytics, and these are sent to both tracking
            // helpers.
            if (rendition instanceof VideoRendition) {
                VideoRendition videoRendition = (VideoRendition) rendition;
                EventActivityTracker.recordEvent(getApplicationContext(), videoRendition.videoRenditionAnalytics);
                BlueKaiTracking.parseAndSendBlueKaiAnalytics(videoRendition.videoRenditionAnalytics);
            }
        }
    }

    private void sendFinishActivityBroadcast() {
        RxEventBus.getInstance().postEvent(new VideoPlaylistActivityStopEvent());
    }

    /**
     * Data from the event is used to reconstruct the playlist array and set up the gesture listener
     * on the View.
     * @param sendVideoOverlayDataEvent
     */
    private void setVideoRenditionsSetupGestureListener(SendVideoOverlayDataEvent sendVideoOverlayDataEvent) {
        // A null holder leaves videoRenditions unchanged; if it is still null, setupVideoView
        // loads nothing.
        MinimizedVideoRenditionHolder minimizedVideoRenditionHolder = sendVideoOverlayDataEvent.getVideoRenditions();
        if (minimizedVideoRenditionHolder != null) {
            videoRenditions = minimizedVideoRenditionHolder.getVideoRenditions();
        }

        // Touches on the event holder drive dragging, fading, tapping and flinging.
        mEventHolder.setOnTouchListener(new MinimizedVideoGestureListener(VideoOverlayService.this));

        mEventHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Tears everything down and stops the service. It can run more than once, because every step
     * checks for null or catches the removal error.
     */
    private void finishService() {
        isServiceActive = false;

        if (rxEventBusSubscription != null) {
            rxEventBusSubscription.unsubscribe();
        }

        if(startServiceEventBusSubscription != null) {
            startServiceEventBusSubscription.unsubscribe();
        }

        if(mMainLayout != null) {
            mMainLayout.setVisibility(View.GONE);
        }

        if (mWindowManager != null) {
            // removeView throws IllegalArgumentException when the view is not attached, for
            // example when a stop arrives before any data event or on a second call; that case is
            // ignored.
            try {
                mWindowManager.removeView(mMainLayout);
            } catch (IllegalArgumentException ex) {
            }
        }

        if (mIntegratedVideoView != null) {
            mIntegratedVideoView.clearListeners();
            mIntegratedVideoView = null;
        }

        // Pending playback and polling callbacks are removed before the handler and runnables are
        // nulled, so playVideo and the error path can no longer post work.
        if (handler != null) {
            handler.removeCallbacks(playbackRunnable);
            handler.removeCallbacks(applicationClosedRunnable);
            handler = null;
            playbackRunnable = null;
            applicationClosedRunnable = null;
        }

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        stopSelf();
    }

    /**
     * Returns 0 once finishService has released the video view.
     */
    private int getCurrentVideoPosition() {
        if (mIntegratedVideoView != null) {
            return mIntegratedVideoView.getCurrentVideoPosition();
        }

        return 0;
    }

    private void initDimensions() {
        mAnimationPixelSwipeValue = (int) getResources().getDimension(R.dimen.minimize_window_swipe_limit);
        mMinimizeWindowWidth = (int) getResources().getDimension(R.dimen.minimize_window_width);
        mMinimizeWindowHeight = (int) getResources().getDimension(R.dimen.minimize_window_height);
        mMinimizeWindowPosX = (int) getResources().getDimension(R.dimen.minimize_window_pos_x);
        // Places the window's top the pos_y dimension above the screen bottom: for example, a 1920
        // px screen and a 400 px dimension give y = 1520.
        mMinimizeWindowPosY =
                AbcNewsUtil.getScreenHeightInPixels() -
                        (int) getResources().getDimension(R.dimen.minimize_window_pos_y);
    }

    private static void logDebug(String message) {
        Log.d(TAG, message);
    }

    // integrated video view listener methods
    @Override
    public void notifyCountDown(int seconds) {
    }

    @Override
    public void onVideoPaused() {
    }

    @Override
    public void onVideoComplete() {
        // The position resets so the next item starts from the beginning, and then the index
        // advances; past the last item the overlay closes.
        mLastVideoPosition = 0;
        videoIndex = videoIndex + 1;
        if (AbcNewsUtil.isNotEmpty(videoRenditions) && (videoIndex < videoRenditions.size())) {
            loadVideo(videoRenditions.get(videoIndex));
        } else {
            finishService();
        }

    }

    @Override
    public void notifyAdComplete() {

    }

    @Override
    public void notifyAdIsPlaying(boolean isPlaying) {

    }

    @Override
    public void playVideo(List<String> playlist, VideoClosedCaptions videoClosedCaptions) {
        // The list is stored and playback is posted to the handler, which runs playbackRunnable on
        // the main thread; after finishService the handler is null and the call is dropped.
        this.mUrlPlaylist = playlist;
        if (handler != null) {
            handler.post(playbackRunnable);
        }
    }

    /**
     * Touch handler for the floating window: it drags the window horizontally with a fade, reopens
     * the full-screen player on a tap, and closes the overlay on a far swipe or a fling. Every
     * event is also passed to its GestureDetector so that onFling fires.
     */
    class MinimizedVideoGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        GestureDetector gDetector;
        Context context;

        /**
         * Context must be passed in order to create {@link #gDetector} to get gesture information
         * from the swiped window.
         *
         * @param context The context
         */
        public MinimizedVideoGestureListener(Context context) {
            this(context, null);
        }

        /**
         * When no detector is given, one is built that reports back to this listener.
         */
        public MinimizedVideoGestureListener(Context context, GestureDetector gDetector) {
            if (gDetector == null)
                gDetector = new GestureDetector(context, this);

            this.context = context;
            this.gDetector = gDetector;

        }

        /**
         * Window x and raw finger x are captured on ACTION_DOWN, and moves are measured against
         * them.
         */
        int initialX;
        int initialTouchX;
        /**
         * Time of the last ACTION_DOWN in millis, or -1 once the finger has moved past
         * TAP_MAX_MOVEMENT.
         */
        private long lastTouchDown;

        /**
         * @return true if the time since the down and up event is less than what we define as a tap
         */
        private boolean isTap() {
            // For example, a down at 1000 and an up at 1080 give 80 ms, which is a tap under the
            // 100 ms threshold; a lastTouchDown of -1 gives a duration larger than any threshold.
            long clickDuration = System.currentTimeMillis() - lastTouchDown;
            if (clickDuration < CLICK_ACTION_THRESHHOLD) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * @param x           update the alpha based on this value
         * @param swipeLength the x position the swipe distance is measured from
         * @return new alpha value
         */
        private float updateAlpha(int x, int swipeLength) {

            // Fades linearly with distance from the starting x: with a 200 px swipe limit, a 100
            // px move gives 0.5, and any move of 150 px or more is clamped to MIN_ALPHA.
            float alpha = MAX_ALPHA - (float) Math.abs(x - swipeLength) / (float) mAnimationPixelSwipeValue;

            // limit the alpha regardless of parameters
            if (alpha < MIN_ALPHA) {
                alpha = MIN_ALPHA;
            }

            if (alpha > MAX_ALPHA) {
                alpha = MAX_ALPHA;
            }
            return alpha;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    initialX = mParams.x;
                    initialTouchX = (int) event.getRawX();
                    lastTouchDown = System.currentTimeMillis();

                    break;

                case MotionEvent.ACTION_MOVE:
                    // update the x from the initial position and set the separate alpha value
                    // separately so its visibility matches the x value
                    int xUpdate = initialX - (int) (event.getRawX() - initialTouchX);
                    // Finger movement is subtracted because x counts in from the right edge:
                    // moving right 30 px from x = 20 gives x = -10, which moves the window right.
                    mParams.x = xUpdate;

                    // Beyond TAP_MAX_MOVEMENT the touch can no longer count as a tap.
                    if ((int) Math.abs((event.getRawX() - initialTouchX)) > TAP_MAX_MOVEMENT) {
                        lastTouchDown = -1;
                    }

                    mParams.alpha = updateAlpha(mParams.x, initialX);

                    mWindowManager.updateViewLayout(mMainLayout, mParams);
                    break;

                // Only a swipe that reached the alpha floor counts as a dismissal, since
                // updateAlpha clamps to exactly MIN_ALPHA; the video is then handed back through
                // sendVideoPlaylistBroadcast with the current position before teardown.
                case MotionEvent.ACTION_UP:

                    // revert x positions so if moves back and forth the views don't fly off screen

                    if (mParams.alpha == MIN_ALPHA) // is at minimum opacity
                    {
                        TopStoriesModuleFragment.sendVideoPlaylistBroadcast(getApplicationContext(), (VideoRendition) mCurrentVideoRendition, getCurrentVideoPosition());

                        finishService();
                    } else {
                        // Shorter swipes spring back to the starting x at full opacity.
                        mParams.x = initialX;
                        mParams.alpha = MAX_ALPHA;
                        mWindowManager.updateViewLayout(mMainLayout, mParams);

                    }

                    // A tap reopens VideoPlaylistActivity with the first playlist item, the
                    // playing guid, the current position and the settings taken from the event.
                    if (isTap() && AbcNewsUtil.isNotEmpty(videoRenditions)) {

                        VideoPlaylistActivity.startActivity(getApplicationContext(),
                                (VideoRendition) videoRenditions.get(0),
                                videoGuid,
                                playListType,
                                section,
                                null,
                                getCurrentVideoPosition(),
                                new MinimizedVideoRenditionHolder(videoRenditions),
                                videoMuted,
                                videoSectionTitle,
                                true);
                    }
                    break;

                default:
                    break;
            }

            // Returning the detector's result passes every event through it, which is how onFling
            // is reached.
            return gDetector.onTouchEvent(event);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // check whether or not the fling is fast enough in the x direction
            if (isServiceActive && Math.abs(velocityX) > MIN_FLING_VELOCITY_WINDOW_CLOSE) {

                TopStoriesModuleFragment.sendVideoPlaylistBroadcast(getApplicationContext(), (VideoRendition) mCurrentVideoRendition, getCurrentVideoPosition());

                finishService();
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
