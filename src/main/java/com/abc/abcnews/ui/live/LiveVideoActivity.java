/*
 * Hosts the live video screen inside the navigation drawer shell. onCreate sets the layout and the
 * action bar title. Each onResume reads the breaking-news guid from the current intent, adds or
 * refreshes the tagged live video fragment, and posts an event that stops the overlay video
 * service. onPause clears the guid and cancels the breaking-news refresh runnable, and back
 * presses go to the drawer, then to the video fragment to leave landscape, and only then to the
 * default handling.
 */
package com.abc.abcnews.ui.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.eventbus.RxEventBus;
import com.abc.abcnews.eventbus.events.VideoOverlayServiceStopEvent;
import com.abc.abcnews.ui.navigation.BaseNavigationDrawerActivity;
import com.abc.abcnews.ui.navigation.DrawerSelectionInterface;
import com.abc.abcnews.ui.navigation.NavigationSection;
import com.torlator.tools.Log;

public class LiveVideoActivity extends BaseNavigationDrawerActivity implements DrawerSelectionInterface {

    /**
     * This guid value means no breaking-news item was passed in.
     */
    public static final int NONE_DIRECT_DEEPLINK = -1;
    public static final String FRAG_LIVE_VIDEO = "LiveVidFrag";

    public static final String EXTRA_BREAKING_NEWS_ITEM_GUID = "extraBreakingItemGuid";

    private static final String LIVE_ACTION_BAR_TITLE = "Live";

    private long mBreakingItemGuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the base activity's breaking-news fetch for this screen.
        mShouldRunBaseBreakingNewsFetch = false;

        setContentView(R.layout.activity_live);

        mCurrentSection = NavigationSection.LIVE_SECTION;

        ButterKnife.bind(this);

        setupActionBarTitle();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The guid is cleared so a later resume does not reuse a stale value; onResume reads it
        // again from the intent.
        mBreakingItemGuid = NONE_DIRECT_DEEPLINK;

        //remove runnable
        Log.d("LiveLog", "LiveVideoActivity - onPause - Remove refresh runnable!");
        getHandler().removeCallbacks(mBreakingNewsRefreshRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //get breaking item guid from intent
        Intent intent = getIntent();
        // NONE_DIRECT_DEEPLINK when the intent carries no guid.
        mBreakingItemGuid = intent.getLongExtra(EXTRA_BREAKING_NEWS_ITEM_GUID, NONE_DIRECT_DEEPLINK);

        setupLiveVideoFragment();

        //finish overlay service
        finishService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets the following onResume read the guid it carries instead of
        // the one from launch.
        setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerOpen) {
            closeDrawer();
        } else if (shouldHandleBackPressForLandscapeVideo()) {
            handleBackpressForLandscapeVideo();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDrawerSelection(String section) {
        // on a selection from the drawer, default navigation will be executed
        onDrawerSelectionDefault(section);
    }

    @Override
    public void onListDragComplete() {
        // do nothing
    }

    private void finishService() {
        VideoOverlayServiceStopEvent event = new VideoOverlayServiceStopEvent();
        RxEventBus.getInstance().postEvent(event);
    }

    private void handleBackpressForLandscapeVideo() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAG_LIVE_VIDEO);
        // If the tagged fragment is missing, the press falls through to the base activity's back
        // handling.
        if (fragment != null && fragment instanceof LiveVideoFragment) {
            LiveVideoFragment vidFrag = (LiveVideoFragment) fragment;
            vidFrag.setVideoScreenBackToPortrait();
        } else {
            super.onBackPressed();
        }
    }

    private void setupActionBarTitle() {
        TextView actionBarTitle = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        actionBarTitle.setText(LIVE_ACTION_BAR_TITLE);
        // Full-size layout params let the left gravity place the title at the start of the action
        // bar.
        actionBarTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        actionBarTitle.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private void setupLiveVideoFragment() {
        Log.d("LiveLog", "LiveVideoActivity - Setup Video 1!");
        // The fragment is added only once. The guid reaches it only when it is created, while an
        // existing fragment is asked to reload.
        if (getSupportFragmentManager().findFragmentByTag(FRAG_LIVE_VIDEO) == null) {
            Log.d("LiveLog", "LiveVideoActivity - Setup Video 2 - new instance!");
            LiveVideoFragment liveVideoFragment = LiveVideoFragment.newInstance(mBreakingItemGuid);
            getSupportFragmentManager().beginTransaction().add(R.id.content_container, liveVideoFragment, FRAG_LIVE_VIDEO).commit();
        } else {
            Log.d("LiveLog", "LiveVideoActivity - Setup Video 3 - refresh fragment!");
            ((LiveVideoFragment) getSupportFragmentManager().findFragmentByTag(FRAG_LIVE_VIDEO)).loadLiveVideoFragment();
        }
    }
}
