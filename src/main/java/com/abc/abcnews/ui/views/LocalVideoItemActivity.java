/*
 * Plays a list of local news videos one at a time, with the remaining items shown below the player
 * as a playlist. onCreate reads the list and a start position from the launching intent and hands
 * the list to a LocalVideoPlaylistAdapter. The front item is taken out as the current rendition,
 * and loadVideo shows its details and asks VideoItemUtil to resolve it, which ends in playVideo.
 * Player listener callbacks switch between a portrait layout and a fullscreen landscape layout,
 * and keep the screen on while a video plays. The adapter and the activity pass the current
 * rendition back and forth through playlistShifted and addCurrentRenditionToList.
 */
package com.abc.abcnews.ui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.adapters.LocalVideoPlaylistAdapter;
import com.abc.abcnews.data.table.LocalVideoItem;
import com.abc.abcnews.ui.BaseCastActivity;
import com.abc.abcnews.ui.sections.LocalVideoOverviewFragment;
import com.abc.abcnews.ui.sections.LocalVideoPlaylistShiftedCallback;
import com.abc.abcnews.util.GoogleApiUtil;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.VideoItemUtil;
import com.abc.abcnews.views.AbcTextView;
import com.abc.abcnews.views.IntegratedVideoView;
import com.torlator.tools.NetworkTools;
import com.torlator.ui.brfont.BRFontTextView;
import com.torlator.ui.video.BRIntegratedVideoView.BRIntegratedVideoViewListener;
import com.torlator.ui.video.BRMediaController;
import com.torlator.ui.video.model.VideoClosedCaptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalVideoItemActivity extends BaseCastActivity
        implements BRIntegratedVideoViewListener,
        VideoItemUtil.PlayVideoCallbackI,
        LocalVideoPlaylistShiftedCallback {
    /**
     * Intent extra keys. The position extra is an int start offset into the list, and the items
     * extra is a serializable List of LocalVideoItem.
     */
    public static final String KEY_VIDEO_POSITION = "com.abc.abcnews.ui.views.videoItemActivity.video_position";
    public static final String KEY_VIDEO_ITEMS = "com.abc.abcnews.ui.views.videoItemActivity.video_items";
    @Bind(R.id.video)
    IntegratedVideoView mVideoView;
    @Bind(R.id.story_title)
    BRFontTextView mTitleView;
    @Bind(R.id.frag_video_include_title)
    LinearLayout mTitleContainerView;
    @Bind(R.id.story_publicationDate)
    AbcTextView mPublicationDateView;
    @Bind(R.id.video_playlist_recycler_view)
    RecyclerView mPlaylistRecyclerView;
    @Bind(R.id.frag_video_divider)
    View mLocalVideoDivider;
    @Bind(R.id.video_container)
    View mContainerView;
    @Bind(R.id.video_parent)
    RelativeLayout mVideoParent;
    /**
     * Playback position saved in onPause and passed back in onResume. It starts at 0, so the first
     * resume plays from the beginning.
     */
    private int mCurrentVideoPosition;
    private List<LocalVideoItem> mLocalVideoItems;
    /**
     * Item being played. removeFromFront takes it out of the adapter's list, and only
     * addCurrentRenditionToList puts it back.
     */
    private LocalVideoItem mCurrentRendition;
    private LocalVideoPlaylistAdapter mPlaylistAdapter;
    /**
     * Container system UI flags, read once in onCreate before any landscape change. Portrait mode
     * restores them, and landscape mode adds low profile on top of them.
     */
    private int mDefaultSystemUiVisibilityFlags;
    /**
     * Guards setupVideoView, so the listener, the seek type and the divider visibility are set
     * only once per activity.
     */
    private boolean mIsVideoSetup = false;
    /**
     * Minimum gap between two mobile-data warnings: one day in milliseconds.
     */
    private long DATA_USAGE_THRESHOLD = DateUtils.DAY_IN_MILLIS;

    /* Lifecycle */

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video_story);

        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent.hasExtra(KEY_VIDEO_ITEMS)) {
            // When the extra is missing, an empty list is used instead of null, so the adapter
            // always receives a list.
            mLocalVideoItems = (List<LocalVideoItem>) intent.getSerializableExtra(KEY_VIDEO_ITEMS);
        } else {
            mLocalVideoItems = new ArrayList<>();
        }

        int position = intent.getIntExtra(KEY_VIDEO_POSITION, 0);
        // Negative positions are clamped, so -2 starts at 0. Positions past the end are passed on
        // unchanged.
        if (position < 0) {
            position = 0;
        }

        // Read before any orientation change, so it holds the layout's own flags.
        mDefaultSystemUiVisibilityFlags = mContainerView.getSystemUiVisibility();

        setupVideoView();

        setupPlaylistAndCurrentRendition(position);
        setActionBarTitle(getString(R.string.local_video_string));
    }

    /**
     * The order of steps matters. The adapter first gets the whole list, then the front item is
     * taken out as the current rendition, and shift(position) runs on the remaining items. Only
     * then does loadVideo use the current rendition. The adapter is built with this activity,
     * which also implements the shift callbacks.
     */
    public void setupPlaylistAndCurrentRendition(int position) {
        mPlaylistAdapter = new LocalVideoPlaylistAdapter(this);
        mPlaylistAdapter.setPlaylistItems(mLocalVideoItems);
        mCurrentRendition = mPlaylistAdapter.removeFromFront();
        mPlaylistAdapter.shift(position);
        mPlaylistRecyclerView.setAdapter(mPlaylistAdapter);
        mPlaylistRecyclerView
                .setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        loadVideo();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mVideoView != null && mVideoView.getVideoPlayer() != null) {
            // The position is read before pausing, so onResume continues from the same spot.
            mCurrentVideoPosition = mVideoView.getVideoPlayer().getCurrentPosition();
            mVideoView.pausePlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            mVideoView.resumePlayback(mCurrentVideoPosition);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopVideo();
    }

    /* BRIntegratedVideoViewListener */

    @Override
    public void onVideoPaused() {
        // Releases the screen-on flag that onVideoStarted set, so the display can sleep while
        // paused.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onVideoComplete() {
        // Moves the playlist on by one item, then runs stopVideo to release the screen and end the
        // app-indexing session.
        mPlaylistAdapter.shift(1);
        stopVideo();
    }

    @Override
    public void onVideoStopped() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopVideo();
    }

    @Override
    public void onVideoError(int errorCode, int position, boolean isAd) {

    }

    @Override
    public void onVideoStarted() {
        // Hides the preview thumbnail that loadVideo set.
        mVideoView.hidePreview();
        // The data check runs on every start, and warnUserAboutDataUsage limits how often the
        // dialog appears.
        warnUserAboutDataUsage();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mVideoView.setAudioClickListener(this, false);

        // Covers playback that starts while the device is already landscape, where no
        // configuration change will arrive.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            prepareLandscapeMode();
        }
    }

    @Override
    public void onFullscreenRequested() {
        // The layout is switched before the orientation is requested. The resulting configuration
        // change calls prepareLandscapeMode again, and hideSystemUi then skips the write because
        // the flags already match.
        prepareLandscapeMode();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void onExitFullscreenRequested() {
        preparePortraitMode();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void notifyAdComplete() {

    }

    @Override
    public void notifyAdIsPlaying(boolean isAdsBeingPlayed) {

    }

    @Override
    public void notifyCountDown(int seconds) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Other orientation values leave the layout as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            prepareLandscapeMode();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            preparePortraitMode();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // shouldHandleBackPressForLandscapeVideo comes from the base activity. When it returns
        // true, back rotates the screen to portrait and the activity stays open.
        if (shouldHandleBackPressForLandscapeVideo()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            return;
        }
        super.onBackPressed();
    }

    private void prepareLandscapeMode() {
        // MATCH_PARENT lets the video parent fill the screen height. preparePortraitMode sets it
        // back to WRAP_CONTENT.
        mVideoParent.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        hideSystemUi();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private void preparePortraitMode() {
        // Undoes each landscape step: wrap height, the saved system UI flags, the fullscreen
        // window flag cleared, and the action bar shown.
        mVideoParent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mContainerView.setSystemUiVisibility(mDefaultSystemUiVisibilityFlags);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (actionBar != null) {
            actionBar.show();
        }
    }

    private void setupVideoView() {
        if (mIsVideoSetup) {
            return;
        }
        mIsVideoSetup = true;

        mVideoView.setSeekToType(BRMediaController.SeekToType.SEEK_TO_BUFFER);
        mVideoView.setIntegrateVideoViewListener(this);
        mLocalVideoDivider.setVisibility(View.VISIBLE);
    }

    private void loadVideo() {
        if (mCurrentRendition == null) {
            return;
        }

        // The preview image, title and formatted publication date come from the current rendition
        // before its URL is resolved.
        mVideoView.setPreviewImageUrl(getImageManager(), mCurrentRendition.getThumbnail());
        mVideoView.startPlayback();
        mTitleView.setText(mCurrentRendition.getTitle());
        mPublicationDateView
                .setText(NewsItemUtil
                        .getFormattedFullDate(mCurrentRendition.getVideoRenditionPubDate()));

        // An empty or null unicorn URL allows free seeking. Otherwise seeking is limited to the
        // buffered part.
        if (TextUtils.isEmpty(mCurrentRendition.getUnicornUrl())) {
            mVideoView.setSeekToType(BRMediaController.SeekToType.ENABLED);
        } else {
            mVideoView.setSeekToType(BRMediaController.SeekToType.SEEK_TO_BUFFER);
        }

        // This activity is passed as the PlayVideoCallbackI, so resolving the URL ends in
        // playVideo. An IOException is only printed and not passed on.
        try {
            VideoItemUtil
                    .initUrlPlaylist("null", mCurrentRendition,
                            false, this);
        } catch (IOException e) {
            e
                    .printStackTrace();
        }
    }

    @Override
    public void playVideo(final List<String> videoUrls, final VideoClosedCaptions closedCaptions) {
        // Plays the rendition's mediaContentUrl. The videoUrls and closedCaptions arguments are
        // not used in this method.
        mVideoView.loadVideo(Uri.parse(mCurrentRendition.mediaContentUrl));

        // Any app-indexing session for this URL is stopped before a new one starts with the title
        // and the same URL. Both steps use the client held statically by
        // LocalVideoOverviewFragment and are skipped while it is null.
        if (mCurrentRendition != null && LocalVideoOverviewFragment.sApiClient != null) {
            if (!TextUtils.isEmpty(mCurrentRendition.mediaContentUrl)) {
                GoogleApiUtil.invokeAppIndexingStop(LocalVideoOverviewFragment.sApiClient, LocalVideoItemActivity.this,
                        Uri.parse(mCurrentRendition.mediaContentUrl));
            }
        }

        if (LocalVideoOverviewFragment.sApiClient != null) {
            GoogleApiUtil
                    .invokeAppIndexingStart(LocalVideoOverviewFragment.sApiClient, LocalVideoItemActivity.this,
                            mCurrentRendition.title,
                            Uri.parse(mCurrentRendition.mediaContentUrl));
        }
    }

    private void hideSystemUi() {
        // Low profile is OR-ed onto the saved default flags, so the defaults are kept. The write
        // is skipped when the view already has exactly these flags.
        final int flags = mDefaultSystemUiVisibilityFlags | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        if (flags != mContainerView.getSystemUiVisibility()) {
            mContainerView.setSystemUiVisibility(flags);
        }
    }

    /**
     * Releases the screen-on flag and ends the app-indexing session for the current rendition. The
     * player itself is not stopped in this method.
     */
    private void stopVideo() {
        if (mVideoView != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
        if (mCurrentRendition != null && LocalVideoOverviewFragment.sApiClient != null) {
            if (!TextUtils.isEmpty(mCurrentRendition.mediaContentUrl)) {
                GoogleApiUtil.invokeAppIndexingStop(LocalVideoOverviewFragment.sApiClient, LocalVideoItemActivity.this,
                        Uri.parse(mCurrentRendition.mediaContentUrl));
            }
        }
    }

    @Override
    public void playlistShifted() {
        mCurrentRendition = mPlaylistAdapter.removeFromFront();
        loadVideo();
    }

    @Override
    public void addCurrentRenditionToList() {
        mPlaylistAdapter.addToFront(mCurrentRendition);
    }

    private void warnUserAboutDataUsage() {
        // The warning applies only off Wi-Fi. A stored timestamp of 0 means it was never shown. If
        // it was last shown at 9:00, a start at 8:00 the next day is 23 hours later, so there is
        // no dialog. A start at 10:00 the next day is 25 hours later, which passes the one-day
        // gap, so the dialog shows.
        if (!NetworkTools
                .isWifiConnected(this)) {
            final SharedPreferences prefs = getSharedPreferences("abc_news",
                    Context.MODE_PRIVATE);
            long timestamp = prefs.getLong("lastDataUsageTimestamp", 0);
            Date now = new Date();

            if (timestamp == 0 || now.getTime() - timestamp > DATA_USAGE_THRESHOLD) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // The OK button only closes the dialog.
                alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertDialogBuilder.setMessage(getResources().getString(R.string.data_warning));
                alertDialogBuilder.create().show();
                // The time is stored after the dialog is shown, so the next one-day gap counts
                // from this dialog.
                prefs.edit().putLong("lastDataUsageTimestamp", new Date().getTime()).apply();
            }
        }
    }
}
