/*
 * Shows one news item as a full page and routes each way of opening it to the right screen.
 * onCreate reads the intent: a ready item or playlist url is shown at once, while a guid, link url
 * or deep link is resolved first, via the item loader, an async fetch in onStart, or the web
 * config callback followed by handleDeeplink. Each path ends in onLoadingComplete and
 * attachFragment, which picks a fragment by item type or hands off to a video, slideshow, web view
 * or sections activity and finishes. mNewsItem, mNewsItemGuid, mNewsItemUrl and mDeeplinkUrl are
 * the shared state these steps read and overwrite.
 */
package com.abc.abcnews.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ParseException;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.callbacks.LoaderDataErrorCallback;
import com.abc.abcnews.data.loader.NewsItemLoaderData;
import com.abc.abcnews.data.loader.SectionSlideshowLoader;
import com.abc.abcnews.data.network.ReturnNewsItemCallback;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.data.table.Video;
import com.abc.abcnews.handlers.SaveUnsaveReceiver;
import com.abc.abcnews.loaders.BaseLoader;
import com.abc.abcnews.loaders.LoaderData;
import com.abc.abcnews.tracking.BlueKaiTracking;
import com.abc.abcnews.tracking.EventActivityTracker;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.ui.sections.SlideshowLoaderCallback;
import com.abc.abcnews.ui.videoPlaylist.VideoPlaylistActivity;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.Constants;
import com.abc.abcnews.util.GoogleApiUtil;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.torlator.tools.Log;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity displaying a single news item as a full page. The item is given
 * directly, by its guid, by a url or by a deep link.
 *
 */
public class NewsItemActivity extends BaseNewsItemActivity implements
        ShareActionProvider.OnShareTargetSelectedListener, SlideshowLoaderCallback {

    private static final String TAG = NewsItemActivity.class.getCanonicalName();

    /**
     * The constant to use to obtain the content GUID as a long for this
     * activity to display.
     */
    public static final String EXTRA_NEWS_ITEM_GUID = "extraNewsItemGuid";

    /**
     * The constant to use to obtain the NewsItem object for this
     * activity to display.
     */
    public static final String EXTRA_NEWS_ITEM_NEWSITEM = "extraNewsItem";

    /**
     * The constant to use to obtain the parent Section object for this
     * news items
     */

    public static final String EXTRA_SECTION = "extraSection";

    private static final int LOADER_NEWS_ITEM = 1;

    private static final int LOADER_DAILY_REWIND = 333;

    /**
     * Incoming deep link, rewritten to http form in onCreate; a non-null value marks a deep link
     * launch for attachFragment, handleDeeplink and the daily rewind check.
     */
    private String mDeeplinkUrl;

    /**
     * Guid of the item to load; 0 means no guid is known, and the loader then falls back to
     * mNewsItemUrl.
     */
    private long mNewsItemGuid;

    /**
     * Url used to load the item when no guid is known; also used to match daily rewind items and
     * as the slideshow link for image master items.
     */
    private String mNewsItemUrl;

    private ArrayList<NewsItem> mDailyRewindItems;

    private MenuItem mItemSave;

    /**
     * Item currently shown; stays null until onLoadingComplete or the onStart fetch sets it,
     * unless passed directly in the intent.
     */
    private NewsItem mNewsItem;

    private BaseNewsItemFragment mNewsItemFragment;

    public static final String FRAG_NEWS_ITEM = "NewsItemFrag";

    private View mErrorRoot;

    //Flag set by notification's share action being clicked
    private boolean mShareOnStart = false;

    //Appcrawler logging
    private Uri mCurrentWebUrl;
    private GoogleApiClient mClient;

    public static final String EXTRA_SECTION_TITLE = "extraSectionTitle";

    // to show a web view instead of the news ietm....
    public static final String URL_FROM_LINK = "UrlFromLinkClick";

    // to show a playlist video instead of the news item...
    public static final String URL_FROM_PLAYLIST = "UrlFromPlaylist";

    /**
     * When set, attachFragment shows a playlist video fragment and needs no news item.
     */
    private String mPlaylistUrl;

    public static final String EXTRA_AD_CSID = "extraAdCsid";

    private Section mSection;

    private SaveUnsaveReceiver mReceiver;

    /**
     * True when the intent asked for the web view in its special mode; it also stops onCreate from
     * finishing with the invalid-id toast.
     */
    private boolean mIsOutbrainWebView;

    public static final String EXTRA_BIG_STORY_TYPE = "bigStoryType";

    /**
     * When true, onLoadingComplete forces the loaded item's type to collection so it is shown as a
     * big story collection.
     */
    private boolean mBigStoryType;

    /**
     * The intent carries only data and no extras, so onCreate treats the policy url as a deep link
     * and sends it through handleDeeplink.
     */
    public static void showOutbrainPrivacyPolicy(Context context) {
        Intent intent = new Intent(context, NewsItemActivity.class);
        intent.setData(Uri.parse(WebConfigurationManager.getOutbrainPrivacyLink()));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAsChromecastActivity();

        setContentView(R.layout.activity_news_item);

        mNewsItem = null;
        mErrorRoot = findViewById(R.id.error_layout_root);
        mErrorRoot.setVisibility(View.GONE);

        // The extras are tested in a fixed order, so an intent carrying several keys is handled by
        // the first match: a full item, then a playlist url, then a guid, the web view flag, a
        // link url, and finally the data uri.
        Intent intent = getIntent();
        mSection = (Section) intent.getSerializableExtra(EXTRA_SECTION);
        if (mSection != null) {
            mSection.showStoryTitle = false;

            setArticleTitle(mSection.getTitle(), mSection.getShortTitle());
        }

        // This runs after the section title was set, so an explicit title extra replaces it.
        if ((intent.getExtras() != null) && intent.getExtras().containsKey(EXTRA_SECTION_TITLE)) {
            setArticleTitle(intent.getExtras().getString(EXTRA_SECTION_TITLE), intent
                    .getExtras().getString(EXTRA_SECTION_TITLE));
        }

        if ((intent.getExtras() != null) && intent.getExtras().containsKey(EXTRA_BIG_STORY_TYPE)) {
            mBigStoryType = intent.getExtras().getBoolean(EXTRA_BIG_STORY_TYPE);
        }


        // A complete item needs no loading and is attached at once.
        if ((intent.getExtras() != null) && intent.getExtras().containsKey
                (EXTRA_NEWS_ITEM_NEWSITEM)) {
            mNewsItem = (NewsItem) intent.getExtras().getSerializable(EXTRA_NEWS_ITEM_NEWSITEM);
            attachFragment();
        } else if ((intent.getExtras() != null) && intent.getExtras().containsKey
                (URL_FROM_PLAYLIST)) {
            mPlaylistUrl = intent.getExtras().getString(URL_FROM_PLAYLIST);
            attachFragment();
        } else {
            if ((intent.getExtras() != null) && intent.getExtras().containsKey
                    (EXTRA_NEWS_ITEM_GUID)) {
                mNewsItemGuid = intent.getLongExtra(EXTRA_NEWS_ITEM_GUID, 0);
            } else if ((intent.getExtras() != null) && intent.getExtras().containsKey("IsOutbrainWebView")
                    && (intent.getDataString() != null && !intent.getDataString().isEmpty())) {
                // launchUrlInWebView finishes this activity, so nothing is loaded for this case.
                mIsOutbrainWebView = intent.getExtras().getBoolean("IsOutbrainWebView");
                launchUrlInWebView(intent.getDataString(), intent.getExtras().getBoolean("IsOutbrainWebView"));
            } else if ((intent.getExtras() != null) && intent.getExtras().containsKey(URL_FROM_LINK)) {
                mNewsItemUrl = intent.getExtras().getString(URL_FROM_LINK);
            } else if (intent.getDataString() != null && !intent.getDataString().isEmpty()) {
                // The app-wide deep link flag changes how displayError behaves on failure.
                AbcNewsApplication.setIsDeepLinkLaunched(true);

                AbcNewsUtil.clearSectionCache(this, "topStories");

                mDeeplinkUrl = intent.getDataString();

                // app indexing links are turned into plain http links
                if (mDeeplinkUrl.startsWith("android-app://com.abc.abcnews/abcnews")) {
                    mDeeplinkUrl = mDeeplinkUrl.replaceFirst("android-app://com.abc.abcnews/abcnews",
                            "http:/");
                }

                // the app's own scheme is turned into http
                if (mDeeplinkUrl.startsWith("abcnews")) {
                    mDeeplinkUrl = mDeeplinkUrl.replaceFirst("abcnews", "http");
                }

                mNewsItemUrl = mDeeplinkUrl;

                // The tracking parameters are removed before the id lookup so they do not take
                // part in matching the url; mDeeplinkUrl keeps them for notifyGoogleAnalytics.
                mNewsItemUrl = stripUrlQueryParam(mDeeplinkUrl, "deeplink");
                mNewsItemUrl = stripUrlQueryParam(mNewsItemUrl, "target_url");

                if (!TextUtils.isEmpty(mNewsItemUrl)) {
                    // A lookup result that is not positive is stored as 0, meaning no guid, so
                    // loading falls back to the url.
                    mNewsItemGuid = (NewsItemUtil.getIdFromUrl(getApplicationContext(), mNewsItemUrl)
                            > 0) ? NewsItemUtil.getIdFromUrl(getApplicationContext(), mNewsItemUrl) : 0;

                    // start fetching the news item for the id found in the url
                    NewsItemUtil.getNewsItemAsync(mNewsItemGuid, null);
                }

                // Deep link routing needs the main config; without it the config is fetched and
                // onWebConfigCallResult later starts the loader and calls handleDeeplink.
                if (WebConfigurationManager.getInstance().getMainConfig() == null) {
                    WebConfigurationManager.getInstance().fetchMainConfig(this, this);
                } else {
                    handleDeeplink();
                }
            }

            // This check runs only on the paths that had to resolve an item; with no guid, no url
            // and no web view flag there is nothing to load, so the activity closes.
            if ((mNewsItemGuid == 0) && (mNewsItemUrl == null) && !mIsOutbrainWebView) {
                Toast.makeText(this, "Invalid News ID", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        // The receiver refreshes the save icon when the saved state changes; it is unregistered in
        // onDestroy.
        mReceiver = new SaveUnsaveReceiver() {

            @Override
            protected void onSaveUnsaveUpdate() {
                updateSaveUI();
            }

        };
        NotificationUtils.registerSaveUnsaveReceiver(getApplicationContext(), mReceiver);

        // The client is built once here, then connected in onStart and disconnected in onStop.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();
    }

    protected void displayError() {
        // Without a deep link, or for a radio deep link, the error layout fades in after 300 ms;
        // any other failed deep link is opened in the web view instead.
        if (!AbcNewsApplication.isDeepLinkLaunched() || isRadioDeepLink(mDeeplinkUrl)) {
            if (mErrorRoot != null) {
                mErrorRoot.setVisibility(View.VISIBLE);
                mErrorRoot.setAlpha(0f);
                mErrorRoot.animate().alpha(1f).setStartDelay(300l);
            }
        } else {
            launchUrlInWebView(mDeeplinkUrl);
        }
    }

    protected void handleDeeplink() {

        // Tracking must run before the deeplink parameter is stripped, because
        // notifyGoogleAnalytics reads that parameter from mDeeplinkUrl.
        notifyGoogleAnalytics();

        mDeeplinkUrl = stripUrlQueryParam(mDeeplinkUrl, "deeplink");

        // Both forms of the home page url, with and without a trailing slash, open the sections
        // screen.
        if (mDeeplinkUrl.equals("http://news.example") || mDeeplinkUrl
                .equals("http://news.example/")) {
            // the home page opens the sections
            Intent newIntent = new Intent(this, SectionsPagerActivity.class);
            finish();
            startActivity(newIntent);

        } else {
            // A url containing any of the configured web link patterns is opened in the web view
            // rather than as an article.
            for (int i = 0; i < Constants.WEB_LINK_PATTERN_STRINGS.length; i++) {
                if (mDeeplinkUrl.contains(Constants.WEB_LINK_PATTERN_STRINGS[i])) {
                    // opens in webview activity
                    launchUrlInWebView(mDeeplinkUrl);
                    return;
                }
            }

            // With the home prefix and a "blogs/" part removed, "politics/" becomes "politics",
            // which has no slash and so opens in the web view, while "US/some-story" keeps its
            // slash and is left for the item loader.
            String remaining = mDeeplinkUrl.replace("http://news.example/", "");
            remaining = remaining.replace("blogs/", "");

            // remove trailing slash
            if (remaining.indexOf("/") == remaining.length() - 1) {
                remaining = remaining.substring(0, remaining.length() - 1);
            }

            if (!remaining.contains("/")) {
                // opens in webview activity
                launchUrlInWebView(mDeeplinkUrl);
                return;
            }

            if (StringUtils.isNonEmpty(mDeeplinkUrl) && !mDeeplinkUrl.contains("http://news.example")) {
                // links to other sites open in the webview activity
                launchUrlInWebView(mDeeplinkUrl);
                return;
            }

        }

    }

    protected void launchUrlInWebView(String url) {
        launchUrlInWebView(url, false);
    }

    /**
     * The web view activity replaces this one: finish comes before the start, so back does not
     * return to an empty article page.
     */
    private void launchUrlInWebView(String url, boolean isOutbrain) {
        Intent newIntent = new Intent(this, WebViewActivity.class);
        newIntent.putExtra(URL_FROM_LINK, url);
        newIntent.putExtra("IsOutbrainWebView", isOutbrain);
        finish();
        startActivity(newIntent);
    }

    private void notifyGoogleAnalytics() {

        // The referrer is read through the getReferrer override, which also covers platform
        // versions without the built-in call.
        Uri intentUri = getReferrer();

        if (intentUri != null && intentUri.getScheme().equals("android-app")) {

            String app = intentUri.getHost();

            // A search app referrer is a Google Now launch when any path segment is "cards" (case
            // ignored), and an app index launch otherwise.
            if ("com.google.android.googlequicksearchbox".equals(app)) {

                //launch came from google now or app index
                List<String> segments = intentUri.getPathSegments();

                for (String segment : segments) {

                    if (segment.equalsIgnoreCase("cards")) {
                        //GoogleNow
                        OmnitureTracking.fireGoogleNowDeepLink();
                        return;
                    }
                }

                OmnitureTracking.fireGoogleAppIndexDeepLink();
                return;

            } else if ("com.google.appcrawler".equals(app)) {
                // app crawler launches are not tracked
                return;
            }
        }

        //check to see if it's google now coming through different intent
        if (mDeeplinkUrl != null) {

            Uri deepLinkUri = Uri.parse(mDeeplinkUrl);
            // Some Google Now launches arrive without a referrer and carry deeplink=googleNow in
            // the url instead.
            String deeplinkString = deepLinkUri.getQueryParameter("deeplink");

            if (deeplinkString != null && deeplinkString.equals("googleNow")) {
                OmnitureTracking.fireGoogleNowDeepLink();
                return;
            }
        }

        //Log as general deeplink referral
        if (intentUri != null) {
            OmnitureTracking.fireDeepLinkReferrer(intentUri.toString());
        }

    }

    /**
     * For "p?a=1&deeplink=x&b=2" and "deeplink" the pairs are split on "&", the one whose decoded
     * key matches is dropped and the query becomes "a=1&b=2"; a url without the parameter is
     * returned unchanged. Kept pairs stay in encoded form.
     */
    private String stripUrlQueryParam(String url, String queryParam) {
        //get query parameter value if it exists, and strip it from the url
        Uri uri = Uri.parse(url);
        String param = uri.getQueryParameter(queryParam);

        if (param != null) {

            String[] vars = uri.getEncodedQuery().split("&");

            Builder builder = Uri.parse(url).buildUpon();
            StringBuilder query = new StringBuilder();

            for (String var : vars) {

                if (var.isEmpty()) {
                    continue;
                }

                // The limit of 2 keeps a value containing "=" from being split further; only the
                // key is compared.
                if (!Uri.decode(var.split("=", 2)[0]).equals(queryParam)) {
                    if (query.length() > 0) {
                        query.append('&');
                    }
                    query.append(var);
                }
            }

            builder.encodedQuery(query.toString());
            url = builder.toString();
        }

        return url;
    }

    /**
     * Radio links are checked by the path left after the home prefix and "blogs/" are removed, the
     * same trimming handleDeeplink uses.
     */
    private boolean isRadioDeepLink(String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String remaining = url.replace("http://news.example/", "");
        remaining = remaining.replace("blogs/", "");

        return remaining.startsWith("radio");

    }

    @Override
    public void onBackPressed() {
        if (shouldHandleBackPressForLandscapeVideo()) {
            handleBackpressForLandscapeVideo();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A missing guid reads as -1, so an intent without one starts a fresh activity unless the
        // current guid is also -1.
        long newsItemGuid = intent.getLongExtra(EXTRA_NEWS_ITEM_GUID, -1);

        if (mNewsItemGuid != newsItemGuid) {
            //Start a new intent rather than relaunch the same activity
            Intent newIntent = new Intent(this, NewsItemActivity.class);
            newIntent.putExtras(intent);
            startActivity(newIntent);
        } else {
            // The same item is reloaded with the new intent, but only once the main config exists,
            // since the loader needs it.
            setIntent(intent);
            if (WebConfigurationManager.getInstance().getMainConfig() != null) {
                getSupportLoaderManager().restartLoader(LOADER_NEWS_ITEM, null, mLoaderCallbacks);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Collection pages get no article menu; elsewhere the follow button is always hidden and
        // the save icon reflects mNewsItem, which may still be null.
        if (!(mNewsItemFragment instanceof BigStoryCollectionFragment)) {
            getMenuInflater().inflate(R.menu.menu_article, menu);
            mItemSave = menu.findItem(R.id.menu_save_button);
            MenuItem followMenuItem = menu.findItem(R.id.menu_follow_button);
            if (followMenuItem != null) {
                followMenuItem.setVisible(false);
            }
            updateSaveButtonImage(mNewsItem, mItemSave);
            updateFollowButtonImage(mNewsItem, followMenuItem);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationUtils.unregisterReceiver(getApplicationContext(), mReceiver);
    }

    /**
     * Handle callback from loader on successful fetch of data.
     *
     * This is essentially a callback from onLoadFinished but if the passed NewsItem is a Slideshow and
     * that Slideshow has a related item it must be called as a result of it's completion and thus can't be
     * called directly from onLoadFinished.
     *
     * @param newsItem the loaded news item
     */
    protected void onLoadingComplete(final NewsItem newsItem) {
        // A loader result can arrive after finish was called by a redirect, so it is ignored then.
        if (!isFinishing()) {
            this.mNewsItem = newsItem;

            // The pending share from a notification is done once, as soon as an item is available.
            if (mNewsItem != null && mShareOnStart) {
                NewsItemUtil.startShare(mNewsItem, this);
                mShareOnStart = false;
            }

            if (mBigStoryType && mNewsItem != null){
                mNewsItem.type = "collection";
            }

            if (mNewsItem != null) {
                // Video and live video items are shown by the playlist activity, which downloads
                // the item again by its guid.
                if (mNewsItem instanceof Video || mNewsItem.isLiveVideo()) {
                    // send it over to the video playlist activity...
                    startActivity(VideoPlaylistActivity.getStartIntentToDownloadNewsItem(this,
                            mNewsItem.longGuid));
                    finish();
                    return;
                }

                // The previous page's indexing session is stopped before a new one starts, so a
                // reload does not leave two open.
                if (mCurrentWebUrl != null) {
                    GoogleApiUtil.invokeAppIndexingStop(mClient, this, mCurrentWebUrl);
                }

                String title = mNewsItem.getTitle();

                if (mNewsItem.newsItemLink != null) {
                    mCurrentWebUrl = Uri.parse(mNewsItem.newsItemLink);
                    GoogleApiUtil.invokeAppIndexingStart(mClient, this, title, mCurrentWebUrl);
                }

                EventActivityTracker.recordEvent(this, mNewsItem.analytics);
            }

            attachFragment();

        }
    }

    /**
     * Loads the news item by guid or url, and the daily rewind items.
     */
    private LoaderManager.LoaderCallbacks<LoaderData> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderData>() {
        @Override
        public Loader<LoaderData> onCreateLoader(int id, Bundle args) {
            BaseLoader baseLoader = null;
            LoaderData data = null;

            switch (id) {
            case LOADER_NEWS_ITEM:

                // A guid is preferred over the url when both are set.
                if (mNewsItemGuid != 0) {
                    data = new NewsItemLoaderData(NewsItemActivity.this, NewsItem.CONTENT_URI, mNewsItemGuid,
                                                  new LoaderDataErrorCallback() {
                                                      @Override
                                                      public void onLoaderDataError() {
                                                          displayError();
                                                      }
                                                  });
                } else if (!TextUtils.isEmpty(mNewsItemUrl)) {

                    //strip off "/image-" of the remote url
                    int index = mNewsItemUrl.indexOf("/image-");
                    if (index != -1) {
                        mNewsItemUrl = mNewsItemUrl.substring(0, index);
                    }

                    data = new NewsItemLoaderData(NewsItemActivity.this, NewsItem.CONTENT_URI, mNewsItemUrl,
                                                  new LoaderDataErrorCallback() {
                                                      @Override
                                                      public void onLoaderDataError() {
                                                          displayError();
                                                      }
                                                  });
                }

                // Only LOADER_NEWS_ITEM is built here; any other id returns null.
                baseLoader = new BaseLoader(NewsItemActivity.this, data);
                break;
            default:
            }

            return baseLoader;
        }

        @Override
        public void onLoadFinished(Loader<LoaderData> loader, LoaderData data) {
            Log.v(TAG, "NewsItemActivity - onLoadFinished: " + data.toString());

            switch (loader.getId()) {
            case LOADER_NEWS_ITEM:
                if (data.isSuccess()) {
                    Cursor cursor = data.getResultData(Cursor.class);

                    // Only the first row is read; an empty or closed cursor is treated as an
                    // error.
                    if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {

                        final NewsItem newsItem = NewsItem.readFromCursor(cursor, null);

                        // onLoadingComplete commits fragment transactions and may start
                        // activities, which fragment transactions do not allow inside
                        // onLoadFinished, so it is posted to run after the callback returns.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onLoadingComplete(newsItem);
                            }
                        });
                    } else {
                        displayError();
                    }
                } else {
                    displayError();
                }
                break;
            case LOADER_DAILY_REWIND:
                if (data.isSuccess()) {
                    Cursor cursor = data.getResultData(Cursor.class);

                    mDailyRewindItems.clear();

                    if ((cursor != null) && !cursor.isClosed() && (cursor.getCount() > 0)) {
                        cursor.moveToFirst();

                        while (!cursor.isAfterLast()) {
                            NewsItem item = NewsItem.readFromCursor(cursor, null);

                            // Rows are kept only if their channel title is not empty and an equal
                            // item is not already in the list.
                            if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(
                                    "channel_title"))) &&
                                    !mDailyRewindItems.contains(item)) {
                                // only items with a channel title are kept
                                mDailyRewindItems.add(item);
                            }

                            cursor.moveToNext();
                        }
                    }

                    handleDailyRewindLoadComplete(mDailyRewindItems);

                }
                break;
            default:
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderData> loader) {
        }
    };

    /**
     * Launches the daily rewind for the deep linked item if it is among the
     * loaded items, otherwise loads the news item itself.
     */
    private void handleDailyRewindLoadComplete(final ArrayList<NewsItem> dailyRewindItems) {
        // Only deep link launches are matched; the first item whose link equals the url, ignoring
        // case, opens the daily rewind instead of the article.
        if ((mDeeplinkUrl != null) && (mNewsItemUrl != null)) {
            for (NewsItem item : dailyRewindItems) {
                if (mNewsItemUrl.equalsIgnoreCase(item.newsItemLink)) {
                    launchDailyRewind(mNewsItemUrl, ((Video) item).longGuid);
                    return;
                }
            }

            // Because && binds tighter than ||, a known guid is enough, while a url also needs the
            // main config.
            if ((mNewsItem == null) && (mNewsItemGuid != 0 || mNewsItemUrl != null
                    && WebConfigurationManager.getInstance().getMainConfig() != null)) {
                getSupportLoaderManager().initLoader(LOADER_NEWS_ITEM, null, mLoaderCallbacks);
            }
        }
    }


    private void attachFragment() {
        if (mNewsItem != null || mPlaylistUrl != null) {
            mNewsItemFragment = null;

            boolean shownStory = false;
            // A story fragment already in main_root, as after the activity is recreated, is
            // reused, and no second fragment is added for story types.
            BaseNewsItemFragment storyFragment = (BaseNewsItemFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.main_root);
            if (storyFragment != null && storyFragment instanceof BaseStoryFragment) {
                shownStory = true;
            }

            // The playlist case is checked first because mNewsItem may be null when only a
            // playlist url was given.
            if (mPlaylistUrl != null) {
                //if adCsid was passed in, pass it on
                String adCsid = getIntent().getStringExtra(EXTRA_AD_CSID);
                mNewsItemFragment = WeekendPlaylistVideoFragment.newInstance(null, 0, mPlaylistUrl, adCsid);
            } else if ("video".equalsIgnoreCase(mNewsItem.getType())) {
                mNewsItemFragment = VideoStoryFragment.newInstance(mNewsItem, 0, null);
            } else if ("slideshow".equalsIgnoreCase(mNewsItem.getType())) {
                // A deep linked slideshow goes to the separate slideshow activity with the deep
                // link as its share url; otherwise the landing fragment is used.
                if (mDeeplinkUrl != null) {
                    //Launch the old SlideshowViewingActivity to display the slideshow
                    Intent slideshowIntent = new Intent(this, SlideshowViewingActivity.class);
                    slideshowIntent.putExtra("extraSlideshow", mNewsItem);
                    slideshowIntent.putExtra("extraSlideshowShareUrl", mDeeplinkUrl);
                    startActivity(slideshowIntent);
                    finish();
                    return;
                } else {
                    mNewsItemFragment = SlideshowLandingFragment.newInstance(mNewsItem, null, null);
                }
            } else if ("collection".equalsIgnoreCase(mNewsItem.getType())) {
                BigStoryCollectionFragment collectionFragment = BigStoryCollectionFragment
                        .newInstance(mNewsItem, 0);
                // A fresh bundle copies the fragment's own arguments and adds the collection
                // items, so nothing newInstance set is lost.
                Bundle arguments = new Bundle();
                arguments.putAll(collectionFragment.getArguments());
                arguments.putSerializable("StoryCollectionItems", mNewsItem.storyCollectionItems);
                collectionFragment.setArguments(arguments);
                mNewsItemFragment = collectionFragment;

            } else if (mNewsItem.type.equals("embedded") && !TextUtils.isEmpty(mNewsItem.newsItemLink)) {
                Intent webViewIntent = new Intent(this, WebViewActivity.class);
                webViewIntent.putExtra(URL_FROM_LINK, mNewsItem.newsItemLink);
                startActivity(webViewIntent);
                finish();
                return;
            } else if ("imagemaster".equalsIgnoreCase(mNewsItem.getType())) {

                // The url that opened the page takes priority over the item's own link for the
                // slideshow lookup.
                String slideshowLink = mNewsItemUrl != null ? mNewsItemUrl : mNewsItem.newsItemLink;
                if (slideshowLink != null) {
                    //Launch the old SlideshowViewingActivity to display the slideshow
                    Intent slideshowIntent = new Intent(this, SlideshowViewingActivity.class);

                    String lookupUrl = NewsItemLoaderData.getInlineLinkLookupPathUrl(slideshowLink);
                    slideshowIntent.putExtra("extraSlideshowFeedUrl", lookupUrl);
                    slideshowIntent.putExtra("extraSlideshowShareUrl", mDeeplinkUrl);

                    startActivity(slideshowIntent);
                    finish();
                    return;
                } else if (!shownStory) {
                    mNewsItemFragment = WatchAndReadStoryFragment.newInstance(mNewsItem, 0, null, null);
                }

            } else {
                if (!shownStory) {
                    mNewsItemFragment = WatchAndReadStoryFragment.newInstance(mNewsItem, 0, null, null);
                }
            }

            // The commit allows state loss because this can run from a posted runnable after the
            // activity state may already be saved.
            if (!shownStory) {
                getSupportFragmentManager().beginTransaction().add(R.id.main_root, mNewsItemFragment, FRAG_NEWS_ITEM)
                        .commitAllowingStateLoss();
            }

            // Page views are tracked only for a loaded item; collection pages and playlist-only
            // pages are not tracked here.
            if (mNewsItem != null && !(mNewsItemFragment instanceof BigStoryCollectionFragment)) {
                OmnitureTracking.trackPageViewJson(mNewsItem.analytics, false, this);
                BlueKaiTracking.parseAndSendBlueKaiAnalytics(mNewsItem.analytics);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.menu_share_button:
            // Video fragments handle share, save and follow themselves; returning false lets the
            // menu event continue to the fragments.
            if (!(mNewsItemFragment instanceof VideoStoryFragment) && !(mNewsItemFragment instanceof WeekendPlaylistVideoFragment)) {
                onShareClicked(mNewsItem);
                return true;
            }
            return false;
        case R.id.menu_save_button:
            if (!(mNewsItemFragment instanceof VideoStoryFragment) && !(mNewsItemFragment instanceof WeekendPlaylistVideoFragment)) {
                onSaveClicked(mNewsItem, item);
                return true;
            }
            return false;
        case R.id.menu_follow_button:
            if (!(mNewsItemFragment instanceof VideoStoryFragment) && !(mNewsItemFragment instanceof WeekendPlaylistVideoFragment)) {
                onFollowClicked(mNewsItem, item);
                return true;
            }
            return false;
        default:
            // Other items go to the base class, but true is returned whatever it reports.
            super.onOptionsItemSelected(item);
            return true;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // A new resume hides any earlier error; a new failure makes displayError show it again.
        if (mErrorRoot != null) {
            mErrorRoot.setVisibility(View.GONE);
        }

        Intent intent = getIntent();

        // Each notification extra is removed once handled so a later resume with the same intent
        // does not repeat the action.
        if ((intent.getExtras() != null) && (intent.getExtras()
                .containsKey("notificationsExtraFollow"))) {
            NotificationUtils.subscribeToAppboyCustomAttribute(this,
                    intent.getExtras().getString("notificationsExtraFollow"));
            intent.removeExtra("notificationsExtraFollow");
        }

        if ((intent.getExtras() != null) && (intent.getExtras()
                .containsKey("notificationsExtraShare"))) {
            mShareOnStart = true;
            intent.removeExtra("notificationsExtraShare");
        }

        if ((intent.getExtras() != null) && (intent.getExtras()
                .containsKey("notificationsExtraUnfollow"))) {
            NotificationUtils.unsubscribeToAppboyCustomAttribute(this,
                    intent.getExtras().getString("notificationsExtraUnfollow"));
            intent.removeExtra("notificationsExtraUnfollow");
            android.util.Log.d(TAG, "Successfully unfollowed tag");
        }

        if (BlueKaiTracking.getBlueKaiInstance() != null) {
            BlueKaiTracking.resumeBlueKai();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();


        // Both section caches are cleared whenever the article is left, so those lists are rebuilt
        // on return.
        AbcNewsUtil.clearSectionCache(this, "topStories");
        AbcNewsUtil.clearSectionCache(this, "bestReads");
    }

    /**
     * Some {@link MenuItem}'s on the {@link ActionBar} may have changes to their state for example if
     * the {@link NewsItem} is saved and unsaved.
     */
    public void updateMenuBar() {
        invalidateOptionsMenu();
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
        // Only the chosen package is logged; the event is tracked and the share intent is started
        // here, and true tells the provider it was handled.
        if (intent.getComponent() != null) {
            String name = intent.getComponent().getPackageName();
            Log.d(TAG, "User chose to share with: " + name);
        }
        OmnitureTracking.fireSharingInitiated();
        startActivity(intent);

        return true;
    }

    private void updateSaveUI() {
        updateSaveButtonImage(mNewsItem, mItemSave);
    }

    private void handleBackpressForLandscapeVideo() {
        // In video fragments back leaves fullscreen; with any other fragment it acts as a normal
        // back press.
        if (mNewsItemFragment != null && mNewsItemFragment instanceof VideoStoryFragment) {
            ((VideoStoryFragment) mNewsItemFragment).onExitFullscreenRequested();
        } else if (mNewsItemFragment != null && mNewsItemFragment instanceof WatchAndReadStoryFragment) {
            ((WatchAndReadStoryFragment) mNewsItemFragment).onExitFullscreenRequested();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Launches the {@link SectionsPagerActivity} with {@link android.content.Intent#FLAG_ACTIVITY_CLEAR_TOP}
     * and a daily rewind uri for the given item.
     */
    @Deprecated
    private void launchDailyRewind(String remoteUrl, long guid) {
        // The url is cleared so nothing else still treats this launch as an article url.
        mNewsItemUrl = null;

        Intent dailyRewindIntent = new Intent(NewsItemActivity.this, SectionsPagerActivity.class);
        dailyRewindIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Builder uriBuilder = Uri.parse(remoteUrl).buildUpon();
        uriBuilder.scheme("abcnewsdailyrewind");
        uriBuilder.appendQueryParameter("guid", String.valueOf(guid));

        dailyRewindIntent.setData(uriBuilder.build());

        finish();
        startActivity(dailyRewindIntent);
    }
    
    @Override
    public void onStart() {
        super.onStart();

        //Fetch the news item if only its guid is known
        if (mNewsItem == null && mNewsItemGuid != 0
                && WebConfigurationManager.getInstance().getMainConfig(this) != null) {
            NewsItemUtil.getNewsItemAsync(mNewsItemGuid, new ReturnNewsItemCallback() {
                @Override
                public void onFetchReturn(NewsItem newsItem) {
                    mNewsItem = newsItem;

                    // A slideshow first loads its slide data; slideshowsOnLoadFinished then
                    // completes with mNewsItem, skipping the loader.
                    if (mNewsItem instanceof Slideshow) {
                        List<Slideshow> slideshowList = new ArrayList<>();
                        slideshowList.add((Slideshow)mNewsItem);
                        SectionSlideshowLoader.getSlideshowData(NewsItemActivity.this, slideshowList, NewsItemActivity.this);
                    } else {
                        getSupportLoaderManager().initLoader(LOADER_NEWS_ITEM, null, mLoaderCallbacks);
                    }

                }
            });
        }

        //Fire appcrawler logging
        mClient.connect();
    }

    @Override
    public void onStop() {
        //Fire appcrawler logging
        if (mCurrentWebUrl != null) {
            GoogleApiUtil.invokeAppIndexingStop(mClient, this, mCurrentWebUrl);
        }
        mClient.disconnect();
        mCurrentWebUrl = null;

        super.onStop();
    }

    @Override
    public void onWebConfigCallResult(boolean newConfigSet) {
        // Only a newly set config starts sync setup, migration, the item loader and deep link
        // routing; a callback arriving after finish is ignored.
        if (!isFinishing()) {
            Log.d(TAG, "new web config");
            if (newConfigSet) {
                AbcNewsUtil.setupSyncAccount(this);
                AbcNewsUtil.attemptLegacyMigration(this);
                getSupportLoaderManager().initLoader(LOADER_NEWS_ITEM, null, mLoaderCallbacks);

                if (mDeeplinkUrl != null) {
                    handleDeeplink();
                }
            }
        }
    }

    /*
     * SlideshowLoaderCallback methods
     */

    @Override
    public void slideshowsOnLoadFinished() {
        // Completes with the slideshow stored by the onStart fetch.
        onLoadingComplete(mNewsItem);
    }

    @Override
    public android.net.Uri getReferrer() {
        // if we are in API level 22 or newer then try to get the referrer this way
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return super.getReferrer();
        }
        // otherwise we have to do it the old way (deprecated now)
        else {
            Intent intent = getIntent();

            Uri referrer = intent.getParcelableExtra("android.intent.extra.REFERRER");
            if (referrer != null) {
                return referrer;
            }

            // Support passing the referrer as a string
            String referrerName = intent.getStringExtra("android.intent.extra.REFERRER_NAME");
            if (referrerName != null) {
                try {
                    return Uri.parse(referrerName);
                } catch (ParseException e) {
                    // fall through
                }
            }

            return null;
        }
    }

}
