/*
 * Hosts the app's main section pager: a ViewPager whose adapter builds one fragment per section in
 * the user-preferred list from the main web config, picking the fragment type from the section's
 * ref or from SectionModuleHelper. Startup depends on that config: onCreate either builds the
 * views at once or fetches the config first and builds them in onWebConfigCallResult. Each page
 * selection tells the outgoing and incoming fragments, refreshes the title and restarts a cursor
 * loader that reads the section's stored analytics, reporting them at most once per selection
 * through mActiveSectionTracked. The activity also routes drawer picks, back presses, notification
 * extras and two custom-scheme deep links, clearing the intent's data once a link is acted on.
 */
package com.abc.abcnews.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.MainConfig;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.loader.StaticSlideshowHolder;
import com.abc.abcnews.data.table.Alert;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.data.table.VideoIndexSection;
import com.abc.abcnews.tracking.BlueKaiTracking;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.ui.modules.TopStoriesModuleFragment;
import com.abc.abcnews.ui.navigation.ActionBarDrawerToggleWrapper;
import com.abc.abcnews.ui.navigation.ActiveCalvinTab;
import com.abc.abcnews.ui.navigation.BaseNavigationDrawerActivity;
import com.abc.abcnews.ui.navigation.DrawerSelectionInterface;
import com.abc.abcnews.ui.navigation.NavigationSection;
import com.abc.abcnews.ui.originalsAndShows.EmptyFragment;
import com.abc.abcnews.ui.savedArticles.SavedArticlesFragment;
import com.abc.abcnews.ui.sections.LocalVideoOverviewFragment;
import com.abc.abcnews.ui.sections.SectionListener;
import com.abc.abcnews.ui.videoPlaylist.VideoPlaylistActivity;
import com.abc.abcnews.ui.views.VideoIndexFragment;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.SectionModuleHelper;
import com.torlator.tools.Log;
import com.torlator.tools.NetworkTools;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Main deck of the app. Will have a horizontal slider/drawer for users to
 * navigate between different sections.
 */
public class SectionsPagerActivity extends BaseNavigationDrawerActivity implements SectionListener, DrawerSelectionInterface, ViewPager.OnPageChangeListener,
        PagerParent {

    /**
     * Log tag used by the deep-link and notification handlers below.
     */
    private static final String TAG = SectionsPagerActivity.class.getCanonicalName();

    interface SectionAnalytics {
        void onFragmentCreated();
    }

    /**
     * Bundle key under which invokeAnalytics passes the selected Section to the analytics loader.
     */
    private static final String KEY_SECTION = "section_key";
    /**
     * Loader id checked in both onCreateLoader and onLoadFinished; any other id gets a null loader
     * and is ignored.
     */
    private static final int LOADER_SECTION_ANALYTICS = 2;
    /**
     * Delay in milliseconds before the one-time drawer peek runs.
     */
    private static final long PEEK_ANIMATION_TIMER = 3000L;
    /**
     * The three refs are compared with Section.getRef() to pick fragment types and to find the top
     * stories page.
     */
    public static final String TOP_STORIES_REF = "topstories";
    public static final String VIDEO_INDEX_REF = "video";
    public static final String LOCAL_VIDEO_REF = "local-video";

    /**
     * Builds pager pages from the current section list and keeps the saved state of plain section
     * pages so they can be rebuilt when the pager recreates them.
     */
    public class SectionsAdapter extends FragmentStatePagerAdapter {
        public static final int INVALID_POSITION = -1;
        /**
         * Arguments of destroyed pages, keyed by pager position, so a page at the same position is
         * rebuilt with the state it had.
         */
        SparseArray<Bundle> mSavedBundles;
        private ArrayList<Section> sectionsList = new ArrayList<>();
        /**
         * Last top stories fragment built by getItem; the activity reads it to handle back presses
         * for landscape video.
         */
        private TopStoriesModuleFragment topStoriesModuleFragment = null;

        public SectionsAdapter(FragmentManager fm) {
            super(fm);
            mSavedBundles = new SparseArray<>();
            // Loads the section list at construction, so getCount is correct before the pager asks
            // for any page.
            updateSectionsData();
        }

        /**
         * True only when the section's ref is local-video; a position past the end of the list
         * starts a fresh main-config fetch and returns false.
         */
        private boolean isLocalNews(int position) {
            if (sectionsList != null && position < sectionsList.size()) {
                if (sectionsList.get(position).getRef().equals(LOCAL_VIDEO_REF)) {
                    return true;
                }
            } else {
                WebConfigurationManager.getInstance().fetchMainConfig(
                        SectionsPagerActivity.this);
            }
            return false;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The fragment's arguments are stored under its position, so positions must stay
            // stable until updateSectionsData or notifyDataSetChanged changes the list.
            Bundle state = ((BaseFragment) object).getArguments();
            mSavedBundles.put(position, state);
            // sometimes the user may navigate to a section which is
            // not a top stories module thus we will want to clear the reference.
            if (sectionsList != null && position < sectionsList.size() && isTopStoriesSection(sectionsList.get(position))) {
                topStoriesModuleFragment = null;
            }
            // The superclass removes the fragment and saves its own state, so it runs after this
            // class has stored the arguments.
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Zero while no config has loaded, which leaves the pager empty.
            return sectionsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Types are checked in this order: local video, video index, top stories module, saved
            // articles, and only then a plain section, which is the one type given back its saved
            // bundle.
            if (sectionsList != null && sectionsList.size() > 0) {
                if (isLocalNews(position)) {
                    LocalVideoOverviewFragment fragmentLocalVideo = LocalVideoOverviewFragment.newInstance(sectionsList.get(position));
                    // The local video page gets the activity's indexing client; it is created in
                    // onCreate, so pages must not be built before that.
                    fragmentLocalVideo.setGoogleAppIndexingApiClient(mApiClient);
                    return fragmentLocalVideo;
                } else if (isVideoIndex(sectionsList, position)) {
                    return VideoIndexFragment.newInstance(sectionsList.get(position));
                } else if (SectionModuleHelper.isSectionTopStoriesModule(sectionsList.get(position))) {
                    // The new top stories fragment is remembered here, replacing any earlier one,
                    // so back-press handling reaches the page that is live.
                    TopStoriesModuleFragment topStoriesModuleFragment = TopStoriesModuleFragment.newInstance(sectionsList.get(position));
                    this.topStoriesModuleFragment = topStoriesModuleFragment;
                    return topStoriesModuleFragment;
                } else if (SectionModuleHelper.isSectionSavedArticle(sectionsList.get(position))) {
                    return SavedArticlesFragment.newInstance();
                } else {
                    Bundle savedInstanceState = null;
                    // A position with no stored bundle gives a null savedInstanceState, so the
                    // section starts fresh.
                    if (mSavedBundles.get(position) != null) {
                        savedInstanceState = mSavedBundles.get(position);
                    }
                    return SectionFragment.newInstance(sectionsList.get(position), savedInstanceState);
                }
            } else {
                // Reached only when the list is empty, so the pager still gets a fragment.
                return new EmptyFragment();
            }
        }

        /**
         * Short title used for the section header; positions outside the list start a config fetch
         * and return an empty title.
         */
        public CharSequence getPageShortTitle(int position) {
            if (sectionsList != null && position < sectionsList.size()) {
                return sectionsList.get(position).getShortTitle();
            } else {
                WebConfigurationManager.getInstance().fetchMainConfig(
                        SectionsPagerActivity.this);
                return "";
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Out-of-range positions return an empty title after starting a config fetch, so
            // callers never receive null.
            if (sectionsList != null && position < sectionsList.size()) {
                return sectionsList.get(position).getTitle();
            } else {
                WebConfigurationManager.getInstance().fetchMainConfig(
                        SectionsPagerActivity.this);
                return "";
            }
        }

        /**
         * Linear scan returning the first match; with refs [topstories, video, local-video],
         * "video" gives 1, while an unknown, null or empty ref gives INVALID_POSITION (-1).
         */
        public int getPositionFromSectionRef(String ref) {
            if (!TextUtils.isEmpty(ref) && sectionsList != null && !sectionsList.isEmpty()) {
                int position = 0;
                for (Section sectionToPage : sectionsList) {
                    if (sectionToPage.getRef().equals(ref)) {
                        return position;
                    }
                    position++;
                }
            }
            return INVALID_POSITION;
        }

        public String getSectionRef(int position) {
            // Returns null instead of throwing when the list is empty, the position is past the
            // end or the entry is null; callers such as movePagerToSection test for null.
            if (sectionsList != null && sectionsList.size() > 0 && position < sectionsList.size() && sectionsList.get(position) != null) {
                return sectionsList.get(position).getRef();
            } else {
                return null;
            }
        }

        public ArrayList<Section> getSectionsList() {
            // The list itself is returned, not a copy, and updateSectionsData replaces it, so
            // callers should read it again after an update.
            return sectionsList;
        }

        public TopStoriesModuleFragment getTopStoriesModuleFragment() {
            return topStoriesModuleFragment;
        }

        /**
         * Helper method to update the data for the adapter on demand.
         */
        public void updateSectionsData() {
            // The previous list is kept when the config or its section list is null, so the pager
            // never loses its pages through a failed lookup.
            MainConfig mainConfig = WebConfigurationManager.getInstance().getMainConfig(SectionsPagerActivity.this);
            if (mainConfig != null && mainConfig.getSectionList() != null) {
                // The list comes from the user's preferred section order, which is why
                // onListDragComplete calls this before resetting the adapter.
                sectionsList = mainConfig.getUserPreferredSectionList(SectionsPagerActivity.this);
            }
        }

    }

    private void drawerSelectionHandling() {
        // Lets a launch intent carrying extra_ref open a given section once the drawer is set up.
        if (getIntent() != null && getIntent().hasExtra("extra_ref")) {
            onDrawerSelection(getIntent().getExtras().getString("extra_ref"));
        }
    }

    private SectionsAdapter mSectionsPagerAdapter;
    private ViewPager mSectionsPager;
    /**
     * Stays -1 until initViews reads the pager's current item.
     */
    private int mCurrentPosition = -1;
    Section mActiveSection = null;
    /**
     * Reset to false by invokeAnalytics on each selection and set to true once the section's
     * analytics are sent, so a loader that delivers again does not report twice.
     */
    public boolean mActiveSectionTracked = false;
    /**
     * Ref of the page last selected; onResume and onListDragComplete use it to find the page again
     * after the list may have moved.
     */
    private String mCurrentPageRef;
    private Fragment mCurrentFragment;
    private boolean isInForeground;
    private GoogleApiClient mApiClient;

    /**
     * Runs once after PEEK_ANIMATION_TIMER and checks the preference again at run time, because
     * the user may have opened the drawer during the delay.
     */
    private Runnable mPeekAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            SharedPreferences sharedPreferences = getSharedPreferences("abc_news", MODE_PRIVATE);
            if (!sharedPreferences.getBoolean("hasUserEverUsedDrawer", false)) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
                // Drops any other pending copies of this runnable once the drawer has been opened.
                getHandler().removeCallbacks(this);
            }
        }
    };

    private void handleBackpressForLandscapeVideo() {
        // While a top stories fragment exists, back returns its video to portrait instead of
        // leaving the activity.
        if (mSectionsPagerAdapter.getTopStoriesModuleFragment() != null) {
            mSectionsPagerAdapter.getTopStoriesModuleFragment().setVideoScreenBackToPortrait();
        } else {
            super.onBackPressed();
        }
    }

    private void handleDeeplinks() {
        Intent intent = getIntent();
        // Tag links are tried first; only when that handler declines is the article-link handler
        // run on the same string.
        if (intent.getDataString() != null && !intent.getDataString().isEmpty()) {
            String fullDeepLink = intent.getDataString();
            if(!handleTagsDeeplink(fullDeepLink)) {
                handleLinkDeeplink(fullDeepLink);
            }
        }
    }

    private boolean handleLinkDeeplink(String fullDeepLink) {
        if(fullDeepLink.startsWith("abcnewsapplink")) {
            String startOfDeepLink = fullDeepLink.substring("abcnewsapplink".length()+"://".length());
            if(startOfDeepLink.startsWith("deeplink") && startOfDeepLink.substring("deeplink".length()).startsWith("?")) {
                Uri deepLink = Uri.parse(fullDeepLink);
                if(deepLink.getQueryParameter("link") != null) {
                    Intent newsItemIntent = new Intent(SectionsPagerActivity.this, NewsItemActivity.class);
                    newsItemIntent.setData(Uri.parse(deepLink.getQueryParameter("link")));

                    Intent homeIntent = getIntent();
                    // Clears the activity's stored intent data so the same link is not acted on
                    // again when handleDeeplinks runs for this intent.
                    homeIntent.setData(Uri.parse(""));
                    setIntent(homeIntent);

                    startActivity(newsItemIntent);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean handleTagsDeeplink(String fullDeepLink) {
        // Each early return tells handleDeeplinks to fall through to the article-link handler.
        if(!fullDeepLink.startsWith("abcnewstags")) return false;

        String startOfDeepLink = fullDeepLink.substring("abcnewstags".length()+"://".length());
        if(!startOfDeepLink.startsWith("change_tags")) return false;

        if(!startOfDeepLink.substring("change_tags".length()).startsWith("?")) return false;

        Log.d(TAG, "Received change tags deeplink");
        final Uri deepLink = Uri.parse(fullDeepLink);

        // Both title and message are required, since they fill the dialog; without either, no tags
        // change.
        if(deepLink.getQueryParameter("title") == null) return false;
        if(deepLink.getQueryParameter("message") == null) return false;

        if(deepLink.getQueryParameter("tags_to_add") != null) {
            String tagsString = deepLink.getQueryParameter("tags_to_add");
            if(!tagsString.isEmpty()) {
                // Tags are split on commas, so "a,b" subscribes a and b; an empty value is skipped
                // instead of producing one empty tag.
                List<String> tagList = Arrays.asList(tagsString.split(","));
                Log.d(TAG, "tags to add: " + tagList.toString());
                for(String tag : tagList) {
                    NotificationUtils.subscribeToAppboyCustomAttribute(this, tag);
                }
            }
        }

        if(deepLink.getQueryParameter("tags_to_delete") != null) {
            String tagsString = deepLink.getQueryParameter("tags_to_delete");
            if(!tagsString.isEmpty()) {
                List<String> tagList = Arrays.asList(tagsString.split(","));
                Log.d(TAG, "tags to remove: " + tagList.toString());
                for(String tag : tagList) {
                    // Removals run after additions, so a tag named in both lists ends up
                    // unsubscribed.
                    NotificationUtils.unsubscribeToAppboyCustomAttribute(this, tag);
                }
            }
        }

        String title = deepLink.getQueryParameter("title");
        String message = deepLink.getQueryParameter("message");


        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // The second button is added only when both link and linkTitle are present; pressing it
        // opens the link in NewsItemActivity.
        if(deepLink.getQueryParameter("link") != null && deepLink.getQueryParameter("linkTitle") != null) {
            String linkTitleString = deepLink.getQueryParameter("linkTitle");
            builder.setPositiveButton(linkTitleString, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent newsItemIntent = new Intent(SectionsPagerActivity.this, NewsItemActivity.class);
                    newsItemIntent.setData(Uri.parse(deepLink.getQueryParameter("link")));
                    startActivity(newsItemIntent);
                }
            });
        }

        AlertDialog alert = builder.create();
        alert.show();

        // The dialog shows first and the intent data is cleared afterwards, so the same tag change
        // and dialog are not repeated for this intent.
        Intent homeIntent = getIntent();
        homeIntent.setData(Uri.parse(""));
        setIntent(homeIntent);

        return true;
    }

    /**
     * Needs a loaded main config, since the adapter reads the section list; it runs from onCreate
     * or from onWebConfigCallResult.
     */
    private void initViews() {
        mCurrentSection = NavigationSection.ABC_NEWS_SECTION;
        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mSectionsPager = (ViewPager) findViewById(R.id.section_pager);
        // Keeps one page on each side of the current one alive; pages further away are destroyed
        // and their arguments stored by destroyItem.
        mSectionsPager.setOffscreenPageLimit(1);
        mSectionsPager.setAdapter(mSectionsPagerAdapter);
        mSectionsPager.setOnPageChangeListener(this);
        // Taken from the pager, which starts at page 0.
        mCurrentPosition = mSectionsPager.getCurrentItem();

        // Initialize at the first fragment displayed
        onPageSelected(mCurrentPosition);

        if (mCurrentPosition == 0) {
            invokeAnalytics(0);
        }
        // Refreshes stored analytics for every section, which the analytics loader later reads
        // back.
        downloadAndSaveSectionAnalytics();

        // Deep links run last, once the pager and adapter exist.
        handleDeeplinks();
    }

    @Override
    public void finish() {
        // Exits the whole process when the app was launched through a deep link
        if(AbcNewsApplication.isDeepLinkLaunched()) {
            // Ends the whole process when the app was started from a deep link, so super.finish is
            // not reached in that case.
            System.exit(0);
        }
        super.finish();
    }

    @Override
    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    private boolean isUserOnTopStoriesSection() {
        // Stays false when no section has the top stories ref, since the current item is never -1.
        boolean isOnTopStories = false;
        if (mSectionsPager != null && mSectionsPagerAdapter != null) {
            int topStoriesPosition = mSectionsPagerAdapter.getPositionFromSectionRef(TOP_STORIES_REF);
            if (mSectionsPager.getCurrentItem() == topStoriesPosition) {
                isOnTopStories = true;
            }
        }
        return isOnTopStories;
    }

    private void resetFirstTimeLaunchFlag() {
        SharedPreferences pref = getSharedPreferences("abc_news", MODE_PRIVATE);
        // The flag defaults to true, so the first run writes false and later runs do nothing;
        // commit writes synchronously.
        if (pref.getBoolean("FirstTimeBool", true)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("FirstTimeBool", false);
            editor.commit();
        }
    }

    private void resetSectionTitle() {
        final ArrayList<Section> data = mSectionsPagerAdapter.getSectionsList();
        // The range check keeps a stale position from calling setSectionTitle after the list has
        // shrunk.
        if (data != null && mCurrentPosition < data.size()) {
            setSectionTitle(data.get(mCurrentPosition),
                    mSectionsPagerAdapter.getPageTitle(mCurrentPosition).toString(),
                    mSectionsPagerAdapter.getPageShortTitle(mCurrentPosition).toString());
        }
    }


    /**
     * Returns whether the section at the given position is the video index.
     * Refetches the main config when the position is out of range.
     */
    private boolean isVideoIndex(ArrayList<Section> sectionsList, int position) {
        // Same pattern as isLocalNews, but it takes the list as a parameter so invokeAnalytics can
        // use it outside the adapter.
        if (sectionsList != null && position < sectionsList.size()) {
            if (sectionsList.get(position).getRef().equals(VIDEO_INDEX_REF)) {
                return true;
            }
        } else {
            WebConfigurationManager.getInstance().fetchMainConfig(
                    SectionsPagerActivity.this);
        }
        return false;
    }

    private void movePagerToSection(String ref) {
        if (mSectionsPagerAdapter != null) {
            // Every position is checked, and the pager is animated to the position whose ref
            // matches.
            for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
                String sectionRef = mSectionsPagerAdapter.getSectionRef(i);
                if (sectionRef != null && sectionRef.equals(ref)) {
                    mSectionsPager.setCurrentItem(i, true);
                }
                mSectionsPagerAdapter.updateSectionsData();
                mSectionsPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Moves the pager to the top stories section unless it is already showing.
     */
    private void scrollToTopStoriesSection() {
        if (mSectionsPager != null && mSectionsPagerAdapter != null) {
            // Lookup of the top stories position, used both as the target and by the check below.
            int topStoriesSection = mSectionsPagerAdapter.getPositionFromSectionRef(TOP_STORIES_REF);
            if (!isUserOnTopStoriesSection()) {
                mSectionsPager.setCurrentItem(topStoriesSection, true);

            }
        }
    }

    private void setupBottomOnClickForNews() {
        // Assigned on every onResume, so the news button always scrolls back to top stories.
        abcNewsNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTopStoriesSection();
            }
        });
    }

    private DialogInterface.OnClickListener onOfflineDialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            //nothing needed
        }
    };

    private void openVideoPlaylistActivity(Intent intent) {
        // Both notification extras must be present; the guid defaults to -1 when its value is
        // missing.
        if (intent.hasExtra("notificationVideo") && intent.hasExtra("notificationGuid")) {
            long newsItemGuid = intent.getLongExtra("notificationGuid", -1L);
            startActivity(VideoPlaylistActivity.getStartIntentToDownloadNewsItem(this, newsItemGuid));
        }
    }

    private void setupDrawer() {
        setupNavigationDrawer();
        // Drawer selection handling needs the drawer set up first, because onDrawerSelection may
        // move the pager or open another screen.
        drawerSelectionHandling();

        // Marks the sections tab as active in the shared navigation.
        mActiveCalvinTab = ActiveCalvinTab.SECTIONS;
    }

    private void showOfflineDialog() {
        // Shown on a fresh start with no network, or when the config fetch fails; its button only
        // closes it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.error_gotit, onOfflineDialogClickListener);
        builder.setMessage(getResources().getString(R.string.error_home_activity_dialog));
        builder.create().show();
    }

    private LoaderManager.LoaderCallbacks<Cursor> mAnalyticsCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader res = null;
            switch (id) {
                case LOADER_SECTION_ANALYTICS:
                    // The section comes from invokeAnalytics through KEY_SECTION; the query
                    // selects the stored row whose ref matches it.
                    Section section = (Section) args.getSerializable(KEY_SECTION);
                    String ref = section.getRef();

                    final String selection = "ref = ?";
                    final String[] selectionArgs = new String[]{ref};
                    res = new CursorLoader(getApplicationContext(), Section.CONTENT_URI, null, selection, selectionArgs, null);
                    break;
            }
            return res;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            switch (loader.getId()) {
                case LOADER_SECTION_ANALYTICS:
                    // Only the first matching row is read, and a closed or empty cursor leaves the
                    // section untracked.
                    if (data != null && !data.isClosed() && data.getCount() > 0) {
                        data.moveToFirst();

                        Section section = Section.readFromCursor(data, null);
                        String section_json = section.getAnalytics();

                        // if the content is not empty, and the section has not been tracked yet,
                        // call SiteCatalyst reporting
                        if (!TextUtils.isEmpty(section_json) && !mActiveSectionTracked) {
                            // The analytics JSON is sent to both tracking helpers, then the flag
                            // blocks repeats until the next selection.
                            OmnitureTracking.trackPageViewJson(section_json, false, getBaseContext());
                            BlueKaiTracking.parseAndSendBlueKaiAnalytics(section_json);
                            mActiveSectionTracked = true;
                        }
                    }
                    break;
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    private void invokeAnalytics(int position) {
        Bundle args = new Bundle();
        final ArrayList<Section> data = mSectionsPagerAdapter.getSectionsList();
        // Positions past the end of the list start a config fetch and send no analytics.
        if (data != null && position < data.size()) {
            Section section = data.get(position);

            // The first-page video index is told it was paged to with false, unlike the true that
            // onPageSelected passes.
            if (position == 0 && isVideoIndex(data, position)) {
                Fragment video_frag = (Fragment) this.mSectionsPagerAdapter.instantiateItem(this.mSectionsPager, position);
                if (video_frag != null) {
                    PagerListener listener = (PagerListener) video_frag;
                    listener.onPagedTo(false);
                }

            }

            // The active section is recorded and passed to the loader through args.
            args.putSerializable(KEY_SECTION, section);
            mActiveSection = section;

            // reset the 'section' tracking boolean so the newly selected
            // section can be tracked once its analytics are loaded
            mActiveSectionTracked = false;

            // restart the loader to get the section analytics
            getSupportLoaderManager().restartLoader(LOADER_SECTION_ANALYTICS, args, mAnalyticsCallbacks);

        } else {
            WebConfigurationManager.getInstance().fetchMainConfig(
                    this);

        }
    }

    public boolean isInForeground() {
        return isInForeground;
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: close the drawer, exit landscape video, return to top stories,
        // and only then leave.
        if (mDrawerOpen) {
            closeDrawer();
        } else if (shouldHandleBackPressForLandscapeVideo() && mSectionsPagerAdapter != null) {
            handleBackpressForLandscapeVideo();
        } else if (!isUserOnTopStoriesSection()) {
            scrollToTopStoriesSection();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //force the vertical only viewing
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_sections);
        ButterKnife.bind(this);

        NotificationUtils.setAppboyUser(this);
        NotificationUtils.updateAppBoySubscriptionTypeBasedOnSharedPrefs(this);

        //configure for indexing api
        mApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();

        resetFirstTimeLaunchFlag();

        // Without a cached config the views wait for onWebConfigCallResult; the drawer is set up
        // now either way.
        if (WebConfigurationManager.getInstance().getMainConfig(this) == null) {
            WebConfigurationManager.getInstance().fetchMainConfig(
                    this,
                    this);
        } else {
            initViews();
        }

        setupDrawer();

        // The offline dialog appears only on a fresh creation, not after a rotation or restore.
        if (savedInstanceState == null && !NetworkTools.isNetworkConnected(this)) {
            showOfflineDialog();
        }

        if (AbcNewsUtil.hasNoStoragePermission(getApplicationContext())) {
            AbcNewsUtil.requestStoragePermissionIfFirstTime(this);
        }

        // A launch from a video notification opens the playlist right away.
        openVideoPlaylistActivity(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the slideshows held in the static holder when this activity is destroyed.
        StaticSlideshowHolder.removeAllSlideshows();
    }

    @Override
    public void onDrawerSelection(String ref) {
        // Must do this check first as if it is the same class, don't want to do default which
        // could start an intent and redelivers an intent to the pager.
        if (getClassFromSectionRef(ref) == this.getClass()) {
            movePagerToSection(ref);
        } else {
            onDrawerSelectionDefault(ref);
        }
    }

    @Override
    public void onListDragComplete() {
        // Reloads the reordered list and resets the adapter so every page is rebuilt in the new
        // order, then returns to the page that was showing, using its ref.
        mSectionsPagerAdapter.updateSectionsData();
        mSectionsPager.setAdapter(mSectionsPagerAdapter);
        onDrawerSelection(mCurrentPageRef);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so handleDeeplinks and onResume read the new extras and data.
        setIntent(intent);

        // for push notification when app already active
        openVideoPlaylistActivity(intent);

        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("extra_ref")) {
            onDrawerSelection(intent.getExtras().getString("extra_ref"));
        }

        handleDeeplinks();
    }

    @Override
    public void onNewsItemSelected(Section section, List<NewsItem> sectionItems, NewsItem clickedItem) {
        // Embedded items open their link in a web view; all others open the item pager with the
        // whole section list, which must be an ArrayList at runtime because of the cast.
        if ("embedded".equalsIgnoreCase(clickedItem.type)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("UrlFromLinkClick", clickedItem.newsItemLink);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, NewsItemPagerActivity.class);
            intent.putExtra("extraSection", section);
            intent.putExtra("extraNewsItemGuid", clickedItem.longGuid);
            intent.putExtra("extraNewsItems", (ArrayList<NewsItem>) sectionItems);
            startActivity(intent);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // no-op
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // no-op
    }

    @Override
    public void onPageSelected(int position) {
        // The ref is saved before the fragment is built, so later lookups use it even if the list
        // changes.
        mCurrentPageRef = mSectionsPagerAdapter.getSectionRef(position);
        // instantiateItem returns the existing fragment at this position or creates one through
        // getItem.
        Fragment frag = (Fragment) this.mSectionsPagerAdapter.instantiateItem(this.mSectionsPager, position);
        // The previous fragment is told it was paged away before the new one is told it was paged
        // to.
        if (mCurrentFragment != null && (mCurrentFragment instanceof PagerListener)) {
            PagerListener listener = (PagerListener) mCurrentFragment;
            listener.onPagedAway();
        }
        if (frag != null && (frag instanceof PagerListener)) {
            PagerListener listener = (PagerListener) frag;
            listener.onPagedTo(true);
        }
        mCurrentFragment = frag;
        mCurrentPosition = position;
        resetSectionTitle();
        // Analytics run after the position is stored, matching the title just set.
        invokeAnalytics(position);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read through isInForeground by code outside this activity.
        setIsInForeground(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The peek is scheduled after creation, so it checks the config after onCreate has had the
        // chance to load it.
        startNavDrawerPeekManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupBottomOnClickForNews();
        NotificationUtils.setAppboyUser(this);
        Intent data = getIntent();
        // Each notification extra is removed once handled, so a later resume with the same intent
        // does not repeat it.
        if (data.getExtras() != null && data.getExtras().containsKey("notificationsExtraFollow")) {

            NotificationUtils.subscribeToAppboyCustomAttribute(this, data.getExtras().getString("notificationsExtraFollow"));
            data.removeExtra("notificationsExtraFollow");
        }

        if (data.getExtras() != null && data.getExtras().containsKey("notificationsExtraShare")) {
            try {
                Alert alertToShare = (Alert) data.getSerializableExtra("notificationsExtraShare");
                // An alert with no title uses its alert text as the title before sharing.
                if (TextUtils.isEmpty(alertToShare.title)) {
                    alertToShare.title = alertToShare.alert;
                }
                NewsItemUtil.startShare(alertToShare, this);
            } catch (Exception e) {
                android.util.Log.d(TAG, "Error while trying to share alert. " + e.getMessage());
            }
            data.removeExtra("notificationsExtraShare");
        }

        if (data.getExtras() != null && data.getExtras().containsKey("notificationsExtraUnfollow")) {
            NotificationUtils.unsubscribeToAppboyCustomAttribute(this, data.getExtras().getString("notificationsExtraUnfollow"));
            data.removeExtra("notificationsExtraUnfollow");
            android.util.Log.d(TAG, "Successfully unfollowed tag");
        }

        setIsInForeground(true);
        if (mSectionsPagerAdapter != null) {
            // Returning to the activity reports the current page again, found by ref in case the
            // list moved.
            int position = mSectionsPagerAdapter.getPositionFromSectionRef(mCurrentPageRef);
            if (position != SectionsAdapter.INVALID_POSITION) {
                invokeAnalytics(position);
            }
        }

        // The tracking helper is resumed only when its instance exists.
        if (BlueKaiTracking.getBlueKaiInstance() != null) {
            BlueKaiTracking.resumeBlueKai();
        }
    }

    @Override
    public void onSlideshowSelected(Slideshow slideshow, int position) {
        Intent intent = new Intent(this, SlideshowViewingActivity.class);
        intent.putExtra("extraPosition", position);
        intent.putExtra("extraSlideshow", slideshow);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets the drawer toggle call back into this activity.
        ActionBarDrawerToggleWrapper drawerToggle = (ActionBarDrawerToggleWrapper) getActionBarDrawerToggle();
        if (drawerToggle != null) {
            drawerToggle.setListener(this);
        }
        // For Indexing
        mApiClient.connect();

    }

    @Override
    public void onStop() {
        // Disconnects before the superclass stops, matching the connect in onStart.
        mApiClient.disconnect();
        super.onStop();
    }


    /**
     * Called when the main config request finishes. On success the views and the
     * drawer are set up, otherwise the offline dialog is shown.
     */
    @Override
    public void onWebConfigCallResult(boolean success) {
        // Results that arrive after the activity began finishing are ignored.
        if (!isFinishing()) {
            if (success) {
                AbcNewsUtil.setupSyncAccount(this);
                // On success the sync account is set up and then views and drawer are built, so
                // the drawer setup also runs a second time after onCreate's.
                initViews();
                setupDrawer();
            } else {
                showOfflineDialog();
            }
        }
    }

    public void setIsInForeground(boolean isInForeground) {
        this.isInForeground = isInForeground;
    }

    /**
     * Schedules a one-time peek of the navigation drawer if the user has never used it.
     */
    private void startNavDrawerPeekManager() {
        SharedPreferences prefs = getSharedPreferences("abc_news", MODE_PRIVATE);
        MainConfig config = WebConfigurationManager.getInstance().getMainConfig();
        // Schedules only when the config has a non-empty preferred list and the user has never
        // used the drawer.
        if (config != null && AbcNewsUtil.isNotEmpty(config.getUserPreferredSectionList(this)) && !prefs.getBoolean("hasUserEverUsedDrawer", false)) {
            getHandler().postDelayed(mPeekAnimationRunnable, PEEK_ANIMATION_TIMER);
        }
    }

    private void downloadAndSaveSectionAnalytics() {
        if (mSectionsPagerAdapter != null) {
            mSectionsPagerAdapter.updateSectionsData();
            ArrayList<Section> allSections = mSectionsPagerAdapter.getSectionsList();
            // The list is refreshed first, and null entries are skipped.
            for (Section section : allSections) {
                if (section != null) {
                    String sectionUrl = section.getUrl();
                    if (VIDEO_INDEX_REF.equals(section.getRef())) {
                        // Sections with the video ref must be VideoIndexSection instances; their
                        // analytics URL comes from the sectionsURL entry.
                        VideoIndexSection videoIndexSection = (VideoIndexSection) section;
                        sectionUrl = videoIndexSection.getUrl("sectionsURL");
                    }
                    OmnitureTracking.downloadAndSaveSectionAnalytics(this, section.getRef(), sectionUrl);
                }
            }
        }
    }

}
