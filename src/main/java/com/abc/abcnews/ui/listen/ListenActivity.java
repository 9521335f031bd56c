package com.abc.abcnews.ui.listen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.eventbus.RxEventBus;
import com.abc.abcnews.eventbus.events.VideoOverlayServiceStopEvent;
import com.abc.abcnews.brivero.BriveroRadioServiceExternal;
import com.abc.abcnews.tracking.BlueKaiTracking;
import com.abc.abcnews.tracking.EventActivityTracker;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.ui.navigation.ActionBarDrawerToggleWrapper;
import com.abc.abcnews.ui.navigation.BaseNavigationDrawerActivity;
import com.abc.abcnews.ui.navigation.DrawerSelectionInterface;
import com.abc.abcnews.ui.navigation.NavigationSection;
import com.abc.abcnews.util.AbcNewsUtil;
import com.brivero.platform.application.PlatformApp;
import com.brivero.platform.settings.PlatformSettings;
import com.brivero.sdk.PlayState;
import com.brivero.sdk.PlayStatus;
import com.brivero.sdk.BriveroEvent;
import com.brivero.sdk.BriveroEventHandler;
import com.brivero.sdk.impl.BriveroRadioImpl;
import com.brivero.sdk.playable.Station;
import com.brivero.utils.AppUtils;
import com.brivero.utils.StrUtils;
import com.brivero.utils.TimeUtils;

/**
 * Screen that hosts the podcast list fragment and drives radio playback through a bound service.
 * Playback UI updates reach the fragment only while it is visible.
 */
public class ListenActivity extends BaseNavigationDrawerActivity implements DrawerSelectionInterface {

    private static final String TAG_FRAGMENT_PODCAST_LIST = "com.abc.abcnews.ui.listen.podcast_list";

    /**
     * Static, so the track length outlives activity recreation and is shared by every instance.
     * Tuning a new station resets it to 0, and the EVENT_TRACK_START event's "lengthSecs" sets it.
     */
    private static int mLengthSecs = 0;
    /**
     * Set when a play, pause or tune is issued. The EVENT_PAUSED, EVENT_RESUMED and EVENT_TRACK_START
     * events or setErrorPlayState clear it, and play taps are dropped while it is set.
     */
    private boolean mCommandInProgress;
    private boolean mTransitionInProgress;
    private boolean mRateInProgress;
    /**
     * Records whether bindService was called, so unbindService is forwarded at most once.
     * Unbinding a connection that is not registered makes the framework throw.
     */
    private boolean isBound = false;
    /**
     * the ServiceConnection instance stores the reference to the Service, allowing interaction with the service from UI
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder argument is not used; the instance comes from LocalBinder's static
            // getService().
            mBriveroRadioService = BriveroRadioServiceExternal.LocalBinder.getService();
            onBriveroRadioServiceConnected(); // we've bound to the BriveroRadioService; initialize the BriveroRadio SDK
            // Stored here because onDestroy passes it to onServiceDisconnected. It stays null if
            // the activity is destroyed before the bind completes.
            mComponentName = name; // store the componentName so that it can be disconnected later
        }

        // The framework calls this only when the connection is lost. onDestroy also calls it
        // directly so the event handler is removed before unbinding.
        public void onServiceDisconnected(ComponentName name) {
            onBriveroRadioServiceDisconnected();
            mBriveroRadioService = null;
        }

    };
    private BriveroRadioServiceExternal mBriveroRadioService;
    private ComponentName mComponentName;

    /**
     * Returns the fragment only when it is found by tag and visible. While it is hidden or
     * missing, every UI update that uses it does nothing.
     */
    @Nullable
    private ListenPodcastListFragment getListenPodcastListFragment() {
        ListenPodcastListFragment listenPodcastListFragment = (ListenPodcastListFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_PODCAST_LIST);
        if (listenPodcastListFragment != null && listenPodcastListFragment.isVisible()) {
            return listenPodcastListFragment;
        }
        return null;
    }
    /* Service connection methods that get triggered when the brivero radio service bind has completed
     * the initBriveroRadio() starts and binds the service.
     * */

    /**
     * Initialize BriveroRadio, then start and bind the BriveroRadio service
     */
    private void initBriveroRadio() {
        // Runs from onCreate and again once storage permission is granted, so it can run more than
        // once. A second startService only sends another start command to a running service.
        PlatformApp.init(this);
        BriveroRadioServiceExternal.platformInit(getApplication(), getApplicationContext());
        startService(new Intent(getApplicationContext(), BriveroRadioServiceExternal.class)); // start service to run in background

        // Started and bound separately. The started service keeps running after onDestroy unbinds,
        // while the binding supplies the instance the UI talks to.
        bindService(new Intent(getApplicationContext(), BriveroRadioServiceExternal.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Update the playback UI when BriveroRadio service is connected.
     */
    private void onBriveroRadioServiceConnected () {
        // Registered on connect and removed on disconnect or destroy. Events may arrive off the
        // main thread, so the handler posts UI work with runOnUiThread.
        mBriveroRadioService.getInstance().addEventHandler(mEventHandler); // Brivero UI Bridge handler for handling Brivero Radio Events
        onBriveroStart();
    }

    /**
     * BriveroRadio service has disconnected. Clean up here.
     */
    private void onBriveroRadioServiceDisconnected () {
        try {
            if (mBriveroRadioService != null)
                mBriveroRadioService.getInstance().removeEventHandler(mEventHandler);
        } catch (Exception e) {
        }
    }

    /**
     * Ensure that the Brivero Radio user is logged on.
     * If the user is logged in, update the UI to show if we are playing.
     */
    private void onBriveroStart () {
        // When already logged in, refreshes the now-playing UI at once. Otherwise shows the
        // initializing text and starts an anonymous login.
        try {
            if (mBriveroRadioService != null) {
                if (mBriveroRadioService.getInstance().isLoggedIn()) {
                    updateNowPlaying();
                    updatePlayPauseButton();
                }
                else {
                    ListenPodcastListFragment listenPodcastListFragment = getListenPodcastListFragment();
                    if (listenPodcastListFragment != null) {
                        listenPodcastListFragment.setTitleText(getString(R.string.radio_initializing));
                    }
                    mBriveroRadioService.getInstance().loginAnonymous();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every in-progress flag so the next play tap is accepted, then shows the error title
     * and stops playback. The stop is inside the try because the service may still be null.
     */
    private void setErrorPlayState() {
        mCommandInProgress = false;
        mTransitionInProgress = false;
        mRateInProgress = false;
        ListenPodcastListFragment listenPodcastListFragment = getListenPodcastListFragment();
        if (listenPodcastListFragment != null) {
            listenPodcastListFragment.setTitleText(getString(R.string.radio_error));
        }
        try {
            setPlayButtonIcon(R.drawable.icon_radio_play);
            mBriveroRadioService.getInstance().stop(true);
        }
        catch (Exception e) {
        }
    }

    private void setPlayButtonIcon(int resId) {
        ListenPodcastListFragment listenPodcastListFragment = getListenPodcastListFragment();
        if (listenPodcastListFragment != null) {
            listenPodcastListFragment.setPlayButtonImageResource(resId);
        }
    }


    private void setRetryPlayState(boolean resetTrackSkipTimer) {
    }

    /**
     * This should set up the the click listener for the listen button in the bottom nav bar so it displays the
     * listen fragment when clicked
     */
    private void setupClickForBottomNavListen() {
        // Listen button click
        listenNavButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reuses the fragment already registered under TAG_FRAGMENT_PODCAST_LIST
                        // rather than creating a new one.
                        getSupportFragmentManager().beginTransaction().replace(R.id.listen_fragment_container, getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_PODCAST_LIST), TAG_FRAGMENT_PODCAST_LIST).commit();
                    }
                });
    }

    /**
     * Update the playback UI with details of what is now playing.
     */
    private void updateNowPlaying () {
        // PlayState is read under its own monitor. Fields are copied to locals inside the block
        // and used only outside it.
        final PlayState state = mBriveroRadioService.getInstance().getPlayState();
        final String title, artist, artistNext, upNext;
        int skipsRemaining;
        synchronized (state) {
            title = state.title;
            String album = state.album;
            artist = state.artist;
            artistNext = state.artistNext;
            String albumNext = state.albumNext;
            upNext = state.upNext;
            skipsRemaining = state.skips;
        }

        // When safeEmpty reports upNext as empty, the next artist is shown instead.
        final String updatedUpNext = StrUtils.safeEmpty(upNext) ? artistNext : upNext;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListenPodcastListFragment listenPodcastListFragment = getListenPodcastListFragment();
                if (listenPodcastListFragment != null) {
                    listenPodcastListFragment.setUpNextText(mBriveroRadioService.getString(R.string.brivero_radio_up_next) + updatedUpNext);
                    listenPodcastListFragment.setTitleText(title);
                    listenPodcastListFragment.setSubtitleAnchorText(artist);
                }
                // Progress restarts at 0 of mLengthSecs; later 1000 events overwrite it with the
                // real position.
                updateProgressText(0, mLengthSecs);
                updatePlayPauseButton();
            }
        });
    }

    /**
     * Sets the icon of the playback button based on the current playback state.
     */
    private void updatePlayPauseButton() {
        // Does nothing before the service connects. Every status other than PAUSED, IDLE or ERROR
        // shows the pause icon.
        if (mBriveroRadioService != null) {
            final PlayState state = mBriveroRadioService.getInstance().getPlayState();
            final PlayStatus playState;

            synchronized (state) {
                playState = state.playState;
            }

            // Set the play/pause resource based on the current play state.
            if (playState == PlayStatus.PAUSED || playState == PlayStatus.IDLE || playState == PlayStatus.ERROR) {
                setPlayButtonIcon(R.drawable.icon_radio_play);
            }
            else {
                setPlayButtonIcon(R.drawable.icon_radio_pause);
            }
        }
    }

    /**
     * Updates the progress report
     * @param timeElapsedSecs seconds of time elapsed
     * @param timeSec seconds of the total duration of the track
     */
    private void updateProgressText(int timeElapsedSecs, int timeSec) {
        ListenPodcastListFragment listenPodcastListFragment = getListenPodcastListFragment();
        if (listenPodcastListFragment != null) {
            // Wrapped with a leading space and parentheses, as " (<progress>)".
            listenPodcastListFragment.setSubtitleProgressText(String.format(" (%s)", TimeUtils.secsAsProgressString(timeElapsedSecs, timeSec)));
        }
    }
    /**
     * Used to handle event messages that come from the Brivero APIs
     */
    private BriveroEventHandler mEventHandler = new BriveroEventHandler() {

        @Override
        public boolean onBriveroEvent(final BriveroEvent event) {
            // EVENT_BUFFERING, EVENT_TRACK_END, EVENT_SKIP, EVENT_PAUSED, EVENT_PROGRESS, EVENT_RESUMED
            // and EVENT_TRACK_START return true. EVENT_LOGIN, 180, 380 and any unlisted id return false.
            int eventId = event.getId();

            // Called for every event before dispatch. Its result is ignored here and is read again
            // only for EVENT_TRACK_START.
            event.ok();

            switch (eventId) {
                case BriveroRadioImpl.EVENT_LOGIN:
                case 180:
                case 380:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ListenPodcastListFragment listenPodcastListFragment = getListenPodcastListFragment();
                            if (listenPodcastListFragment != null) {
                                listenPodcastListFragment.setTitleText(getString(R.string.radio_prompt));
                            }
                        }
                    });
                    break;
                case BriveroRadioImpl.EVENT_BUFFERING:
                    return true;
                case BriveroRadioImpl.EVENT_TRACK_END:
                case BriveroRadioImpl.EVENT_SKIP:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AppUtils.getTier() < 5) {
                                new PlatformSettings();
                            }
                            updateProgressText(0, 0);
                        }
                    });
                    return true;
                case BriveroRadioImpl.EVENT_PAUSED:
                    // The flag is cleared on the calling thread before the icon update is posted,
                    // so a tap in between is already accepted.
                    mCommandInProgress = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setPlayButtonIcon(R.drawable.icon_radio_play);
                        }
                    });
                    return true;
                case BriveroRadioImpl.EVENT_RESUMED:
                    mCommandInProgress = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setPlayButtonIcon(R.drawable.icon_radio_pause);
                        }
                    });
                    return true;
                case BriveroRadioImpl.EVENT_PROGRESS: {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Milliseconds are truncated to whole seconds, e.g. 125900 becomes
                            // 125. The position is then capped at the duration, so 181 of 180
                            // shows as 180 of 180.
                            int currentTime = (Integer) event.get("positionMsecs") / 1000;
                            int currentDuration = (Integer) event.get("durationMsecs") / 1000;
                            int currentTimeProgressReport = (currentTime > currentDuration) ? currentDuration : currentTime;
                            updateProgressText(currentTimeProgressReport, currentDuration);
                        }
                    });
                }
                return true;
                case BriveroRadioImpl.EVENT_TRACK_START:
                    mCommandInProgress = false;
                    mTransitionInProgress = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The service may be gone by the time this runs, because
                            // onServiceDisconnected clears it.
                            if (mBriveroRadioService == null) {
                                return;
                            }
                            if (!event.ok()) {
                                // A missing "retry" key counts as false, so only an explicit true
                                // takes the retry path.
                                boolean retry = event.contains("retry") && (Boolean) event.get("retry");
                                if (retry) {
                                    setRetryPlayState(true);
                                    return;
                                }
                                else {
                                    setErrorPlayState();
                                    String error = "Playback Error\n" + "Error Code: " + event.getStatusCode() + "\n" +
                                            "Press play to restart station.";
                                    ListenPodcastListFragment listenPodcastListFragment = getListenPodcastListFragment();
                                    if (listenPodcastListFragment != null) {
                                        listenPodcastListFragment.setTitleText(error);
                                    }
                                }
                            }
                            else if (event.get("lengthSecs") != null) {
                                // Stored before updateNowPlaying so that its progress reset uses
                                // the new track length.
                                mLengthSecs = (Integer) event.get("lengthSecs");
                                updateNowPlaying();
                            }
                        }
                    });
                    return true;
                default:
                    break;
            }
            return false;
        }
    };
    /**
     * Provides the layout for the listen activity ( this holds the listen fragment)
     *
     * @param savedInstanceState a mapping from String keys to various Parcelable values
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen);
        ButterKnife.bind(this);
        // fire an event to stop the video player service
        RxEventBus.getInstance().postEvent(new VideoOverlayServiceStopEvent());
        mCurrentSection = NavigationSection.LISTEN_SECTION;
        // Added on first create under the fixed tag that the rest of the activity uses to find it.
        if (savedInstanceState == null) {
            ListenPodcastListFragment listenPodcastListFragment = new ListenPodcastListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.listen_fragment_container, listenPodcastListFragment, TAG_FRAGMENT_PODCAST_LIST).commit();
        }
        // The radio starts only once storage permission is held. Otherwise
        // onRequestPermissionsResult starts it after the grant.
        if (!AbcNewsUtil.hasNoStoragePermission(getApplicationContext())) {
            initBriveroRadio();
        }

        setActionBarTitle(getString(R.string.listen_string));
    }

    /**
     * this is used to override the method bindService to create a variable for us to track if
     * bindService is still being used by the application
     *
     * @param service    required to bind to a service
     * @param conn       implementation of ServiceConnection used to connect before invoking the service
     * @param flags      operation options for the binding
     * @return boolean  return value from the subclass
     */
    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // Set before delegating, so isBound is true even when the bind call returns false.
        isBound = true;
        return super.bindService(service, conn, flags);
    }

    /**
     * this is used to override the method unbindService to set a variable to false when unbindService is not
     * being used.
     *
     * @param conn represents a connection between an application component and a service
     */
    @Override
    public void unbindService(ServiceConnection conn) {
        // Calls after the first are ignored until bindService runs again.
        if (isBound) {
            isBound = false;
            super.unbindService(conn);
        }
    }

    /**
     * LifeCycle override to unbind the brivero radio service when ListenActivity is destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            //release brivero radio service binding
            assert(mServiceConnection != null);
            if (mServiceConnection != null) {
                // Called directly because unbinding does not trigger onServiceDisconnected. This
                // removes the event handler and clears the service before the unbind.
                mServiceConnection.onServiceDisconnected(mComponentName);
                if (isBound) {
                    unbindService(mServiceConnection);
                    mServiceConnection = null;
                }
            }
        } catch (Exception e) {
            // we don't really care if this unbind fails
        }

        ButterKnife.unbind(this);
    }

    /**
     * Override the parent class method onDrawerSelection. This will allow us to add code that pertains to this particular activity.
     *
     * @param menuId takes in a String menuId
     */
    @Override
    public void onDrawerSelection(String menuId) {
        onDrawerSelectionDefault(menuId);
    }

    /**
     * Used to capture the case where the user choses to grant permissions from this page
     * @param requestCode the request code passed in requestPermissions(android.app.Activity, String[], int)
     * @param permissions The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions which is either PERMISSION_GRANTED or PERMISSION_DENIED.
     *                     Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only PERMISSIONS_REQUEST_WRITE_STORAGE and the first result are checked; an empty result array is ignored.
        if (requestCode == AbcNewsUtil.PERMISSIONS_REQUEST_WRITE_STORAGE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initBriveroRadio();
            }
        }
    }

    /**
     * LifeCycle Override of onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; setting the listener again replaces the previous one.
        setupClickForBottomNavListen();
        // track the landing on the listen page in omniture tracking
        OmnitureTracking.fireListenActivityView(this);
        // track the landing in Blue Kai
        BlueKaiTracking.fireBlueKaiListenActivityView(this);
    }

    /**
     * lifecycle override
     */
    @Override
    public void onStart() {
        super.onStart();
        ActionBarDrawerToggleWrapper actionBarDrawerToggleWrapper = (ActionBarDrawerToggleWrapper) getActionBarDrawerToggle();
        if (actionBarDrawerToggleWrapper != null) {
            actionBarDrawerToggleWrapper.setListener(this);
        }

        // The play and skip listeners are attached only if the fragment is already visible at
        // onStart.
        ListenPodcastListFragment listenPodcastListFragment = getListenPodcastListFragment();
        if (listenPodcastListFragment != null) {
            setupBriveroRadioUI(listenPodcastListFragment);
        }

    }

    @Override
    public void onListDragComplete() {

    }

    /**
     * Set up the Brivero Radio UI.
     *
     * Sets the click listeners of: <br/>
     * 1. Play / Pause button <br/>
     * 2. Skip button
     */
    public void setupBriveroRadioUI(ListenPodcastListFragment listenPodcastListFragment) {

        // Determine what play action to take next
        listenPodcastListFragment.setPlayButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if external storage is not granted we should prompt user to grant permissions
                if (AbcNewsUtil.hasNoStoragePermission(getApplicationContext())) {
                    AbcNewsUtil.requestStoragePermissionIfShouldShow(ListenActivity.this);
                }
                else {
                    AppUtils.resetIdleTime();

                    // Taps are dropped until an event or setErrorPlayState clears
                    // mCommandInProgress.
                    if (mCommandInProgress || mBriveroRadioService == null) {
                        return;
                    }

                    mCommandInProgress = true;

                    PlayState playstate = mBriveroRadioService.getInstance().getPlayState();
                    PlayStatus playStatus;
                    synchronized (playstate) {
                        playStatus = playstate.playState;
                    }

                    // A status outside these four issues no command and leaves mCommandInProgress
                    // set until an event clears it.
                    switch (playStatus) {
                        case ERROR:
                        case IDLE:
                            // start a new brivero radio station
                            Station stationToPlay = new Station();
                            // Builds "stations/<accountId>/1974"; only the account id varies.
                            stationToPlay.setId("stations/" + AppUtils.getAccountId() + "/" + "1974");
                            mLengthSecs = 0; //reset length
                            mBriveroRadioService.tune(stationToPlay, false, true, false);
                            // OMNITURE TRACKING - update the view in Omniture
                            OmnitureTracking.fireRadioStart();
                            // record the radio event
                            EventActivityTracker.recordRadioEvent(getApplicationContext());
                            break;
                        case PLAYING:
                            // the station is already playing, so we should pause it
                            mBriveroRadioService.pause();
                            break;
                        case PAUSED:
                            mBriveroRadioService.play();
                            break;
                    }
                }
            }
        });

        listenPodcastListFragment.setFastForwardButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AbcNewsUtil.hasNoStoragePermission(getApplicationContext())) {
                    AbcNewsUtil.requestStoragePermissionIfShouldShow(ListenActivity.this);
                }
                else {

                    // Skips are not gated by mCommandInProgress.
                    if (mBriveroRadioService != null) {
                        mBriveroRadioService.getInstance().next();
                    }
                }
            }
        });
    }

}
