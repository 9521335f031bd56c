/*
 * Hosts a ViewPager of originals and shows sections inside the drawer screen, keeping the title,
 * analytics and follow target in step with the selected page. onCreate builds the views, the pager
 * adapter and the analytics downloads. onPageSelected records the current ref, custom attribute
 * and position, which other methods read later. Drawer picks, intents and clicks on the top
 * originals page end by moving the pager or opening another screen. A cursor loader fetches the
 * selected Section by ref and sends its analytics once per selection.
 */
package com.abc.abcnews.ui.originalsAndShows;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.adapters.OriginalsShowsAdapter;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.table.Alert;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Show;
import com.abc.abcnews.features.fullEpisodes.Activity.FullEpisodesActivity;
import com.abc.abcnews.model.TopOriginalShowModel;
import com.abc.abcnews.model.TopOriginalShowRecyclerViewType;
import com.abc.abcnews.tracking.BlueKaiTracking;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.ui.SectionsPagerActivity;
import com.abc.abcnews.ui.navigation.ActionBarDrawerToggleWrapper;
import com.abc.abcnews.ui.navigation.ActiveCalvinTab;
import com.abc.abcnews.ui.navigation.BaseNavigationDrawerActivity;
import com.abc.abcnews.ui.navigation.DrawerSelectionInterface;
import com.abc.abcnews.ui.navigation.NavigationSection;
import com.abc.abcnews.util.AbcPreferences;
import com.abc.abcnews.util.NewsItemUtil;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

public class OriginalsShowsPagerActivity extends BaseNavigationDrawerActivity
        implements DrawerSelectionInterface
        , ViewPager.OnPageChangeListener
        , TopOriginalsFragment.TopOriginalsClickCallbackInterface {

    private GoogleApiClient mApiClient;
    private OriginalsShowsAdapter mPagerAdapter;
    /**
     * Uses SectionsPagerActivity's name, so log lines from this class appear under that tag.
     */
    private static final String TAG = SectionsPagerActivity.class.getCanonicalName();
    /**
     * Bundle key under which invokeAnalytics passes the selected Section to the analytics loader.
     */
    private static final String ORIGINAL_SHOW_KEY = "original_show_key";
    private static final int LOADER_SECTION_ANALYTICS = 1;
    private static final int ACTION_BAR_FOLLOW_BUTTON_WIDTH = 300;
    private ViewPager mSectionsPager;
    private Section mActiveSection = null;
    /**
     * Cleared on each new selection and set once analytics are sent, so a repeated loader result
     * for the same selection sends nothing.
     */
    private boolean mActiveSectionTracked = false;
    /**
     * Set in onPageSelected. onListDragComplete and onResume use it to find the page again.
     */
    private String mCurrentPageRef;
    /**
     * The attribute that the follow button subscribes to or unsubscribes from. It is set in
     * onPageSelected.
     */
    private String mCustomAttribute;
    private Fragment mCurrentFragment;
    /**
     * Stays -1 until onCreate reads the pager's current item. resetSectionTitle uses it as the
     * adapter index.
     */
    private int mCurrentPosition = -1;

    /**
     * Queries the Section row whose ref matches the Section passed in. Its analytics are sent from
     * the first row returned.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mAnalyticsCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Loader<Cursor> loader = null;
            String section_ref = null;
            switch (id) {
                case LOADER_SECTION_ANALYTICS:
                    // invokeAnalytics puts the Section under ORIGINAL_SHOW_KEY, so args must come
                    // from there.
                    Section section = (Section) args.getSerializable(ORIGINAL_SHOW_KEY);
                    section_ref = section.getRef();
                    // The ref goes in as a selection argument, not as part of the selection text.
                    String selection = "ref = ?";
                    String[] selectionArgs = new String[]{section_ref};
                    loader = new CursorLoader(getApplicationContext(), Section.CONTENT_URI,
                            null, selection, selectionArgs, null);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            switch (loader.getId()) {
                case LOADER_SECTION_ANALYTICS:
                    // A null, closed or empty cursor leaves without sending anything, and
                    // mActiveSectionTracked stays false.
                    if (data == null) {
                        break;
                    }
                    if (data.isClosed()) {
                        break;
                    }
                    if (data.getCount() <= 0) {
                        break;
                    }
                    // Only the first matching row is read.
                    data.moveToFirst();
                    Section section = Section.readFromCursor(data, null);

                    // Needs non-empty analytics and a selection not yet tracked. Omniture and
                    // BlueKai both receive the same analytics string.
                    if (!TextUtils.isEmpty(section.getAnalytics()) && !mActiveSectionTracked) {
                        OmnitureTracking.trackPageViewJson(section.getAnalytics(), false, getBaseContext());
                        BlueKaiTracking.parseAndSendBlueKaiAnalytics(section.getAnalytics());

                        mActiveSectionTracked = true;
                    }
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    private class FollowUnfollowOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unsubscribes when local storage shows the attribute as followed, otherwise
            // subscribes, then rebuilds the title for the current position.
            if (NotificationUtils.isFollowingCustomAttributeInLocalStorage(v.getContext(), mCustomAttribute)) {
                NotificationUtils.unsubscribeToAppboyCustomAttribute(v.getContext(), mCustomAttribute);
            } else {
                NotificationUtils.subscribeToAppboyCustomAttribute(v.getContext(), mCustomAttribute);
            }
            resetSectionTitle();
        }
    }

    private void downloadAndSaveSectionAnalytics() {
        // Refreshes the adapter's section list first, so the download loop below covers the latest
        // sections. Null entries are skipped.
        if (mPagerAdapter != null) {
            mPagerAdapter.updateOriginalsAndShowsData();
            for (Section section : mPagerAdapter.getOriginalsAndShowsList()) {
                if (section != null) {
                    OmnitureTracking.downloadAndSaveSectionAnalytics(this, section.getRef(), section.getUrl());
                }
            }
        }
    }

    private void drawerSelectionHandling() {
        // Opens the section named by an extra_ref extra on the launching intent, inside this pager
        // or in another activity.
        if (getIntent() != null && getIntent().hasExtra("extra_ref")) {
            onDrawerSelection(getIntent().getExtras().getString("extra_ref"));
        }
    }

    private void handleShareOrFollowIfApplicable() {
        Intent intent = getIntent();

        //handle follow
        if (intent.getExtras() != null && intent.getExtras().containsKey("notificationsExtraFollow")) {
            // The extra is removed after subscribing, so a later onResume with the same intent
            // does not subscribe again.
            NotificationUtils.subscribeToAppboyCustomAttribute(this, intent.getExtras().getString("notificationsExtraFollow"));
            intent.removeExtra("notificationsExtraFollow");
        }

        //handle share
        if (intent.getExtras() != null && intent.getExtras().containsKey("notificationsExtraShare")) {
            try {
                // A null or wrongly typed extra throws here. The catch logs it, and the extra is
                // still removed below, so a share is attempted at most once per intent.
                Alert alertItem = (Alert) intent.getSerializableExtra("notificationsExtraShare");
                // Uses the alert text as the title when the alert has none.
                if (TextUtils.isEmpty(alertItem.title)) {
                    alertItem.title = alertItem.alert;
                }
                NewsItemUtil.startShare(alertItem, this);
            } catch (Exception e) {
                Log.d(TAG, "Error while trying to share alert. " + e.getMessage());
            }
            intent.removeExtra("notificationsExtraShare");
        }
    }

    private void initAdapterAndPager() {
        mPagerAdapter = new OriginalsShowsAdapter(
                getSupportFragmentManager()
                , this
                , this);
        mSectionsPager = (ViewPager) findViewById(R.id.originals_pager);

        //Bumping offscreen pager limit will cause the pager to preload if set to one
        mSectionsPager.setOffscreenPageLimit(1);

        // The listener is attached after the adapter. Later swipes reach onPageSelected, which
        // updates the title and analytics.
        mSectionsPager.setAdapter(mPagerAdapter);
        mSectionsPager.setOnPageChangeListener(this);
        // Runs after the adapter exists, because the method does nothing while mPagerAdapter is
        // null.
        downloadAndSaveSectionAnalytics();
    }

    private void initSection() {
        // Tells the base drawer activity that this screen is the originals section and the
        // originals shows tab.
        mCurrentSection = NavigationSection.ORIGINALS_SECTION;
        mActiveCalvinTab = ActiveCalvinTab.ORIGINALS_SHOWS;
    }

    private void initViews() {
        setContentView(R.layout.activity_originals);
        setMvpdLogo(AbcPreferences.getFullEpisodesMVPDLogoUrl(getApplicationContext()), getString(R.string.drawer_shows));

        ButterKnife.bind(this);
    }

    private void invokeAnalytics(int position) {
        Bundle extra = new Bundle();
        ArrayList<Section> sectionsList = mPagerAdapter.getOriginalsAndShowsList();
        // A null list or a position past its end skips tracking and calls fetchMainConfig instead.
        if (sectionsList != null && position < sectionsList.size()) {
            Section section = sectionsList.get(position);
            extra.putSerializable(ORIGINAL_SHOW_KEY, section);
            mActiveSection = section;
            mActiveSectionTracked = false;
            // restartLoader rather than initLoader, so every selection queries its own Section
            // even though the loader id stays the same.
            getSupportLoaderManager().restartLoader(LOADER_SECTION_ANALYTICS, extra, mAnalyticsCallbacks);
        } else {
            WebConfigurationManager.getInstance().fetchMainConfig(this);
        }

    }

    private boolean isUserOnTopOriginalSection() {
        boolean result = false;
        if (mSectionsPager != null && mPagerAdapter != null) {
            // The user counts as on the top page when the pager's current item equals the
            // adapter's position for the showtab ref.
            int topStoriesPosition = mPagerAdapter.getPositionFromShowRef("showtab");
            if (mSectionsPager.getCurrentItem() == topStoriesPosition) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Visits every index, so with duplicate refs the pager ends on the last match. Each match also
     * refreshes the adapter data and notifies it.
     */
    private void movePagerToSection(String sectionRef) {
        // Scroll the pager to the section matching the given ref
        for (int index = 0; index < mPagerAdapter.getCount(); index++) {
            String currentSectionRef = mPagerAdapter.getSectionRef(index);
            if (currentSectionRef != null && currentSectionRef.equals(sectionRef)) {
                mSectionsPager.setCurrentItem(index, true);
                mPagerAdapter.updateOriginalsAndShowsData();
                mPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Works like movePagerToSection but matches on each section's custom attribute. Every match
     * moves the pager and refreshes the adapter.
     */
    private void movePagerToSectionUsingCustomAttribute(String customAttribute) {
        // Scroll the pager to the section matching the given custom attribute
        for (int index = 0; index < mPagerAdapter.getCount(); index++) {
            String currentCustomAttribute = mPagerAdapter.getSectionCustomAttribute(index);
            if (currentCustomAttribute != null && currentCustomAttribute.equals(customAttribute)) {
                mSectionsPager.setCurrentItem(index, true);
                mPagerAdapter.updateOriginalsAndShowsData();
                mPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void resetSectionTitle() {
        // Needs mCurrentPosition to be a valid adapter index, because both titles are converted
        // with toString.
        setSectionTitle(mPagerAdapter.getSection(mCurrentPosition), mPagerAdapter.getPageTitle(mCurrentPosition).toString(), mPagerAdapter.getPageShortTitle(mCurrentPosition).toString());
    }

    private void scrollToTopStoriesSection() {
        if (mSectionsPager != null && mPagerAdapter != null) {
            int topStoriesPosition = mPagerAdapter.getPositionFromShowRef("showtab");
            // Moves only when the pager is not already on the top page, so tapping the button
            // there changes nothing.
            if (!isUserOnTopOriginalSection()) {
                mSectionsPager.setCurrentItem(topStoriesPosition, true);
            }
        }
    }

    private void setupActionBarToggleWrapper() {
        // Registers this activity as the toggle's listener only when the base class supplies a
        // toggle.
        ActionBarDrawerToggleWrapper actionBarDrawerToggle = (ActionBarDrawerToggleWrapper) getActionBarDrawerToggle();
        if (actionBarDrawerToggle != null) {
            actionBarDrawerToggle.setListener(this);
        }
    }

    private void setupBottomOnClickForShows() {
        // The listener is set again on each onResume and sends the pager to the top originals
        // page.
        originalsNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToTopStoriesSection();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Rebuilds the title for the current position after a configuration change.
        resetSectionTitle();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, connected in onStart and disconnected in onStop.
        mApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();
        // Order matters: the layout must be set before the pager is looked up, and the adapter
        // must exist before drawerSelectionHandling moves the pager.
        initViews();
        initSection();
        initAdapterAndPager();
        drawerSelectionHandling();
        mCurrentPosition = mSectionsPager.getCurrentItem();
        // Setting the adapter does not call onPageSelected for the first page, so a fresh start
        // that stays on page 0 sets its own title and analytics. A drawer selection that moved the
        // pager is covered by onPageSelected.
        if (savedInstanceState == null && mCurrentPosition == 0) {
            resetSectionTitle();
            invokeAnalytics(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPagerAdapter != null) {
            mPagerAdapter.onDestroy();
        }
    }

    @Override
    public void onDrawerSelection(String sectionRef) {
        // A ref that maps to this class stays in this pager. Any other ref goes to
        // onDrawerSelectionDefault.
        Class destinationActivity = getClassFromSectionRef(sectionRef);

        // If selected destination is within this activity, then we need to move the pager to the selected position
        if (destinationActivity == this.getClass()) {
            movePagerToSection(sectionRef);
            return;
        }

        // Otherwise if the selected destination is not within this pager, then we should load the new activity
        onDrawerSelectionDefault(sectionRef);
    }

    @Override
    public void onFullEpisodesClick(TopOriginalShowModel topOriginalShowModel) {

        if (topOriginalShowModel == null) {
            return;
        }

        String channelRef = topOriginalShowModel.getChannelRef();
        Section show = null;
        // Takes the first Show whose ref equals the model's channel ref. Sections of other types
        // never match.
        for (Section contentSection : mPagerAdapter.getOriginalsAndShowsList()) {
            if (contentSection instanceof Show &&
                    contentSection.getRef() != null &&
                    contentSection.getRef().equals(channelRef)) {
                show = contentSection;
                break;
            }
        }

        // With no matching show, nothing is opened.
        if (show == null) {
            return;
        }

        Intent videoIntent = new Intent(this, FullEpisodesActivity.class);
        FullEpisodesActivity.IntentOptions.setShowToken(videoIntent, show);
        startActivity(videoIntent);
    }

    @Override
    public void onListDragComplete() {
        // Invalidate pager content for upcoming changes
        mSectionsPager.setAdapter(mPagerAdapter);
        // Setting the adapter again rebuilds the pages and can reset the position, so the pager is
        // moved back to the ref that was showing.
        onDrawerSelection(mCurrentPageRef);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets the following onResume handle its follow or share request.
        setIntent(intent);
        // A section ref in the new intent is handled at once. Follow and share extras wait for
        // onResume.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("extra_ref")) {
            onDrawerSelection(intent.getExtras().getString("extra_ref"));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPageRef = mPagerAdapter.getSectionRef(position);
        mCustomAttribute = mPagerAdapter.getSectionCustomAttribute(position);
        // Stored before resetSectionTitle and invokeAnalytics, since both rely on the new
        // position.
        mCurrentPosition = position;

        resetSectionTitle();
        invokeAnalytics(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handles follow and share extras from the current intent, then refreshes the title for
        // the recorded position.
        setupBottomOnClickForShows();
        handleShareOrFollowIfApplicable();
        resetSectionTitle();

        // Track analytics again for the current page, if it is known
        if(mPagerAdapter.getPositionFromShowRef(mCurrentPageRef) != OriginalsShowsAdapter.INVALID_POSITION) {
            // Sends analytics again for the recorded page on each resume. This is skipped when the
            // ref lookup gives INVALID_POSITION.
            invokeAnalytics(mPagerAdapter.getPositionFromShowRef(mCurrentPageRef));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The navigation drawer is set up before setupActionBarToggleWrapper fetches its toggle.
        setupNavigationDrawer();
        setupActionBarToggleWrapper();
        mApiClient.connect();
    }

    @Override
    public void onStop() {
        // Disconnects before the superclass stops, matching the connect in onStart.
        mApiClient.disconnect();
        super.onStop();
    }


    @Override
    public void onTopOriginalsSectionClick(TopOriginalShowModel model) {
        if(model != null) {
            // A SHOW entry goes through drawer selection by channel ref, which moves the pager or
            // opens another screen. An ORIGINAL entry moves the pager to the section whose custom
            // attribute matches its news item, and nothing happens when that item is null.
            if (model.getType() == TopOriginalShowRecyclerViewType.SHOW) {
                onDrawerSelection(model.getChannelRef());
            } else if (model.getType() == TopOriginalShowRecyclerViewType.ORIGINAL) {
                NewsItem newsItem = model.getNewsItem();
                if(newsItem != null) {
                    movePagerToSectionUsingCustomAttribute(newsItem.getCustomAttribute());
                }
            }
        }
    }
}
