/*
 * Shows one video story: an inline player, a header with title, show and date, and a reorderable
 * playlist of further videos, played on the device or on a connected Cast receiver. A subclass
 * fills mVideoPlaylistAdapter and supplies getAdCsid, then onLoadingComplete runs setupPlaylist
 * and loadVideo. loadVideo asks VideoItemUtil.initUrlPlaylist for stream URLs, which calls back
 * into playVideo to load the first URL into the player. From then on the player callbacks
 * (onVideoStarted, onVideoComplete, onVideoError) and the Cast callbacks move mCurrentRendition
 * through the adapter, which holds only the videos still to come. Pager callbacks start playback
 * on the visible page and stop it when the user swipes away.
 */
package com.abc.abcnews.ui.video;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.cast.AbcCastManager;
import com.abc.abcnews.comscore.AbcStreamingTagManager;
import com.abc.abcnews.data.network.ReturnNewsItemCallback;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.eventbus.RxEventBus;
import com.abc.abcnews.eventbus.events.VideoOverlayServiceStopEvent;
import com.abc.abcnews.tracking.BlueKaiTracking;
import com.abc.abcnews.tracking.EventActivityTracker;
import com.abc.abcnews.ui.BaseActivity;
import com.abc.abcnews.ui.BaseCastActivity;
import com.abc.abcnews.ui.BaseNewsItemFragment;
import com.abc.abcnews.ui.NewsItemPagerActivity;
import com.abc.abcnews.ui.PagerListener;
import com.abc.abcnews.ui.views.AnimateReorderListView;
import com.abc.abcnews.ui.views.ReorderPlaylistContainerView;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.GoogleApiUtil;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.VideoItemUtil;
import com.abc.abcnews.util.VideoItemUtil.PlayVideoCallbackI;
import com.abc.abcnews.util.VideoRenditionUtil;
import com.abc.abcnews.views.IntegratedVideoView;
import com.torlator.share.BRShareActionProvider;
import com.torlator.tools.Log;
import com.torlator.ui.video.BRIntegratedVideoView.BRIntegratedVideoViewListener;
import com.torlator.ui.video.BRMediaController.OnPlayerControlsShownListener;
import com.torlator.ui.video.BRMediaController.SeekToType;
import com.torlator.ui.video.model.VideoClosedCaptions;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for the player, the playlist reorder animation, the URL
 * playlist callback and the action buttons on the player, so all of them share the fields below.
 * Subclasses must implement getAdCsid.
 */
public abstract class VideoItemFragment extends BaseNewsItemFragment
        implements PagerListener, VideoPlaylistAdapter.ReorderAnimationI, BRIntegratedVideoViewListener,
                PlayVideoCallbackI, VideoPlayBackControlListener {
    private static final String TAG = VideoItemFragment.class.getCanonicalName();

    /**
     * Set by setFollowOnVideoStart; onVideoStarted clears it when the current video is not in the
     * follow list.
     */
    private boolean mFollowOnVideoStart = false;
    /**
     * Makes onVideoError show its popup only once. It is cleared again by onResume,
     * playVideoInPlayer, onVideoComplete and a successful fallback URL.
     */
    private boolean mIsErrorDialogShown = false;

    /**
     * Captured in onCreateView before anything changes it; hideSystemUi adds to it and
     * preparePortraitMode restores it.
     */
    protected int mDefaultSystemUiVisibilityFlags;
    protected TextView mTitle;
    protected TextView mShow;
    protected TextView mPubDate;
    protected View mHeaderRoot;
    /**
     * The video now loaded. After setupPlaylist it is normally not in mVideoPlaylistAdapter, so
     * the visible list shows only the upcoming videos.
     */
    protected VideoItem mCurrentRendition;
    protected boolean mDirectLink;
    protected VideoPlaylistAdapter mVideoPlaylistAdapter;


    /**
     * Counts playlist advances since the last reset. It is the start index for the Cast queue and
     * the adapter position read in setupPlaylist. onPause, playlist clicks and
     * resetToStartOfPlaylist set it back to 0.
     */
    private int mIndex = 0;
    /**
     * URLs delivered to playVideo. playVideo consumes the first one, and onVideoError takes each
     * later one as a fallback when playback fails.
     */
    private List<String> mUrlPlaylist;
    private AnimateReorderListView mVideoPlaylist;
    private RelativeLayout mVideoParent;
    /**
     * Ensures the start-of-video analytics fire once per video; it is reset on completion, on
     * paging away and on a playlist click.
     */
    private boolean mIsVideoAlreadyTracked = false;
    private boolean mIsVideoPlaying;
    /**
     * Set on each loadVideo call; onVideoComplete passes true, so an automatic advance plays
     * locally even while Cast is connected.
     */
    private boolean mForceNotChromecast;
    private GoogleApiClient mApiClient;
    /**
     * The URL that app indexing was started with, kept so it can be stopped before a new one
     * starts or when playback stops.
     */
    private Uri mCurrentWebUrl;
    private Menu mMenu;
    private VideoActionPlayBackControls mVideoActionPlayBackControls;

    /**
     * Both paths finish the activity. The return value only reports whether a video was playing.
     * When one was, playback is stopped, the current rendition is reloaded to restore its preview,
     * and the layout goes back to portrait before the finish.
     */
    protected BaseActivity.BackPressedListener mBackPressListener = new BaseActivity.BackPressedListener() {
        @Override
        public boolean handleBack() {
            if ((mVideoView != null) && mVideoView.isVideoPlaying()) {
                stopVideo();
                loadVideo();
                preparePortraitMode();
                getActivity().finish();
                return true;
            }
            getActivity().finish();
            return false;
        }
    };

    /**
     * Returns the first adapter entry, or null when there is no adapter or it is empty. Because
     * mCurrentRendition is usually removed from the adapter, this is not necessarily the video now
     * loaded.
     */
    public VideoItem getVideoItem() {
        if (mVideoPlaylistAdapter != null && mVideoPlaylistAdapter.getCount() > 0) {
            return mVideoPlaylistAdapter.getItem(0);
        }
        return null;
    }


    /**
     * Run from onResume. It needs mRoot, mHeaderRoot and mTitle from onCreateView, and it colours
     * the header, playlist label and title for the dark or light theme.
     */
    private void applyTheme() {
        View playlistLabel = mRoot.findViewById(R.id.video_playlist_label);
        ReorderPlaylistContainerView reorderView = (ReorderPlaylistContainerView) mRoot
                .findViewById(R.id.playlist_container);

        if (AbcNewsUtil.isDarkThemeEnabled(getActivity())) {
            mHeaderRoot.setBackgroundColor(getResources().getColor(R.color.dark_theme_background));
            playlistLabel.setBackgroundColor(getResources().getColor(R.color.dark_theme_background));
            mTitle.setTextColor(Color.WHITE);
            reorderView.setDarkTheme(true);
        } else {
            mHeaderRoot.setBackgroundColor(Color.WHITE);
            playlistLabel.setBackgroundColor(Color.WHITE);
            mTitle.setTextColor(Color.BLACK);
            reorderView.setDarkTheme(false);
        }

        // notify the data set changed so the playlist rows pick up the theme
        if (mVideoPlaylistAdapter != null) {
            mVideoPlaylistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops indexing of the previously recorded URL before starting the current rendition's URL,
     * so only one is active at a time. mCurrentRendition must be non-null whenever the API client
     * exists.
     */
    private void invokeGoogleApiIndex() {
        if (mCurrentWebUrl != null && mApiClient != null) {
            GoogleApiUtil.invokeAppIndexingStop(mApiClient, getActivity(), mCurrentWebUrl);
            mCurrentWebUrl = null;
        }
        if (mApiClient != null) {
            mCurrentWebUrl = Uri.parse(mCurrentRendition.getUrl());
            GoogleApiUtil.invokeAppIndexingStart(mApiClient, getActivity(), mCurrentRendition.getTitle(),
                    mCurrentWebUrl);
        }
    }

    // Builds the cast queue: the current rendition first, then the playlist starting at startIndex
    private void setVideoPlaylist(int startIndex) {
        // One slot more than the adapter holds, for the current rendition. Example: current X,
        // adapter [A,B,C], startIndex 1 gives [X,B,C,A]; the modulo wraps the index back to the
        // start. With no current rendition the offset stays 0 and the last slot is left null.
        VideoItem[] videoItems = new VideoItem[mVideoPlaylistAdapter.getCount() + 1];
        int offset = 0;
        if (mCurrentRendition != null && videoItems.length > 0) {
            videoItems[0] = mCurrentRendition;
            offset = 1;
        }

        int index = startIndex;
        for (int i = offset; i < mVideoPlaylistAdapter.getCount() + offset; i++) {
            videoItems[i] = mVideoPlaylistAdapter.getItem(index % mVideoPlaylistAdapter.getCount());
            index++;
        }

        // Only the page the pager is showing pushes its queue to the Cast receiver, so off-screen
        // pages do not replace it.
        if (isCurrentFragment() && videoItems.length > 0) {
            setChromecastVideoItems(videoItems, getAdCsid(), true, false);
        }
    }

    private void shareVideo() {
        if (mCurrentRendition != null) {
            NewsItemUtil.startShare(mCurrentRendition, getActivity());
        }
    }

    /**
     * Supplied by subclasses; passed to the URL playlist lookup and to each Cast media item.
     */
    protected abstract String getAdCsid();

    /**
     * Adds the low-profile flag to the defaults captured in onCreateView. It sets the view only
     * when the value differs from the current one.
     */
    @Override
    protected void hideSystemUi() {
        Log.v(TAG, "setSystemUiVisible");

        int hideSystemUiBit = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        int newVis = mDefaultSystemUiVisibilityFlags | hideSystemUiBit;
        if (newVis != mRoot.getSystemUiVisibility()) {
            mRoot.setSystemUiVisibility(newVis);
        }
    }

    /**
     * Called from onPagedTo. When nothing is casting, it drops the view reference so
     * setupVideoView looks the player up again, re-attaches this listener and redraws the preview
     * and title.
     */
    protected void initializeVideo() {
        if (mRoot != null) {
            if (!mIsChromecastPlaying) {
                mVideoView = null;
                setupVideoView();
            }
        }

        mDirectLink = false;

        updateVideoItemShareIntent(mCurrentRendition);
    }

    /**
     * Saved state is looked up by the rendition's guid; false when nothing is loaded.
     */
    public boolean isCurrentVideoSaved() {
        return mCurrentRendition != null
                && VideoRenditionUtil.isSaved(getActivity(), mCurrentRendition.getGuid());
    }

    public void loadVideo() {
        loadVideo(mCurrentRendition, false);
    }

    /**
     * Does nothing unless the item is non-null and this fragment is the pager's current page.
     * forceNotChromecast keeps playback local even when a Cast session is connected.
     */
    public void loadVideo(final VideoItem videoItem, boolean forceNotChromecast) {
        if (videoItem != null && isCurrentFragment()) {
            mCurrentRendition = videoItem;

            // The full news item arrives asynchronously and may land after the rest of this
            // method. When it does, it feeds the save button and share intent through
            // refreshActionBar.
            NewsItemUtil.getNewsItemAsync(mCurrentRendition.getGuid(), new ReturnNewsItemCallback() {
                @Override
                public void onFetchReturn(NewsItem newsItem) {
                    mNewsItem = newsItem;
                    refreshActionBar();
                }
            });

            mForceNotChromecast = forceNotChromecast;
            setupVideoView();
            updateTitle(videoItem);

            String cSid = getAdCsid();

            // Player should allow customer to seek only if we're not playing a unicorn ad
            if (TextUtils.isEmpty(videoItem.getUnicornUrl())) {
                mVideoView.setSeekToType(SeekToType.ENABLED);
            } else {
                mVideoView.setSeekToType(SeekToType.SEEK_TO_BUFFER);
            }

            AbcCastManager castManager = AbcCastManager.getInstance(getActivity().getApplicationContext());
            boolean chromecastConnected = AbcNewsUtil.isChromecastSupported(getActivity())
                    && castManager.getVideoCastManager().isConnected();

            try {
                boolean useChromecast = chromecastConnected && !mForceNotChromecast;
                // This fragment is passed as the PlayVideoCallbackI. An IOException shows the
                // video error popup and ends the load here.
                VideoItemUtil.initUrlPlaylist(cSid, videoItem, useChromecast, this);

            } catch (IOException e) {
                e.printStackTrace();
                // Reported as fatal, so onVideoError shows the popup without reading mUrlPlaylist,
                // which may not have been filled yet.
                onVideoError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, true);
                return;
            }


            if (chromecastConnected && !mForceNotChromecast) {
                // Finds the loaded item in the adapter by identity, so the Cast queue starts from
                // it. If it is not in the adapter, which is the usual case once it has been
                // removed, the queue starts at position 0.
                int index = 0;
                for (int i = 0; i < mVideoPlaylistAdapter.getCount(); i++) {
                    VideoItem item = mVideoPlaylistAdapter.getItem(i);
                    if (item == videoItem) {
                        index = i;
                    }
                }
                setVideoPlaylist(index);
            }

            updateVideoItemShareIntent(videoItem);
            if (mApiClient != null) {
                Uri webUrl = Uri.parse(mCurrentRendition.getUrl());
                GoogleApiUtil.invokeAppIndexingStart(mApiClient, getActivity(),
                        mCurrentRendition.getTitle(), webUrl);
            }
        }
    }

    /**
     * Tells the streaming tag manager that content for the current guid now begins after the ad.
     */
    @Override
    public void notifyAdComplete() {
        AbcStreamingTagManager.getInstance().playVideoContentForId(mCurrentRendition.getGuid(), true);
    }

    @Override
    public void notifyCountDown(int timeRemaining) {
    }

    /**
     * Builds the app-indexing client here so that it exists before onStart connects it; onStop
     * disconnects it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        mApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(AppIndex.APP_INDEX_API)
                .build();
    }

    /**
     * On connect, the current page sends its queue starting at mIndex. On disconnect with media
     * still known to the Cast manager, the current video resumes locally from the receiver's last
     * position, and the Cast view is closed afterwards.
     */
    @Override
    public void onChromecastConnectionChanged(boolean connected) {
        super.onChromecastConnectionChanged(connected);

        if (isCurrentFragment()) {
            if (connected) {
                setVideoPlaylist(mIndex);
            } else {
                AbcCastManager manager = AbcCastManager.getInstance(getActivity()
                        .getApplicationContext());
                List<?> mediaBundles = manager.getMediaBundles();

                if (mediaBundles != null && mediaBundles.size() != 0) {
                    int pos = 0;

                    ((BaseCastActivity) getActivity()).getCastManager();

                    // Stays 0 when the receiver cannot be reached, so local playback restarts from
                    // the beginning; the millisecond position is narrowed to int.
                    try {
                        pos = (int) ((BaseCastActivity) getActivity())
                                .getCastManager().getCurrentMediaPosition();

                    } catch (TransientNetworkDisconnectionException e) {
                        e.printStackTrace();
                    } catch (NoConnectionException e) {
                        e.printStackTrace();
                    }

                    manager = AbcCastManager.getInstance(getActivity()
                            .getApplicationContext());

                    Bundle bundle = manager.getCurrentMediaBundle();
                    if (bundle != null) {
                        loadVideo();

                        mLastVideoPosition = pos;
                        playVideoInPlayer();

                        // The Cast overlay is closed in a later pass of the main loop, after the
                        // player has been told to start.
                        final Handler handler = new Handler();
                        final Runnable mediaRunnable = new Runnable() {
                            @Override
                            public void run() {
                                closeChromecastView();
                                mVideoView.setVisibility(View.VISIBLE);
                            }
                        };
                        handler.post(mediaRunnable);
                    }
                }
            }
        }
    }

    /**
     * When the Cast queue runs out, the current rendition goes back into the list through
     * reorderPlaylist. The last adapter entry becomes current and leaves the list, and the local
     * player is shown again with its preview.
     */
    @Override
    public void onChromecastPlaylistFinished() {
        super.onChromecastPlaylistFinished();
        reorderPlaylist();
        mCurrentRendition = mVideoPlaylistAdapter.getItem(mVideoPlaylistAdapter
                .getCount() - 1);
        mVideoPlaylistAdapter.remove(mCurrentRendition);
        closeChromecastView();
        mVideoView.setVisibility(View.VISIBLE);
        updateTitle(mCurrentRendition);

        setPreviewImage();
    }

    /**
     * Mirrors onVideoComplete for remote playback: the finished video rotates to the end of the
     * list and the new head becomes current. Nothing is loaded locally, because the receiver plays
     * the next queued item itself.
     */
    @Override
    public void onChromecastVideoFinished(Bundle bundle) {
        super.onChromecastVideoFinished(bundle);

        if (isCurrentFragment()) {
            mIndex = mIndex + 1;
            reorderPlaylist();

            if (mVideoPlaylistAdapter != null) {
                mCurrentRendition = mVideoPlaylistAdapter.getItem(0);
                mVideoPlaylistAdapter.remove(mCurrentRendition);
                updateTitle(mCurrentRendition);
            }
        }
    }

    /**
     * A page that is not showing drops any Cast state and returns to the local preview. The
     * visible page takes its title from the receiver's metadata, since that is what is actually
     * playing.
     */
    @Override
    public void onChromecastVideoStarted(Bundle bundle) {
        super.onChromecastVideoStarted(bundle);

        if (!isCurrentFragment()) {
            mIsChromecastPlaying = false;
            closeChromecastView();
            mVideoView.setVisibility(View.VISIBLE);
            setPreviewImage();
        } else {
            mIsChromecastPlaying = true;
            mTitle.setText(bundle.getString(MediaMetadata.KEY_TITLE));
        }
    }

    /**
     * Only the visible page rearranges its layout; other pages keep theirs until they are paged
     * to.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isCurrentFragment()) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                prepareLandscapeMode();
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                preparePortraitMode();
            }
        }
    }



    /**
     * Keeps the menu for refreshActionBar. The share intent prefers the full news item, which
     * loadVideo fetches asynchronously, and falls back to the rendition.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;
        MenuItem item = menu.findItem(R.id.menu_share);
        mShareActionProvider = (BRShareActionProvider) MenuItemCompat
                .getActionProvider(item);

        if (mNewsItem != null) {
            updateShareIntent(mNewsItem);
        } else if (mCurrentRendition != null) {
            updateVideoItemShareIntent(mCurrentRendition);
        } else {
            Log.e(TAG, "NewsItem and CurrentRendition are NULL");
        }

        refreshActionBar();
    }

    /**
     * Inflates the story layout and captures the default system UI flags before any landscape
     * change can alter them. setupVideoView runs here, before any item is known, so at this point
     * it only finds and configures the player.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mRoot = inflater.inflate(R.layout.frag_video_story, container, false);

        mHeaderRoot = mRoot.findViewById(R.id.frag_video_include_title);
        mTitle = (TextView) mRoot.findViewById(R.id.story_title);

        mVideoParent = (RelativeLayout) mRoot.findViewById(R.id.video_parent);

        mDefaultSystemUiVisibilityFlags = mRoot.getSystemUiVisibility();

        setupVideoView();

        View chromcastContainer = mRoot.findViewById(R.id.chromecast_items_container);
        // The Cast container starts at its portrait size; prepareLandscapeMode switches it.
        AbcNewsUtil.adjustChromcastPlayerSize(true, chromcastContainer, getActivity());

        setHasOptionsMenu(true);
        return mRoot;
    }

    /**
     * Removes the action buttons added to the player, if any were built.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mVideoActionPlayBackControls != null) {
            mVideoActionPlayBackControls.destroyView(getContext());
        }
    }

    /**
     * Only requests the orientation; the layout change happens in onConfigurationChanged.
     */
    @Override
    public void onExitFullscreenRequested() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void onFullscreenRequested() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Requires the subclass to have filled mVideoPlaylistAdapter so that mIndex is a valid
     * position. setupPlaylist picks the current rendition before loadVideo plays it.
     */
    protected void onLoadingComplete() {
        setupPlaylist();
        AbcCastManager castManager = AbcCastManager.getInstance(getActivity().getApplicationContext());
        if (AbcNewsUtil.isChromecastSupported(getActivity())
                && castManager.getVideoCastManager().isConnected()) {
            // loadVideo chooses between cast and local playback itself
        }
        // forceNotChromecast false lets loadVideo send the video to Cast when a session is
        // connected.
        loadVideo(mCurrentRendition, false);
    }

    /**
     * Returns true for the share, save and follow buttons and false for any other item. The save
     * toggle needs mNewsItem, which arrives asynchronously, so a tap before it loads changes
     * nothing. The follow toggle needs a non-empty custom attribute for the guid. Both refresh the
     * player's action buttons afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_share_button:
                handled = true;
                if (mCurrentRendition != null) {
                    NewsItemUtil.startShare(mCurrentRendition, getContext());
                }
                break;
            case R.id.menu_save_button:
                handled = true;
                if (mCurrentRendition != null) {
                    if (mNewsItem != null) {
                        if (NewsItemUtil.isSaved(getContext(), mCurrentRendition.getGuid())) {
                            NewsItemUtil.unsaveNewsItem(getContext(), mNewsItem);
                            item.setIcon(R.drawable.video_icon_save);
                        } else {
                            NewsItemUtil.saveNewsItem(getContext(), mNewsItem);
                            item.setIcon(R.drawable.video_icon_saved);
                        }
                    }

                    if (mVideoActionPlayBackControls != null) {
                        mVideoActionPlayBackControls.updatePlaybackControls(getActivity(), mCurrentRendition, mNewsItem);
                    }
                }
                break;
            case R.id.menu_follow_button:
                handled = true;
                if (mCurrentRendition != null) {
                    String customAttribute = VideoRenditionUtil.getCustomAttributeForGuid(getContext(), mCurrentRendition.getGuid());
                    if (!TextUtils.isEmpty(customAttribute)) {
                        if (NotificationUtils.isFollowingCustomAttributeInLocalStorage(getContext(), customAttribute)) {
                            NotificationUtils.unsubscribeToAppboyCustomAttribute(getContext(), customAttribute);
                            item.setIcon(R.drawable.video_icon_follow);
                        } else {
                            NotificationUtils.subscribeToAppboyCustomAttribute(getContext(), customAttribute);
                            item.setIcon(R.drawable.video_icon_followed);
                        }
                        NotificationUtils.sendFollowUnfollowBroadcast(getContext());
                    }

                    if (mVideoActionPlayBackControls != null) {
                        mVideoActionPlayBackControls.updatePlaybackControls(getActivity(), mCurrentRendition, mNewsItem);
                    }
                }
                break;
        }

        return handled;
    }

    /**
     * Stops local playback when the user swipes away, unless remote media is playing, so casting
     * continues across pages. The tracking flag is reset in every case, so returning to the page
     * records the video again.
     */
    @Override
    public void onPagedAway() {
        if (isAdded() && !isDetached() && !isRemoving()) {
            mDirectLink = false;

            if (!AbcNewsUtil.isChromecastSupported(getActivity())
                    || !AbcCastManager.getInstance(getActivity()
                            .getApplicationContext())
                            .isRemoteMediaPlaying()) {
                stopVideo();
            }
            unregisterBackPressedListener();
        }
        mIsVideoAlreadyTracked = false;
    }

    /**
     * loadVideo runs only while the fragment is attached. initializeVideo always runs afterwards
     * to re-bind the player.
     */
    @Override
    public void onPagedTo(boolean isScrolling) {
        if (isAdded() && !isDetached() && !isRemoving()) {
            registerBackPressedListener(mBackPressListener);
            loadVideo();
        }

        initializeVideo();
    }

    /**
     * Only the current page records whether playback was already paused, pauses it and resets
     * mIndex, so the playlist count starts again after a pause.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (isCurrentFragment()) {
            if (AbcNewsUtil.isChromecastSupported(getActivity())) {
                removeChromecastListener();
            }
            mIsPlaybackPaused = mVideoView.getVideoPlayer().isPaused();
            mVideoView.pausePlayback();
            unregisterBackPressedListener();
            mIndex = 0;
        }
    }

    /**
     * The theme is applied on every page, but playback work happens only on the current one.
     */
    @Override
    public void onResume() {
        super.onResume();

        applyTheme();

        if (!isCurrentFragment()) {
            return;
        }

        BaseCastActivity activity = (BaseCastActivity) getActivity();
        BaseCastActivity parentActivity = AbcCastManager.getInstance(getActivity()
                .getApplicationContext()).getCurrentCastActivity();

        // Another activity owns the cast session: show the local preview and get out
        if (parentActivity != activity && parentActivity != null) {
            closeChromecastView();
            mVideoView.setVisibility(View.VISIBLE);
            setPreviewImage();
            return;
        }

        boolean chromecastSupported = AbcNewsUtil.isChromecastSupported(getActivity());
        boolean chromecastConnected = chromecastSupported
                && AbcCastManager.getInstance(getActivity()
                        .getApplicationContext()).getVideoCastManager().isConnected();

        if (chromecastSupported) {
            setupChromecastListener();
        }
        mDirectLink = true;
        registerBackPressedListener(mBackPressListener);

        // Lines the local playlist up with what the receiver is playing, matched by title ignoring
        // case. Example: current X, adapter [A,B], receiver playing A. X goes to the bottom,
        // giving [A,B,X]. A is already at the head, so it becomes current and leaves the list,
        // giving [B,X]. Any exception skips the sync.
        if (chromecastConnected) {
            final AbcCastManager castManager = AbcCastManager.getInstance(getActivity());
            if (castManager.isCastConnected()) {
                if (mVideoPlaylistAdapter != null) {
                    try {
                        String title = castManager.getVideoCastManager().getRemoteMediaInformation().getMetadata()
                                .getString(MediaMetadata.KEY_TITLE);

                        for (VideoItem item : mVideoPlaylistAdapter.getItems()) {
                            if (item.getTitle().equalsIgnoreCase(title)) {
                                if (mCurrentRendition != item) {
                                    reorderPlaylist();
                                }
                                while (mVideoPlaylistAdapter.getItem(0) != item) {
                                    reorderPlaylist();
                                    mCurrentRendition = mVideoPlaylistAdapter.getItem(0);
                                    mVideoPlaylistAdapter.remove(mCurrentRendition);
                                }
                                mCurrentRendition = mVideoPlaylistAdapter.getItem(0);
                                mVideoPlaylistAdapter.remove(mCurrentRendition);
                                updateTitle(mCurrentRendition);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // Unknown issue - not worth crashing over
                    }
                }
            }
        }
        // Inherited; it receives whether Cast is connected so it can choose between local and
        // remote playback.
        resumePlayback(chromecastConnected);

        mIsErrorDialogShown = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        mApiClient.connect();
    }

    @Override
    public void onStop() {
        mApiClient.disconnect();
        super.onStop();
    }

    /**
     * Advances to the next video. Example with current A and adapter [B,C]: A completes, mIndex
     * becomes 1, the list becomes [B,C,A], and 1<3 loads B, leaving [C,A]. B completes and C is
     * loaded in the same way, leaving [A,B]. When C completes, mIndex 3 is not below 3, so
     * resetToStartOfPlaylist stops at A.
     */
    @Override
    public void onVideoComplete() {
        mIsVideoAlreadyTracked = false;
        mLastVideoPosition = 0;
        AbcStreamingTagManager.getInstance().stop();

        mIndex = mIndex + 1;
        if (mVideoPlaylistAdapter != null && !mVideoPlaylistAdapter.isEmpty()) {
            VideoItem nextItem = mVideoPlaylistAdapter.getItem(0);
            reorderPlaylist();
            if (mIndex < mVideoPlaylistAdapter.getCount()) {
                // Forces local playback for automatic advances. The new current item is removed
                // only after loadVideo has recorded it.
                loadVideo(nextItem, true);
                mVideoView.startPlayback();
                mVideoPlaylistAdapter.remove(mCurrentRendition);
            } else {
                resetToStartOfPlaylist();
            }

            mIsErrorDialogShown = false;
        }
    }

    /**
     * A fatal error, or one with no fallback URLs left, shows the popup once. Its positive button
     * skips ahead through onVideoComplete. A non-fatal error with URLs left loads the next URL
     * from mUrlPlaylist, which must already have been set by playVideo.
     */
    @Override
    public void onVideoError(int what, int extra, boolean isFatal) {
        if (isFatal || mUrlPlaylist.isEmpty()) {
            if (!mIsErrorDialogShown) {
                Log.d("DevLogger", "VideoItemFragment - onVideoError: Showing video error popup.");
                ((BaseActivity) getActivity()).showVideoErrorPopup(what, extra, new BaseActivity.OnDialogButtonPressed() {
                    @Override
                    public void onPositiveButtonPressed() {
                        onVideoComplete();

                    }
                });
                mIsErrorDialogShown = true;
            }
        } else {
            mVideoView.loadVideo(Uri.parse(mUrlPlaylist.remove(0)));
            mVideoView.startPlayback();
            mIsErrorDialogShown = false;
        }
    }

    @Override
    public void onVideoPaused() {
        AbcStreamingTagManager.getInstance().pause();
    }

    @Override
    public void onVideoPlayBackControlHit() {
        refreshActionBar();
    }

    /**
     * Fires on each start, including resumes. Only the first start after a reset records the
     * analytics events, while the streaming tag, keep-screen-on flag and landscape layout are
     * applied every time.
     */
    @Override
    public void onVideoStarted() {
        // Remove the video overlay if it's running
        RxEventBus.getInstance().postEvent(new VideoOverlayServiceStopEvent());

        if (!mIsVideoAlreadyTracked) {
            EventActivityTracker.recordEvent(getActivity(),
                    mCurrentRendition.getVideoRenditionAnalytics());
            BlueKaiTracking.parseAndSendBlueKaiAnalytics(mCurrentRendition.getVideoRenditionAnalytics());
            mIsVideoAlreadyTracked = true;
        }

        AbcStreamingTagManager.getInstance().playContentForId(mCurrentRendition.getGuid(),
                mCurrentRendition.getAdDuration(), mVideoView);

        mVideoView.hidePreview();

        warnUserAboutDataUsage();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            prepareLandscapeMode();
        }

        mIsVideoPlaying = true;

        // disable the device auto-dim and screen lock
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mFollowOnVideoStart) {
            if (!NewsItemUtil.isFollowingVideoItem(getActivity(), mCurrentRendition)) {
                // if current video not found in follow list, reset
                mFollowOnVideoStart = false;
            }
        }

        mVideoView.setAudioClickListener(getContext(), false);

        // Rebuild the action buttons whenever the player controls are shown
        mVideoView.setOnPlayerControlShownListener(new OnPlayerControlsShownListener() {
            @Override
            public void onPlayerControlsShown() {

                // The old buttons are torn down first, so each time the controls appear the
                // container holds exactly one set, built for the current rendition.
                if (mVideoActionPlayBackControls != null) {
                    mVideoActionPlayBackControls.destroyView(getContext());
                }

                mVideoActionPlayBackControls = new VideoActionPlayBackControls(mVideoView.getActionContainer());
                mVideoActionPlayBackControls.setVideoPlayBackControlListener(VideoItemFragment.this);
                mVideoActionPlayBackControls.updatePlaybackControls(getActivity(), mCurrentRendition, mNewsItem);
            }
        });
    }

    /**
     * Stops the streaming tag and drops the Cast manager's media bundles, so a later Cast
     * disconnect does not try to resume this video locally.
     */
    @Override
    public void onVideoStopped() {
        AbcStreamingTagManager.getInstance().stop();
        mIsVideoPlaying = false;

        AbcCastManager.getInstance(getActivity().getApplicationContext()).clearMediaBundles();
    }

    /**
     * Callback from initUrlPlaylist. The list is stored even when the activity is gone, because
     * onVideoError reads it later. Player work goes through runOnUiThread, which runs it
     * immediately on the main thread or posts it there from any other thread.
     */
    public void playVideo(List<String> urlPlaylist, final VideoClosedCaptions ccData) {
        mUrlPlaylist = urlPlaylist;

        if (getActivity() == null) {
            return;
        }

        AbcCastManager castManager = AbcCastManager.getInstance(getActivity().getApplicationContext());
        boolean chromecastConnected = AbcNewsUtil.isChromecastSupported(getActivity())
                && castManager.isCastConnected();

        // While casting, no URL is loaded locally, but app indexing is still updated below.
        if (!chromecastConnected || mForceNotChromecast) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: list [u1,u2,u3] with mLastVideoPosition 12000: u1 is dropped, u2 is
                    // loaded and seeks to 12000, and u3 remains as a fallback. At position 0, u1
                    // is loaded and u2 and u3 remain.
                    removeUnicornAd();
                    String url = removeFirstListItem(mUrlPlaylist);
                    if (!TextUtils.isEmpty(url)) {
                        mVideoView.setVideoClosedCaptions(ccData);
                        mVideoView.loadVideo(Uri.parse(url));
                        mVideoView.getVideoPlayer().seekTo(mLastVideoPosition);
                    }
                }
            });
        }
        invokeGoogleApiIndex();
    }

    /**
     * Mutates the list it is given; returns null for a null or empty list, which playVideo treats
     * as nothing to load.
     */
    private String removeFirstListItem(List<String> list) {
        if (list != null && !list.isEmpty()) {
            return list.remove(0);
        }

        return null;
    }

    /**
     * Applies only when resuming at a position above 0.
     */
    private void removeUnicornAd() {
        if (mLastVideoPosition > 0) {
            removeFirstListItem(mUrlPlaylist);
        }
    }

    /**
     * Used after a Cast disconnect to continue locally at mLastVideoPosition. It also restarts app
     * indexing and allows the error popup again.
     */
    protected void playVideoInPlayer() {
        mVideoView.getVideoPlayer().seekTo(mLastVideoPosition);
        mVideoView.startPlayback();
        invokeGoogleApiIndex();
        mIsErrorDialogShown = false;
    }

    /**
     * Makes the video fill the screen on black and hides the action bar and breaking-news bar. It
     * also disables pager swiping, so horizontal gestures in fullscreen do not change the story.
     * The window steps are skipped while the activity is finishing.
     */
    @Override
    public void prepareLandscapeMode() {
        super.prepareLandscapeMode();

        hideSystemUi();
        mRoot.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        mVideoParent.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            // set window to fullscreen and hide any navigational chrome
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            activity.getSupportActionBar().hide();

            View chromcastContainer = mRoot.findViewById(R.id.chromecast_items_container);
            AbcNewsUtil.adjustChromcastPlayerSize(false, chromcastContainer, getActivity());

            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).hideBreakingNews(false, true);
            }

            if (activity instanceof NewsItemPagerActivity) {
                ((NewsItemPagerActivity) activity).disablePaging();
            }
        }
    }

    /**
     * Reverses prepareLandscapeMode: wrap-content height, white background, default system UI
     * flags, action bar and breaking news shown, and paging enabled again.
     */
    @Override
    public void preparePortraitMode() {
        super.preparePortraitMode();

        mRoot.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        mVideoParent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // go back to default system UI visibility
        mRoot.setSystemUiVisibility(mDefaultSystemUiVisibilityFlags);

        AppCompatActivity activity = (AppCompatActivity) getActivity();

        if (activity != null && !activity.isFinishing()) {
            activity.getSupportActionBar().show();

            // remove fullscreen windowflag
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            View chromcastContainer = mRoot.findViewById(R.id.chromecast_items_container);
            AbcNewsUtil.adjustChromcastPlayerSize(true, chromcastContainer, getActivity());

            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showBreakingNews(true);
            }

            if (activity instanceof NewsItemPagerActivity) {
                ((NewsItemPagerActivity) activity).enablePaging();
            }
        }
    }

    /**
     * Sends the current rendition to the end of the upcoming list, adding it when absent, so a
     * finished video plays again only after all the others. It does nothing without an adapter.
     */
    protected void reorderPlaylist() {
        if (mVideoPlaylistAdapter != null && !mVideoPlaylistAdapter.contains(mCurrentRendition)) {
            mVideoPlaylistAdapter.addItem(mCurrentRendition);
        } else if (mVideoPlaylistAdapter != null) {
            mVideoPlaylistAdapter.moveItemToBottom(mCurrentRendition);
        }
    }

    /**
     * Makes the list head current and stops playback with its preview shown. The load runs 500 ms
     * later, and the head is removed from the list only then.
     */
    protected void resetToStartOfPlaylist() {
        mIndex = 0;
        mCurrentRendition = mVideoPlaylistAdapter.getItem(0);
        stopVideo();
        updateTitle(mCurrentRendition);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadVideo();
                mVideoPlaylistAdapter.remove(mCurrentRendition);
            }
        }, 500);
    }

    public void setFollowOnVideoStart(boolean followOnVideoStart) {
        mFollowOnVideoStart = followOnVideoStart;
    }

    /**
     * Skipped until a rendition and an activity exist. While Cast is connected, tapping the
     * preview sends the whole queue to the receiver from index 0 instead of playing locally.
     */
    protected void setPreviewImage() {
        if (mCurrentRendition == null || getActivity() == null) {
            return;
        }

        if (AbcNewsUtil.isChromecastSupported(getActivity())
                && AbcCastManager.getInstance(getActivity()
                        .getApplicationContext()).getVideoCastManager()
                .isConnected()) {
            mVideoView.setPreviewImageUrl(getImageManager(), mCurrentRendition.getThumbnail(), false);
            mVideoView.getPreviewContainer().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVideoView.hidePreview();

                    setVideoPlaylist(0);
                }
            });
        } else {
            mVideoView.setPreviewImageUrl(getImageManager(), mCurrentRendition.getThumbnail());
        }
    }

    /**
     * Makes the entry at position mIndex current and replaces the adapter with a new one holding
     * every other entry. Example: [A,B,C] with mIndex 0 makes A current and shows [B,C]. With a
     * single item the old adapter, still holding that item, is kept and the list stays hidden.
     */
    public void setupPlaylist() {
        mVideoPlaylist = (AnimateReorderListView) mRoot.findViewById(R.id.video_playlist);

        List<VideoItem> videoItems = new ArrayList<>();
        mCurrentRendition = mVideoPlaylistAdapter.getItem(mIndex);

        videoItems.addAll(mVideoPlaylistAdapter.getItems());
        videoItems.remove(mCurrentRendition);

        if (videoItems.size()
                > 0) {
            mVideoPlaylistAdapter = new VideoPlaylistAdapter(getActivity(),
                    0,
                    this,
                    videoItems,
                    VideoPlayerType.VIDEO_ONLY_STORY);
            mVideoPlaylist.setAdapter(mVideoPlaylistAdapter);

            // Example: current A, list [B,C,D], tap position 1. A is added back, giving [B,C,D,A],
            // and C becomes current. B is rotated to the bottom, giving [C,D,A,B], and once C is
            // loaded and removed the list is [D,A,B]. The order after the tapped item is kept.
            mVideoPlaylist.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> parent, View v, int position, long id) {
                    VideoItem previous = mCurrentRendition;
                    if (previous != null && !mVideoPlaylistAdapter.contains(previous)) {
                        mVideoPlaylistAdapter.addItem(previous);
                    }

                    mCurrentRendition = mVideoPlaylistAdapter.getItem(position);

                    for (int i = 0; i < position; i++) {
                        mVideoPlaylistAdapter.moveItemToBottom(mVideoPlaylistAdapter.getItem(0));
                    }

                    loadVideo();
                    updateTitle(mCurrentRendition);

                    mVideoPlaylistAdapter.remove(mCurrentRendition);

                    mIndex = 0;
                    mLastVideoPosition = 0;
                    boolean chromecastConnected = AbcNewsUtil.isChromecastSupported(getActivity())
                            && AbcCastManager.getInstance(getActivity()
                                    .getApplicationContext()).getVideoCastManager()
                            .isConnected();

                    // Both branches resend the queue from index 0. Only local playback resets
                    // tracking and starts the player at once.
                    if (chromecastConnected) {
                        closeChromecastView();
                        setVideoPlaylist(mIndex);
                    } else {
                        setVideoPlaylist(mIndex);
                        mIsVideoAlreadyTracked = false;
                        mVideoView.startPlayback();
                    }
                }
            });

            if (videoItems.size() > 0) {
                mRoot.findViewById(
                        R.id.video_playlist_label)
                        .setVisibility(
                                View.VISIBLE);
                mVideoPlaylist.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same choice as setPreviewImage but with a given image URL, and it also makes the player
     * visible.
     */
    protected void setupPreviewContainer(String imageUrl) {
        if (AbcNewsUtil.isChromecastSupported(getActivity())
                && AbcCastManager.getInstance(getActivity()
                        .getApplicationContext()).getVideoCastManager()
                .isConnected()) {

            mVideoView.setPreviewImageUrl(getImageManager(), imageUrl, false);
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.getPreviewContainer().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVideoView.hidePreview();
                    setVideoPlaylist(0);
                }
            });
        } else {
            mVideoView.setPreviewImageUrl(getImageManager(), imageUrl);
        }
    }

    /**
     * Only acts while mVideoView is null. It assigns mPubDate and mShow, which updateTitle needs,
     * so it must run before any title update. The player starts with buffer-only seeking until
     * loadVideo sets the mode for its item.
     */
    protected void setupVideoView() {
        if (mVideoView == null) {
            mVideoView = (IntegratedVideoView) mRoot.findViewById(R.id.video);
            mVideoView.setSeekToType(SeekToType.SEEK_TO_BUFFER);
            mVideoView.setIntegrateVideoViewListener(this);
            mRoot.findViewById(R.id.frag_video_divider).setVisibility(View.VISIBLE);
            mHeaderRoot.setVisibility(View.VISIBLE);
            mPubDate = (TextView) mRoot.findViewById(R.id.story_publicationDate);
            mShow = (TextView) mRoot.findViewById(R.id.story_show_title);
            // The news item's image is preferred. Without it, the rendition supplies the
            // thumbnail, title and share intent.
            if (mNewsItem != null) {
                setupPreviewContainer(mNewsItem.image.url);
            } else if (mCurrentRendition != null) {
                VideoItem videoItem = mCurrentRendition;

                setupPreviewContainer(videoItem.getThumbnail());
                updateTitle(videoItem);
                updateVideoItemShareIntent(videoItem);
            }
        }
    }

    /**
     * Clears the playing flag even when there is no player. With a player, it also clears Cast
     * media bundles, restores the preview, lets the screen dim and lock again, and ends app
     * indexing for the recorded URL.
     */
    protected void stopVideo() {
        mIsVideoPlaying = false;
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            AbcCastManager.getInstance(getActivity().getApplicationContext()).clearMediaBundles();
            if (mCurrentRendition != null && mVideoView != null) {
                setPreviewImage();

                if (getActivity() != null) {
                    // allow the screen to dim and lock again
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }

            if (mCurrentWebUrl != null && mApiClient != null) {
                GoogleApiUtil.invokeAppIndexingStop(mApiClient, getActivity(), mCurrentWebUrl);
                mCurrentWebUrl = null;
            }
        }
    }

    /**
     * Requires setupVideoView to have set mTitle, mPubDate and mShow. The show label and its pipe
     * divider appear together, and only when the show text is non-empty.
     */
    protected void updateTitle(VideoItem videoItem) {
        mTitle.setText(videoItem.getTitle());
        String relPubDate = NewsItemUtil.relativeDate(videoItem.getVideoRenditionPubDate(),
                getActivity(), true);
        mPubDate.setText(relPubDate);

        TextView pipeDivider = (TextView) mRoot.findViewById(R.id.story_pipe_divider);
        if (!TextUtils.isEmpty(videoItem.getShow())) {
            mShow.setText(videoItem.getShow());
            mShow.setVisibility(View.VISIBLE);
            pipeDivider.setVisibility(View.VISIBLE);

            if (videoItem != null) {
                NewsItemUtil.setShowTitleColor(mShow, videoItem.getShowCode());
            }
        } else {
            mShow.setVisibility(View.GONE);
            pipeDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the user drags an item up the list; it moves that item to the top. While Cast is
     * connected, it rebuilds every queued item after the current one from the new adapter order,
     * each as an mp4 media bundle with its analytics string. The current rendition is not sent,
     * since it is not in the adapter.
     */
    @Override
    public void updateVideoOrder(VideoItem videoItem) {
        int index = mVideoPlaylistAdapter.getPosition(videoItem);
        mVideoPlaylistAdapter.moveItemToTop(index);

        if (AbcNewsUtil.isChromecastSupported(getActivity())
                && AbcCastManager.getInstance(getActivity()
                        .getApplicationContext()).getVideoCastManager()
                .isConnected()) {
            List<Bundle> videoBundles = new ArrayList<>();
            for (int i = 0; i < mVideoPlaylistAdapter.getCount(); ++i) {
                videoItem = mVideoPlaylistAdapter.getItem(i);
                if (videoItem != null) {
                    String cSid = getAdCsid();
                    Bundle mediaBundle = Utils.mediaInfoToBundle(AbcNewsUtil.processVideoItem(videoItem, cSid,
                            "video/mp4", false));
                    mediaBundle.putString("abc_news_analytics", videoItem
                            .getVideoRenditionAnalytics());
                    videoBundles.add(mediaBundle);
                }
            }

            if (videoBundles.size() > 0) {
                AbcCastManager.getInstance(getActivity())
                        .replaceQueueAfterCurrent(videoBundles);
            }
        }
    }

    /**
     * Does nothing until the menu exists and a rendition is loaded, and runs again when the async
     * news item arrives. The save icon follows the guid's saved state. The follow item is hidden
     * and disabled when the guid has no custom attribute to subscribe to.
     */
    private void refreshActionBar() {
        if (mMenu != null && mCurrentRendition != null) {
            MenuItem saveItem = mMenu.findItem(R.id.menu_save_button);
            MenuItem followItem = mMenu.findItem(R.id.menu_follow_button);

            if (saveItem != null) {
                if (NewsItemUtil.isSaved(getContext(), mCurrentRendition.getGuid())) {
                    saveItem.setIcon(R.drawable.video_icon_saved);
                } else {
                    saveItem.setIcon(R.drawable.video_icon_save);
                }
            }

            // make sure video item has custom attribute used to follow/unfollow
            String customAttribute = VideoRenditionUtil.getCustomAttributeForGuid(getContext(), mCurrentRendition.getGuid());
            if (followItem != null) {
                if (TextUtils.isEmpty(customAttribute)) {
                    followItem.setVisible(false);
                    followItem.setEnabled(false);
                } else {
                    followItem.setVisible(true);
                    followItem.setEnabled(true);

                    if (NotificationUtils.isFollowingCustomAttributeInLocalStorage(getContext(), customAttribute)) {
                        followItem.setIcon(R.drawable.video_icon_followed);
                    } else {
                        followItem.setIcon(R.drawable.video_icon_follow);
                    }
                }
            }
        }
    }
}
