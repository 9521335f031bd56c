/*
 * Shows a slideshow as a swipeable, zoomable image pager with an HTML caption drawer. onCreate
 * binds the views, then readExtras resolves a Slideshow from the intent: a static holder entry, a
 * Slideshow extra, an async fetch by guid, or a bare feed URL. Each route that finds a source ends
 * in fallback, which builds the adapter and either shows the images at once or asks
 * SectionSlideshowLoader to fetch them. mSlideshowImageItems is the single list the adapter reads,
 * and it is refilled in place. Zoom reports from pages toggle the pager's paging flag, which also
 * decides whether a page change swaps the caption at once or after a fade.
 */
package com.abc.abcnews.ui;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.abc.abcnews.R;
import com.abc.abcnews.adapters.SlideshowViewingAdapter;
import com.abc.abcnews.data.loader.SectionSlideshowLoader;
import com.abc.abcnews.data.loader.SlideshowLoaderData;
import com.abc.abcnews.data.loader.StaticSlideshowHolder;
import com.abc.abcnews.data.network.ReturnNewsItemCallback;
import com.abc.abcnews.data.table.ImageItem;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.loaders.BaseLoader;
import com.abc.abcnews.loaders.LoaderData;
import com.abc.abcnews.tracking.BlueKaiTracking;
import com.abc.abcnews.tracking.EventActivityTracker;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.ui.sections.SlideshowLoaderCallback;
import com.abc.abcnews.ui.views.CaptionDrawer;
import com.abc.abcnews.ui.views.LinkSpan;
import com.abc.abcnews.ui.views.SlideshowContainer;
import com.abc.abcnews.ui.views.UnpageablePager;
import com.abc.abcnews.util.NewsItemUtil;
import com.torlator.tools.Log;
import com.torlator.tools.NetworkTools;

import java.util.ArrayList;
import java.util.List;

public class SlideshowViewingActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<LoaderData>, SlideshowViewingFragment.OnZoomedI, SlideshowLoaderCallback {
    public static final String EXTRA_POSITION = "extraPosition";
    public static final String EXTRA_SLIDESHOW = "extraSlideshow";
    public static final String EXTRA_SLIDESHOW_FEED_URL = "extraSlideshowFeedUrl";
    public static final String EXTRA_SLIDESHOW_GUID = "extraSlideshowGuid";
    public static final String EXTRA_SLIDESHOW_SHARE_URL = "extraSlideshowShareUrl";
    /**
     * Id of the cursor loader over a slideshow's child image rows; onCreateLoader and
     * onLoadFinished act only on this id.
     */
    private static final int LOADER_SLIDESHOW_ITEMS = 0x11d;
    private static final String TAG = SlideshowViewingActivity.class.getSimpleName();
    private SlideshowViewingAdapter mAdapter;
    private CaptionDrawer mCaptionDrawer;
    /**
     * Intent extras, read once in readExtras and kept because fallback reads them again, possibly
     * after an async fetch has finished.
     */
    private Bundle mExtra;
    ProgressBar mProgressBar;
    /**
     * Receives the item fetched by guid. A null result leaves mSlideshow null, so fallback builds
     * a placeholder from the feed URL instead.
     */
    private ReturnNewsItemCallback mReturnNewsCallback = new ReturnNewsItemCallback() {

        @Override
        public void onFetchReturn(NewsItem newsItem) {
            mSlideshow = (Slideshow)newsItem;
            fallback();
        }
    };
    private SlideshowContainer mRoot;
    private Slideshow mSlideshow;
    private ArrayList<ImageItem> mSlideshowImageItems;
    /**
     * Share link of the image to open on; onLoadFinished moves mStartingPosition to the row whose
     * share link matches it, ignoring case.
     */
    private String mSlideshowShareUrl;
    private String mSlideshowUrl;
    /**
     * Page to open on: 0 unless EXTRA_POSITION is given, and overridden by a share-link match in
     * onLoadFinished.
     */
    int mStartingPosition;
    private UnpageablePager mViewPager;
    @SuppressWarnings("deprecation")
    ViewPager.OnPageChangeListener mViewPagerOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int position) {

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Each page change shows the caption container. With paging locked (a zoomed page) the
        // caption is swapped at once; otherwise the old caption fades out first and
        // AnimationSlideshowPositionListener swaps it when the fade ends. Either way paging is
        // unlocked afterwards.
        public void onPageSelected(int position) {
            mCaptionDrawer.setVisibility(View.VISIBLE);
            if (!mViewPager.getCanPage()) {
                setupTitleCaption(position);
                mViewPager.setCanPage(true);
            } else {
                Log.d(TAG, "page " + position + " selected");
                mCaptionDrawer.fadeOutCaption(new AnimationSlideshowPositionListener(position));
            }
            mViewPager.setCanPage(true);
            // Every selection sends a page view carrying the whole slideshow's analytics, not data
            // for the single image.
            OmnitureTracking.trackPageViewJson(mSlideshow.analytics, false, getBaseContext());
            BlueKaiTracking.parseAndSendBlueKaiAnalytics(mSlideshow.analytics);
        }
    };

    /**
     * Runs once a Slideshow, or nothing, has been resolved. The position, feed URL and share URL
     * extras are read here, so they are set before the pager needs them on both the direct and the
     * async route.
     */
    private void fallback() {
        if (mExtra.containsKey(EXTRA_POSITION)) {
            mStartingPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
        }
        if (mExtra.containsKey(EXTRA_SLIDESHOW_FEED_URL)) {
            mSlideshowUrl = (String)mExtra.get(EXTRA_SLIDESHOW_FEED_URL);
        }
        if (mExtra.containsKey(EXTRA_SLIDESHOW_SHARE_URL)) {
            mSlideshowShareUrl = (String)mExtra.get(EXTRA_SLIDESHOW_SHARE_URL);
        }
        // No slideshow was found (no holder entry for the guid, a null fetch result, or a URL-only
        // launch). A placeholder is made whose datalink is the feed URL, with the current time in
        // ms as its longGuid.
        if (mSlideshow == null) {
            mSlideshow = new Slideshow();
            mSlideshow.setDatalink(mSlideshowUrl);
            mSlideshow.longGuid = System.currentTimeMillis();
        }
        initViewPager();

        // Items already present go straight to the pager. Otherwise the slideshow is fetched with
        // this activity passed in, and slideshowsOnLoadFinished later copies its items into the
        // adapter's list.
        if (mSlideshow.hasImageItems()) {
            setupViewPagerAdapter();
        } else {
            List<Slideshow> slideshowList = new ArrayList<Slideshow>();
            slideshowList.add(mSlideshow);
            SectionSlideshowLoader.getSlideshowData(this, slideshowList, this);
        }
    }

    private void initViewPager() {
        // The adapter holds this same list instance, so onLoadFinished clears and refills it in
        // place instead of replacing it. It is a copy: the slideshow's own list fills on a network
        // thread, and is handed over on the UI thread once loaded.
        mSlideshowImageItems = new ArrayList<ImageItem>(mSlideshow.getImageItemList());
        mAdapter = new SlideshowViewingAdapter(getSupportFragmentManager(), mSlideshowImageItems);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mViewPager.setClipChildren(false);
        mViewPager.setCanPage(true);
    }

    /**
     * The drawer, if this layout has one, is locked closed so that a swipe from the edge cannot
     * open it.
     */
    private void initViews() {
        mRoot = (SlideshowContainer)findViewById(R.id.slideshow_root);
        mProgressBar = (ProgressBar)findViewById(R.id.slideshow_progressbar);
        mViewPager = (UnpageablePager)findViewById(R.id.slideshow_pager);
        mCaptionDrawer = (CaptionDrawer)mRoot.findViewById(R.id.slideshow_caption_container);
        DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_container);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Sources are tried in order: guid plus "extra_ref" in StaticSlideshowHolder, then a Slideshow
     * extra, then guid alone, then the feed URL. When the holder has no list for the ref, or only a guid is given,
     * fallback runs later from mReturnNewsCallback. With no extras at all, nothing is set up.
     */
    private void readExtras() {
        mExtra = getIntent().getExtras();
        if (mExtra != null) {
            if ((mExtra.containsKey(EXTRA_SLIDESHOW_GUID)) && (mExtra.containsKey("extra_ref"))){
                Long slideshowGuid = (Long)mExtra.get(EXTRA_SLIDESHOW_GUID);
                LongSparseArray slideshowList = StaticSlideshowHolder.getSlideshows(mExtra.getString("extra_ref"));

                if (slideshowList != null) {
                    // LongSparseArray.get returns null for an unknown guid, and fallback then
                    // treats the launch as URL-only.
                    mSlideshow = (Slideshow)slideshowList.get(slideshowGuid.longValue());
                    fallback();
                } else if (slideshowGuid != null) {
                    // The holder has no list for this ref, so the item is fetched by guid;
                    // mReturnNewsCallback calls fallback when it arrives.
                    NewsItemUtil.getNewsItemAsync(slideshowGuid, mReturnNewsCallback);
                }
            } else if (mExtra.containsKey(EXTRA_SLIDESHOW)) {
                mSlideshow  = (Slideshow)mExtra.get(EXTRA_SLIDESHOW);
                fallback();
            } else if (mExtra.containsKey(EXTRA_SLIDESHOW_GUID)) {
                    NewsItemUtil.getNewsItemAsync(mExtra.getLong(EXTRA_SLIDESHOW_GUID), mReturnNewsCallback);
                } else if (mExtra.containsKey(EXTRA_SLIDESHOW_FEED_URL)) {
                    fallback();
                }
        }
    }

    /**
     * Does nothing until the adapter exists. The text is the image caption with the credit
     * appended after a space: caption "Crowd at dusk" and credit "Staff photo" give "Crowd at dusk
     * Staff photo". A missing item at that position blanks the caption.
     */
    private void setupTitleCaption(final int position) {
        if (mAdapter != null) {
            mProgressBar.setVisibility(View.GONE);
            ImageItem item = mAdapter.getImageItem(position);
            if (item == null) {
                mCaptionDrawer.setCaption("");
            } else {
                String content = item.image.caption;
                if (!TextUtils.isEmpty(item.image.credit)) {
                    content = content + " " + item.image.credit;
                }
                SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(content));
                URLSpan[] spans = builder.getSpans(0, builder.length(), URLSpan.class);

                // Each URLSpan from the parsed HTML is swapped in builder for a LinkSpan over the
                // same start and end.
                for (URLSpan span : spans) {
                    int start = builder.getSpanStart(span);
                    int end = builder.getSpanEnd(span);

                    builder.setSpan(new LinkSpan(getBaseContext(), span), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.removeSpan(span);
                }
                // The drawer renders content, which is the HTML string with the credit appended.
                mCaptionDrawer.setWebView(content, this);
            }
        }
    }

    /**
     * Runs again each time items arrive. setCurrentItem reports no selection when the pager
     * already sits on that page (e.g. position 0 on first fill), so the caption for the starting
     * page is set directly here.
     */
    private void setupViewPagerAdapter() {
        mViewPager.addOnPageChangeListener(mViewPagerOnPageChangeListener);
        mViewPager.setCurrentItem(mStartingPosition);
        setupTitleCaption(mStartingPosition);
        EventActivityTracker.recordEvent(this, mSlideshow.analytics);
    }

    /**
     * Only warns; setup continues whether or not a network is present.
     */
    private void showNetworkErrorIfNeeded() {
        if ((!NetworkTools.isNetworkConnected(this))) {
            Toast.makeText(this, getString(R.string.error_slideshow_toast), Toast.LENGTH_LONG)
                .show();
        }
    }

    /**
     * Sends the first page view only on a fresh launch (no saved state) that opens on page 0 with
     * a slideshow already resolved. Other opening pages are reported by onPageSelected when
     * setCurrentItem moves there. On the async guid route mSlideshow is still null at this point,
     * so nothing is sent.
     */
    private void trackAnalytics(Bundle savedInstanceState) {
        if ((savedInstanceState == null) && (mStartingPosition == 0) && (mSlideshow != null)) {
            OmnitureTracking.trackPageViewJson(mSlideshow.analytics, false, this);
            BlueKaiTracking.parseAndSendBlueKaiAnalytics(mSlideshow.analytics);
        }
    }

    public boolean dispatchTouchEvent(MotionEvent mv) {
        return super.dispatchTouchEvent(mv);
    }

    /**
     * Resets the caption drawer to fully opaque after a configuration change the activity handles
     * itself, since fades may have left it transparent.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mCaptionDrawer.setAlpha(1.0F);
    }

    /**
     * Order matters: views must exist before readExtras can reach fallback, and trackAnalytics
     * reads the mSlideshow and mStartingPosition that readExtras may set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_slideshow);
        initViews();
        readExtras();
        trackAnalytics(savedInstanceState);
        showNetworkErrorIfNeeded();
    }

    public Loader<LoaderData> onCreateLoader(int pLoaderId, Bundle pBundle) {
    	Loader<LoaderData> mLoader = null;
    	switch (pLoaderId) {
    	case LOADER_SLIDESHOW_ITEMS:
    		// Queries NewsItem rows whose parentItemGuid equals the slideshow's longGuid, i.e. the
    		// slideshow's own images. Any other id yields a null loader.
    		mLoader = new BaseLoader(this, new SlideshowLoaderData(this, NewsItem.CONTENT_URI, null, "parentItemGuid = ?", new String[] {String.valueOf(mSlideshow.longGuid)}, null, mSlideshow));
    		break;
    	}
    	return mLoader;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_slideshow, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Rebuilds the adapter's list in place from the cursor rows, keeping cursor order.
     */
    public void onLoadFinished(Loader<LoaderData> loader, LoaderData loaderData) {
        switch (loader.getId()) {
	    	case LOADER_SLIDESHOW_ITEMS:
		        Log.e(TAG, "data success:" + loaderData.isSuccess());
		        if (loaderData.isSuccess()) {
		        	Cursor cursor = loaderData.getResultData(Cursor.class);

	                if (cursor != null) {
	                	// index tracks the position of the current row: it starts at -1 and rises
	                	// once per row.
	                	int index = -1;
	                	mSlideshowImageItems.clear();
	                    mViewPager.addOnPageChangeListener(null);
	                    ArrayList<ImageItem> imageItemList = new ArrayList<>();
	                    cursor.moveToFirst();
	                    while(!cursor.isAfterLast())  {
	                        ImageItem imageItem = ImageItem.readFromCursor(cursor, null);
	                        imageItemList.add(imageItem);
	                        index++;
	            			// With a share URL, the last row whose share link matches it, ignoring
	            			// case, becomes the starting page. For example, a match on the third
	            			// row sets mStartingPosition to 2.
	            			if (!TextUtils.isEmpty(mSlideshowShareUrl)) {
	            				if (imageItem.getShareLink().equalsIgnoreCase(mSlideshowShareUrl)) {
	            					mStartingPosition = index;
	            				}
	            			}
	                        cursor.moveToNext();
	                    }
                        // Items go into the same list instance the adapter holds, and the adapter
                        // is told to refresh before the starting page is selected.
                        mSlideshowImageItems.addAll(imageItemList);
                        mAdapter.notifyDataSetChanged();
                        setupViewPagerAdapter();
	                }

	                try {
			        	// Destroying the loader stops it from delivering the same cursor again. An
			        	// IllegalStateException from a detached state is logged and ignored.
			        	getSupportLoaderManager().destroyLoader(LOADER_SLIDESHOW_ITEMS);
			        } catch (IllegalStateException e){
			        	Log.v(TAG, "Unable to destroy Loader, Fragment may no longer be attached.", e);
			        }
	            } else {
	                Log.e(TAG, "data success:" + loaderData.isSuccess());
	            }
	            break;
        }
    }

    public void onLoaderReset(Loader<LoaderData> loader) {
    }

    /**
     * Always reports the item as handled, even for ids passed on to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        case R.id.menu_share:
            // With no extras, mSlideshow stays null and share does nothing.
            if ((mSlideshow != null)) {
                NewsItemUtil.startShare(mSlideshow, this);
            }
            break;
        default:
            super.onOptionsItemSelected(item);
        }
        return true;
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The pager's paging flag doubles as a not-zoomed flag. The caption fades out only on the
     * switch into zoom and fades back in only on the switch out, so repeated reports of the same
     * value trigger no fade. Paging stays locked while zoomed, so pan gestures do not turn pages.
     */
    public void onZoomed(boolean zoomed) {
        if (zoomed) {
	        if (mViewPager.getCanPage()) {
	            mCaptionDrawer.fadeOut(null);
	        }
        } else if (!mViewPager.getCanPage()) {
            mCaptionDrawer.fadeIn();
        }
        mViewPager.setCanPage(!zoomed);
    }

    /**
     * Defers the caption swap until the old caption's fade-out ends, using the position captured
     * when the page was selected.
     */
    private class AnimationSlideshowPositionListener implements Animation.AnimationListener {
        int mNewPosition;

        private AnimationSlideshowPositionListener(int newPosition) {
            mNewPosition = newPosition;
        }

        public void onAnimationEnd(Animation animation) {
            setupTitleCaption(mNewPosition);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    @SuppressWarnings("deprecation")
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_ALPHA = 0.5f;
        private static final float MIN_SCALE = 0.85f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // For example, position 0.5 on a 1000 x 2000 page gives a scaleFactor of 0.85, a
                // vertMargin of 150 and a horzMargin of 75.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    // Pages left of centre shift right and pages right of centre shift left, by
                    // horzMargin less half of vertMargin. In the example both values are 75, so
                    // the translation is 0.
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                // Alpha maps a scaleFactor of 0.85..1 onto 0.5..1. Position 0.1 gives scale 0.9
                // and alpha 0.5 + 0.05 / 0.15 x 0.5, about 0.67.
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                        (1 - MIN_SCALE) * (1 - MIN_ALPHA));
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

	@Override
	public void slideshowsOnLoadFinished() {
		// Posted to the UI thread because the adapter and view changes are made there. It appends
		// the slideshow's fetched items to the adapter's list and selects the starting page.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
	            mSlideshowImageItems.addAll(mSlideshow.getImageItemList());
	            mAdapter.notifyDataSetChanged();
	            setupViewPagerAdapter();
			}
		});
	}
}
