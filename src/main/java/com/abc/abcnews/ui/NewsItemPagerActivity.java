/*
 * Hosts a swipeable pager of news item pages and fills its list from one of three intent inputs: a
 * ready list of items, a guid list read from the database on an AsyncTask, or a guid list queried
 * through a CursorLoader and put back in list order. When the list arrives, initViews or the
 * loader callback builds a NewsItemAdapter, and setCurrentItem picks the starting page from the
 * saved page, the explicit position or the target guid. Page changes pass through onPageSelected
 * and onPageScrollStateChanged, which keep mCurrentPosition and mCurrentFragment in step, notify
 * PagerListener pages, send analytics and swap App Indexing URLs. Because the list can arrive
 * after onPostCreate, mOnPagedToFlag holds back the first onPagedTo until the adapter exists. The
 * menu's share, save and follow actions act on the item at mCurrentPosition.
 */
package com.abc.abcnews.ui;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.StoryCollection;
import com.abc.abcnews.handlers.SaveUnsaveReceiver;
import com.abc.abcnews.tracking.BlueKaiTracking;
import com.abc.abcnews.tracking.EventActivityTracker;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.GoogleApiUtil;
import com.abc.abcnews.util.NewsItemUtil;
import com.torlator.ui.BRDisabableViewPager;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class NewsItemPagerActivity extends BaseNewsItemActivity implements ViewPager.OnPageChangeListener, PagerParent {
    public static final String EXTRA_NEWS_ITEM_GUID = "extraNewsItemGuid";
    public static final String EXTRA_NEWS_ITEM_GUIDS = "newsitemguids";
    public static final String EXTRA_GUID_LIST = "extraGuidList";
    public static final String EXTRA_NEWS_ITEMS = "extraNewsItems";
    public static final String EXTRA_SECTION = "extraSection";
    public static final String EXTRA_POSITION = "extraPosition";
    /**
     * Id of the one loader this activity starts. onLoadFinished checks it and destroys the loader
     * once the pager is built.
     */
    private static final int LOADER_NEWS_ITEM_GUIDS = 0;
    ValueAnimator mColorAnimation;

    public NewsItemPagerActivity() {
        // -1 marks the page as not yet resolved. adjustCurrentPosition only searches by guid while
        // the value is still -1.
        mCurrentPosition = -1;
        mOnPagedToFlag = false;
        // Callbacks for guid mode, where the intent carries EXTRA_NEWS_ITEM_GUIDS. The loader
        // reads the matching rows, and the callbacks rebuild them in the order of the guid list.
        mNewsItemGuidsCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

            // The guid list in its wanted display order. Each loaded row's guid is looked up here
            // to find that row's index in the pager.
            ArrayList<Long> mNewsItemGuids;

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Get the news item guids so the loaded items can be
                // put back in guid order
                mNewsItemGuids = (ArrayList<Long>) args.getSerializable(NewsItemPagerActivity.EXTRA_NEWS_ITEM_GUIDS);
                // Builds a selection such as guids [5, 7] giving "guid in (5, 7, ", trimmed by two
                // characters to "guid in (5, 7" and closed to "guid in (5, 7)". The values come
                // straight from Long numbers and are not bound as selection arguments.
                String query = "guid in (";
                for (final Long guid : mNewsItemGuids) {
                    query += guid + ", ";
                }
                query = query.substring(0, query.length() - 2);
                query += ")";

                return new CursorLoader(NewsItemPagerActivity.this, NewsItem.CONTENT_URI, null, query, null, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                switch (loader.getId()) {
                    case LOADER_NEWS_ITEM_GUIDS:
                        // An empty or missing result leaves nothing to page through. The section
                        // list is opened instead, and this activity finishes.
                        if ((cursor == null) || (cursor.getCount() == 0) || !cursor.moveToFirst()) {
                            // Something went wrong. Show the section list
                            // view.
                            startSectionPagerActivity();
                            finish();
                            return;
                        }
                        // The list is null when onCreateLoader has not run on this callbacks
                        // object. In that case it is read from the intent extras, the same bundle
                        // passed to initLoader.
                        if (mNewsItemGuids == null) {
                            mNewsItemGuids = (ArrayList<Long>) getIntent().getExtras().getSerializable(NewsItemPagerActivity.EXTRA_NEWS_ITEM_GUIDS);
                        }
                        // The list is pre-filled with blank NewsItem placeholders so that
                        // set(index) can place rows in any order. Any guid with no matching row
                        // stays a blank item at its slot.
                        final ArrayList<NewsItem> orderedNewsItems = new ArrayList<NewsItem>(mNewsItemGuids.size());
                        for (int i = 0; i < (mNewsItemGuids.size()); i++) {
                            orderedNewsItems.add(new NewsItem());
                        }
                        while (!cursor.isAfterLast()) {
                            final NewsItem newsItem = NewsItem.readFromCursor(cursor, null);
                            // The cursor order is not the guid order. With guids [30, 10, 20] and
                            // rows read as 10, 20, 30, the rows land at indexes 1, 2 and 0.
                            orderedNewsItems.set(mNewsItemGuids.indexOf(newsItem.longGuid), newsItem);
                            cursor.moveToNext();
                        }
                        mSectionNewsItems = orderedNewsItems;
                        // Initialize view pager adapter/listener
                        mAdapter =
                                new NewsItemAdapter(getSupportFragmentManager(), mSectionNewsItems, mSection);
                        mNewsItemPager.setAdapter(mAdapter);
                        // setCurrentItem runs after setAdapter because it reads the adapter's item
                        // for the chosen page and may instantiate the page fragment.
                        setCurrentItem();
                        // if the method was called prematurely (viz. before onResume()), invoke it here
                        if (mOnPagedToFlag) {
                            invokeFragOnPagedTo();
                        }
                        // Destroying the loader keeps a later reload from rebuilding the adapter a
                        // second time.
                        getSupportLoaderManager().destroyLoader(LOADER_NEWS_ITEM_GUIDS);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }
        };

    }

    private static final String SHARE_INTENT_BODY = "shareIntentBody";
    private static final String KEY_CURRENT_PAGE_POSITION = "key_current_page";

    private static final String TAG = NewsItemPagerActivity.class.getCanonicalName();

    private BRDisabableViewPager mNewsItemPager;

    private long mNewsItemGuid;

    private ArrayList<NewsItem> mSectionNewsItems = new ArrayList<NewsItem>();
    private NewsItemAdapter mAdapter;
    private Section mSection;
    private Uri mCurrentWebUrl;
    private int mCurrentPosition = -1;
    private LoaderManager.LoaderCallbacks<Cursor> mNewsItemGuidsCallbacks;
    // flag to determine if onPagedTo still has to be invoked once the pager's adapter exists
    // required if onPagedTo needs to be invoked prematurely (viz. before onResume)
    private boolean mOnPagedToFlag = false;
    private GoogleApiClient mClient;
    private BaseNewsItemFragment mCurrentFragment;
    // keep a list of positions viewed so far
    private ArrayList<Integer> mViewedPositions;



    /**
     * Turns the target guid into a pager index, but only while the position is still unresolved
     * (-1). For example, a guid that matches the third item gives 2. A guid with no match falls
     * back to 0, so a resolved position always points at a real slot or the first one.
     */
    private void adjustCurrentPosition() {
        if (mCurrentPosition == -1) {
            int position = -1;
            int viewerIndex = 0;
            for (final NewsItem newsItem : mSectionNewsItems) {
                if (newsItem.longGuid == mNewsItemGuid) {
                    position = viewerIndex;
                    break;
                }
                ++viewerIndex;
            }
            if (position == -1) {
                position = 0;
            }
            mCurrentPosition = position;
        }
    }

    /**
     * Reads the items for the given guids from the database, using the current section. It runs on
     * the AsyncTask's background thread.
     */
    private List<NewsItem> getNewsItemsFromGuids(final ArrayList<Long> newsItemGuids) {
        return NewsItemUtil.getNewsItems(newsItemGuids, mSection, new AbcNewsDbHelper(getApplicationContext()));
    }

    /**
     * Lets a video or watch-and-read page leave fullscreen on back instead of closing the
     * activity. Any other page type gets the normal back behaviour.
     */
    private void handleBackpressForLandscapeVideo() {
        int currentPosition = mNewsItemPager.getCurrentItem();
        final Fragment fragment = mAdapter.getFragment( currentPosition );
        if( fragment != null && fragment instanceof VideoStoryFragment )
        {
            ((VideoStoryFragment)fragment).onExitFullscreenRequested();
        }
        else if( fragment != null && fragment instanceof WatchAndReadStoryFragment )
        {
            ((WatchAndReadStoryFragment)fragment).onExitFullscreenRequested();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Builds the adapter for the list already in mSectionNewsItems. It returns early when onCreate
     * never found the pager view. Embedded items are removed before the adapter sees the list, so
     * page indexes match the filtered list.
     */
    private void initViews() {
        if (mNewsItemPager == null) {
            return;
        }
        removeEmbeddedTypes();
        mAdapter =
                new NewsItemAdapter(getSupportFragmentManager(), mSectionNewsItems, mSection);
        mNewsItemPager.setAdapter(mAdapter);
        // The guid defaults to 0 when the extra is absent. If no item matches,
        // adjustCurrentPosition falls back to page 0.
        mNewsItemGuid = getIntent().getLongExtra(EXTRA_NEWS_ITEM_GUID, 0);
        setCurrentItem();

        if (mSection != null) {
            resetArticleTitle();
        } else {
            setArticleTitle("", "");
        }
    }

    /**
     * To be called when the onPagedTo() hook needs to be invoked.
     * The method must be called by the section's news item activity in
     * order to invoke the desired hook in one of its fragments.
     */

    private void invokeFragOnPagedTo()
    {
        // The flag is cleared first so that later callers, such as onLoadFinished or
        // onPostExecute, do not deliver onPagedTo a second time.
        mOnPagedToFlag = false;
        // instantiateItem returns the fragment for mCurrentPosition, so this needs both the
        // adapter and a resolved position.
        Fragment current =  (Fragment)mAdapter.instantiateItem(mNewsItemPager, mCurrentPosition);
        // A page the pager has not laid out yet is only queued by instantiateItem; finishing the
        // update creates it before onPagedTo reaches it.
        mAdapter.finishUpdate(mNewsItemPager);
        if(current instanceof BaseNewsItemFragment )
            mCurrentFragment = (BaseNewsItemFragment)current;
        // Pages that do not implement PagerListener are skipped. false is passed here, while
        // onPageScrollStateChanged passes true after a user swipe settles.
        if (current instanceof PagerListener)
            ((PagerListener) current).onPagedTo(false);

    }

    private void loadNewsItems() {
        new NewsItemsTaskLoader().execute();
    }

    /**
     * Drops items whose type is "embedded" and keeps mCurrentPosition on the same item. For
     * example, a position of 3 with embedded items at 1 and 5 becomes 2, because only removals
     * before the position are counted.
     */
    private void removeEmbeddedTypes() {
        if (mSectionNewsItems == null) {
            return;
        }
        final ArrayList<NewsItem> toRemove = new ArrayList<NewsItem>();
        int index = 0;
        int removedBefore = 0;
        for (final NewsItem newsItem : mSectionNewsItems) {
            if ((newsItem != null) && "embedded".equalsIgnoreCase(newsItem.type)) {
                toRemove.add(newsItem);
                if (index < mCurrentPosition) {
                    removedBefore++;
                }
            }
            index++;
        }
        mSectionNewsItems.removeAll(toRemove);
        mCurrentPosition -= removedBefore;
    }

    /**
     * Places the pager on its starting page and handles page 0, which gets no page selection
     * callback at start.
     */
    private void setCurrentItem() {
        if (mSectionNewsItems == null) {
            return;
        }
        adjustCurrentPosition();

        // Check for saved bundle and set accordingly.
        if (getIntent().getExtras().containsKey(KEY_CURRENT_PAGE_POSITION)) {
            mCurrentPosition = getIntent().getIntExtra(KEY_CURRENT_PAGE_POSITION, 0);
        }
        mNewsItemPager.setCurrentItem(mCurrentPosition);

        // track the page for zero position on load
        NewsItem newsItem = null;
        if (mAdapter != null) {
            newsItem = mAdapter.getNewsItem(mNewsItemPager.getCurrentItem());
        }
        // ViewPager starts at index 0, so setCurrentItem(0) raises no onPageSelected. The tracking
        // and onPagedTo that onPageSelected would do are done here for that case. Nonzero starting
        // pages go through onPageSelected instead.
        if(newsItem != null && mNewsItemPager.getCurrentItem() == 0) {
            // Only record omniture and bluekai events for non-video content
            if (!newsItem.type.equals("video") && !(newsItem instanceof StoryCollection)) {
                OmnitureTracking.trackPageViewJson(newsItem.analytics, false, getBaseContext());
                BlueKaiTracking.parseAndSendBlueKaiAnalytics(newsItem.analytics);
                EventActivityTracker.recordEvent(this, newsItem.analytics);
            }

            // Paging doesn't get invoked on init, call onPagedTo.
            Fragment current =  (Fragment)mAdapter.instantiateItem(mNewsItemPager, 0);
            if (current instanceof PagerListener)
                ((PagerListener) current).onPagedTo(false);
        }
    }

    private void setupNewsItemPager() {
        // Keeps one page on each side of the current page alive. instantiateItem therefore usually
        // returns a fragment that already exists for the neighbouring pages.
        mNewsItemPager.setOffscreenPageLimit(1);
        mNewsItemPager.setOnPageChangeListener(this);
    }

    private void startSectionPagerActivity() {
        final Intent intent = new Intent(getApplicationContext(), SectionsPagerActivity.class);
        startActivity(intent);
    }

    private SaveUnsaveReceiver mReceiver;
    private MenuItem mItemSave;

    /**
     * Refreshes the save icon for the current item when the saved state changes. It does nothing
     * while the position is outside the list.
     */
    private void updateSaveUI() {
        if (AbcNewsUtil.isValidPosition(mSectionNewsItems, mCurrentPosition)) {
            updateSaveButtonImage(mSectionNewsItems.get(mCurrentPosition), mItemSave);

        }
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        // Rebuilds the options menu so its icons follow the new theme.
        this.invalidateOptionsMenu();
    }

    /**
     * Stops swipe paging on the BRDisabableViewPager. enablePaging turns it back on.
     */
    public void disablePaging(){
        (mNewsItemPager).setPagingEnabled(false);
    }

    public void enablePaging(){
        (mNewsItemPager).setPagingEnabled(true);
    }

    @Override
    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /*
    * @param position Page position that the current fragment is on
    * @return true if the current position has been viewed already
    * */
    public boolean hasPositionBeenViewed(int position) {
        return (mViewedPositions != null && mViewedPositions.contains(position) &&  mViewedPositions.size() > 1);
    }

    @Override
    public void invokeAlertCenterIconUpdate()
    {
        super.invokeAlertCenterIconUpdate();
        this.invalidateOptionsMenu();
    }

    /*
    * @param position Page position that the current fragment is on
    * @return true only if the current position is the same as current viewed position.
    *           AlSo add the current position to the ViewedPositions arraylist.
    * */
    public boolean isCurrentPosition(int position) {
        // Each matching call appends the position, so repeated calls leave duplicates in the list.
        // hasPositionBeenViewed relies on this growing count.
        if (position == mCurrentPosition)
            mViewedPositions.add(position);
        return (position == mCurrentPosition);
    }

    @Override
    public void onBackPressed() {
        // The fullscreen handling needs both the adapter and the pager. Without them, back behaves
        // normally.
        if (shouldHandleBackPressForLandscapeVideo() && mAdapter != null && mNewsItemPager != null) {
            handleBackpressForLandscapeVideo();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resetArticleTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAsChromecastActivity();
        setContentView(R.layout.activity_news_pager);
        // At least one of the three input extras must be present, otherwise the activity throws at
        // the end of this method.
        if ((getIntent().getExtras() != null)
                && (getIntent().getExtras().containsKey(EXTRA_NEWS_ITEM_GUID)
                || getIntent().getExtras().containsKey(EXTRA_NEWS_ITEMS)
                || getIntent().getExtras().containsKey(EXTRA_NEWS_ITEM_GUIDS))) {
            mNewsItemPager = (BRDisabableViewPager) findViewById(R.id.section_pager);
            setupNewsItemPager();
            mViewedPositions = new ArrayList<>();
            // The explicit start position is only taken on a fresh start. After recreation it
            // stays -1, and setCurrentItem restores the saved page from the intent instead.
            if (savedInstanceState == null) {
                mCurrentPosition = getIntent().getIntExtra(EXTRA_POSITION, -1);
            }
            if (getIntent().getExtras().containsKey(EXTRA_NEWS_ITEM_GUIDS)) {
                // Get the GUID lists and retrieve from the database
                @SuppressWarnings("unchecked")
                final ArrayList<Long> newsItemGuids =
                        (ArrayList<Long>) getIntent().getExtras().getSerializable(EXTRA_NEWS_ITEM_GUIDS);
                if (newsItemGuids != null) {
                    // In guid mode the target guid is the list entry at EXTRA_POSITION. getInt
                    // returns 0 when that extra is absent.
                    mNewsItemGuid = newsItemGuids.get(getIntent().getExtras().getInt(EXTRA_POSITION));
                }
                // The intent extras become the loader's args, which is where onCreateLoader finds
                // the guid list.
                getSupportLoaderManager().initLoader(LOADER_NEWS_ITEM_GUIDS, getIntent().getExtras(),
                        mNewsItemGuidsCallbacks);

            } else { // If we're using just a news item and section set the title/etc.
                mSection = (Section) getIntent().getSerializableExtra(EXTRA_SECTION);
                // A guid list is read from the database off the main thread. A ready item list is
                // shown at once.
                if (getIntent().hasExtra(EXTRA_GUID_LIST)) {
                    loadNewsItems();
                } else {
                    mSectionNewsItems = (ArrayList<NewsItem>) getIntent().getExtras().get(EXTRA_NEWS_ITEMS);
                    initViews();
                }
            }
            // Refreshes the save icon whenever a save or unsave broadcast arrives. onDestroy
            // unregisters this receiver.
            mReceiver = new SaveUnsaveReceiver() {
                @Override
                protected void onSaveUnsaveUpdate() {
                    NewsItemPagerActivity.this.updateSaveUI();
                }
            };

            NotificationUtils.registerSaveUnsaveReceiver(getApplicationContext(), mReceiver);
            // Built here but only connected in onStart, once the pager has an adapter.
            mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();
        } else {
            throw new RuntimeException("EXTRA_NEWS_ITEMS and EXTRA_NEWS_ITEM_GUID are required.");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Pages shown with BigStoryCollectionFragment get no article menu at all. The follow
        // button is always hidden for the other pages.
        final Fragment current = getCurrentFragment();
        if (!(current instanceof BigStoryCollectionFragment))
        {
            getMenuInflater().inflate(R.menu.menu_article, menu);
            mItemSave = menu.findItem(R.id.menu_save_button);
            MenuItem item_follow = menu.findItem(R.id.menu_follow_button);

            if (item_follow != null)
            {
                item_follow.setVisible(false);
            }
            // Video pages skip the icon refresh, and so does a position that is not yet valid.
            if (!(current instanceof VideoStoryFragment) && AbcNewsUtil.isValidPosition(mSectionNewsItems, mCurrentPosition)) {
                updateSaveButtonImage(mSectionNewsItems.get(mCurrentPosition), mItemSave);
                updateFollowButtonImage(mSectionNewsItems.get(mCurrentPosition), item_follow);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and releases adapter resources. The pager and fragment
        // references are then dropped so later callbacks see null.
        NotificationUtils.unregisterReceiver(getApplicationContext(), mReceiver);
        if(mAdapter != null) {
            mAdapter.clean();
        }
        mNewsItemPager = null;
        mCurrentFragment = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean startSectionsPagerActivity = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes back when this task holds more than one activity. If this activity is
                // the only one in the task, the section list is started and this activity
                // finishes.
                final ActivityManager activityManager =
                        (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                if (activityManager != null) {
                    final List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
                    if ((taskInfo != null) && (taskInfo.size() > 0)
                            && (taskInfo.get(0).numActivities > 1)) {
                        onBackPressed();
                        startSectionsPagerActivity = false;
                    }
                }
                if (startSectionsPagerActivity) {
                    final Intent intent = new Intent(this, SectionsPagerActivity.class);
                    startActivity(intent);
                    finish();
                }
                return true;
            case R.id.menu_share_button:
                final Fragment current = getCurrentFragment();
                // Video pages and an empty list return false, leaving the action unhandled.
                // adjustCurrentPosition resolves a still unset position before the item is looked
                // up.
                if (!(current instanceof VideoStoryFragment) && !mSectionNewsItems.isEmpty()) {
                    adjustCurrentPosition();
                    if (AbcNewsUtil.isValidPosition(mSectionNewsItems, mCurrentPosition)) {
                        onShareClicked(mSectionNewsItems.get(mCurrentPosition));
                    }
                    return true;
                }
                return false;
            case R.id.menu_save_button:
                final Fragment fragment = getCurrentFragment();
                if (!(fragment instanceof VideoStoryFragment) && !mSectionNewsItems.isEmpty()) {
                    adjustCurrentPosition();
                    if (AbcNewsUtil.isValidPosition(mSectionNewsItems, mCurrentPosition)) {
                        onSaveClicked(mSectionNewsItems.get(mCurrentPosition), item);
                    }
                    return true;
                }
                return false;
            case R.id.menu_follow_button:
                final Fragment frag = getCurrentFragment();
                if (!(frag instanceof VideoStoryFragment) && !mSectionNewsItems.isEmpty()) {
                    adjustCurrentPosition();
                    if (AbcNewsUtil.isValidPosition(mSectionNewsItems, mCurrentPosition)) {
                        onFollowClicked(mSectionNewsItems.get(mCurrentPosition), item);
                    }
                    return true;
                }
                return false;
            // Other items are passed to the base class, but this method always reports them as
            // handled.
            default:
                super.onOptionsItemSelected(item);
                return true;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        final int position = mNewsItemPager.getCurrentItem();
        // The fragment is fetched for every state change, but it is only used once scrolling
        // settles.
        Fragment current =  (Fragment)mAdapter.instantiateItem(mNewsItemPager, position);
        switch (state) {
            // When a swipe settles, the settled page becomes current and is told it was paged to
            // by the user (true).
            case ViewPager.SCROLL_STATE_IDLE:
                mCurrentPosition = position;

                //notify to the current page that it has been paged to
                if( current instanceof PagerListener )
                    ((PagerListener) current).onPagedTo(true);

                break;
            default:
                // see also onPageSelected().

                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The cast assumes every page fragment is a BaseNewsItemFragment. The page being left gets
        // onPagedAway before mCurrentFragment moves to the new page.
        Fragment current =  (BaseNewsItemFragment)mAdapter.instantiateItem(mNewsItemPager, position);
        if( mCurrentFragment != null )
            if( mCurrentFragment instanceof PagerListener )
                ((PagerListener)mCurrentFragment).onPagedAway();
        Log.v( TAG, "Paged to " + position );
        mCurrentFragment = (BaseNewsItemFragment)current;
        mCurrentPosition = position;

        final NewsItem newsItem = mAdapter.getNewsItem(position);
        try {

            // A null item throws here and is caught below, which also skips the indexing swap.
            if (!("video").equalsIgnoreCase(newsItem.getType())) {
                // Prevent duplicated page view event tracking if the page being loaded is a Big Story
                if (mCurrentFragment != null && mCurrentFragment instanceof BigStoryCollectionFragment)
                {
                    EventActivityTracker.recordEvent(this, newsItem.analytics);

                }
                else {
                    OmnitureTracking.trackPageViewJson(newsItem.analytics, false, this);
                    BlueKaiTracking.parseAndSendBlueKaiAnalytics(newsItem.analytics);
                    EventActivityTracker.recordEvent(this, newsItem.analytics);
                }
            }

            // Each item in this pager has its own URL so we handle it like
            // this instead of
            // in the activity's onStart/onStop.
            GoogleApiUtil.invokeAppIndexingStop(mClient, this, mCurrentWebUrl);
            mCurrentWebUrl = Uri.parse(newsItem.newsItemLink);
            GoogleApiUtil.invokeAppIndexingStart(mClient, this, newsItem.getTitle(), mCurrentWebUrl);
        } catch (NullPointerException e){
            Log.e(TAG, "Empty NewsItem data");
        }
    }

    /*
    * The following two overrides, onPostCreate() and onSaveInstanceState() are needed
    * so that when the activity instance is destroy and recreated we need to know the current
    * page that it's paging to.
    * */

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // With a direct item list the adapter and position are ready by now. In guid or guid-list
        // mode the data is still loading, so the flag tells onLoadFinished or onPostExecute to
        // deliver onPagedTo later.
        if (mAdapter != null && mCurrentPosition >= 0) {
            invokeFragOnPagedTo();
        } else {  // set the flag to invoke the required event when mAdapter is available
            mOnPagedToFlag = true;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mNewsItemPager != null) {
            // The page is stored in the activity's intent rather than outState, and setCurrentItem
            // reads it from there after recreation.
            getIntent().putExtra(KEY_CURRENT_PAGE_POSITION, mCurrentPosition);
        } else {
            Log.e(TAG, "mNewsItemPager == null");
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Nothing is indexed until the adapter exists. Later, onPageSelected starts indexing for
        // each page the user moves to.
        if ((mNewsItemPager != null) && (mAdapter != null)) {
            mClient.connect();
            final int position = mNewsItemPager.getCurrentItem();
            final NewsItem newsItem = mAdapter.getNewsItem(position);
            if (newsItem != null) {
                final String title = newsItem.getTitle();
                mCurrentWebUrl = Uri.parse(newsItem.newsItemLink);
                GoogleApiUtil.invokeAppIndexingStart(mClient, this, title, mCurrentWebUrl);
            }
        }
    }

    @Override
    public void onStop() {
        // Indexing for the current URL is stopped before the client disconnects. The URL is then
        // cleared so a later onStop does not stop it twice.
        if (mCurrentWebUrl != null) {
            GoogleApiUtil.invokeAppIndexingStop(mClient, this, mCurrentWebUrl);
        }
        mClient.disconnect();
        mCurrentWebUrl = null;

        super.onStop();
    }

    /**
     * Shows the section's title and short title, or empty titles when there is no section.
     */
    protected void resetArticleTitle() {
            if (mSection != null) {
                setArticleTitle(mSection.getTitle(), mSection.getShortTitle());
            } else {
                setArticleTitle("", "");
            }
    }


    //The following is called in the initial load of the pager
    class NewsItemsTaskLoader extends AsyncTask< Void, Void, List<NewsItem> > {

        @Override
        protected List<NewsItem> doInBackground(Void... voids) {
            return getNewsItemsFromGuids((ArrayList<Long>) getIntent().getSerializableExtra(EXTRA_GUID_LIST));
        }

        @Override
        protected void onPostExecute(List<NewsItem> list) {
            // The result is cast to ArrayList, so getNewsItemsFromGuids must return one.
            mSectionNewsItems = (ArrayList<NewsItem>) list;
            initViews();
            // onPostCreate has usually already run by now and set the flag, so this delivers the
            // onPagedTo that was held back.
            if (mOnPagedToFlag && mAdapter != null) {
                invokeFragOnPagedTo();
            }
        }
    }


}
