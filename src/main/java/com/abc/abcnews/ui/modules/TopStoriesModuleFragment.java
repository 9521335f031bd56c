/*
 * Builds and refreshes the top stories screen as a vertical list of modules. Loading runs as a
 * chain: the top stories loader fills mModuleList, a rendition query fills mVideoRenditionsMap, an
 * optional takeover load puts a takeover module first, and slideshow data arrives through
 * slideshowsOnLoadFinished. Several of these steps end in updateRecyclerViewAdapterAndShowUI,
 * which creates or refreshes the adapter. Weekend playlist thumbnail URLs are fetched one at a
 * time over HTTP beside that chain. Live blog, ad and outbrain modules join the list as they
 * report availability, and local broadcasts and event bus events start inline or playlist video
 * playback.
 */
package com.abc.abcnews.ui.modules;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.adapters.TopStoriesModuleAdapter;
import com.abc.abcnews.data.MainConfig;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.loader.SectionSlideshowLoader;
import com.abc.abcnews.data.loader.WeekendPlaylistVideoLoader;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.data.table.CurrentNewsItem;
import com.abc.abcnews.data.table.DailyRewindVideoRendition;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.data.table.TakeoverNewsItem;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.data.table.WeekendPlaylistChannel;
import com.abc.abcnews.data.table.WeekendPlaylistVideoRenditionView;
import com.abc.abcnews.eventbus.RxEventBus;
import com.abc.abcnews.eventbus.events.BaseEvent;
import com.abc.abcnews.eventbus.events.WeekendPlaylistClickEvent;
import com.abc.abcnews.loaders.CacheBaseLoaderNetworkCallListener;
import com.abc.abcnews.loaders.CacheLoadingBaseLoader;
import com.abc.abcnews.loaders.LoaderData;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.model.ModuleRecyclerViewType;
import com.abc.abcnews.model.ModuleType;
import com.abc.abcnews.model.TakeoverModuleType;
import com.abc.abcnews.model.TakeoverSubModule;
import com.abc.abcnews.ui.BaseFragment;
import com.abc.abcnews.ui.NonScrollableLinearLayoutManager;
import com.abc.abcnews.ui.PagerListener;
import com.abc.abcnews.ui.alertSignUpWidget.AlertWidgetUtils;
import com.abc.abcnews.ui.listen.ReadMoreState;
import com.abc.abcnews.ui.modules.viewholders.OutbrainViewHolder;
import com.abc.abcnews.ui.modules.viewholders.BritevexAdModuleAvailableListener;
import com.abc.abcnews.ui.modules.viewholders.TakeoverViewHolder;
import com.abc.abcnews.ui.sections.SlideshowLoaderCallback;
import com.abc.abcnews.ui.videoPlaylist.VideoPlaylistActivity;
import com.abc.abcnews.ui.views.InlineVideoPlayerRecyclerView;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.AbcPreferences;
import com.abc.abcnews.util.SectionModuleHelper;
import com.abc.abcnews.util.BritevexUtil;
import com.abc.abcnews.util.StringUtils;

import hugo.weaving.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * This is the Fragment which makes up the Top Stories screen.
 * It contains a RecyclerView which displays the various Modules that make up the section.
 */
public class TopStoriesModuleFragment extends BaseFragment implements BritevexAdModuleAvailableListener,
        LoaderCallbacks<LoaderData>, PagerListener, LiveBlogAvailableListener, SlideshowLoaderCallback,
        CacheBaseLoaderNetworkCallListener, OutbrainViewHolder.OutbrainStorySelectionListener {

    /**
     * These keys are walked by parseWeekendPlaylistThumbnailUrl:
     * channels[0].items[0]["abcn:images"][i]["abcn:image"], whose "type" must match "thumbnail"
     * for its "url" to be kept.
     */
    private static final String ITEMS_JSON_KEY = "items";
    private static final String IMAGES_JSON_KEY = "abcn:images";
    private static final String IMAGE_JSON_KEY = "abcn:image";
    private static final String THUMBNAIL_JSON_CONSTANT = "thumbnail";
    private static final String URL_JSON_KEY = "url";
    private static final String TYPE_JSON_KEY = "type";
    private static final String CHANNELS_JSON_KEY = "channels";

    public static final int NUM_OF_WEEKEND_PLAYLIST_ITEMS = 3;

    //the loader id for the current module
    private static final int LOADER_TOP_STORIES = 416,
            LOADER_VIDEO_RENDITIONS = 647,
            LOADER_WEEKEND_PLAYLIST = 289,
            LOADER_TAKEOVER = 905,
            LOADER_TAKEOVER_VIDEO_RENDITION = 226;

    private static final int FIRST_ELEMENT_INDEX = 0;
    private static final String TAG = "TopStoriesLogger";
    /**
     * Static, so one value is shared by every instance of this fragment. The swipe listener sets
     * it and updateRecyclerViewAdapterAndShowUI clears it. While it is set, the load shows no
     * progress spinner and the top stories loader receives false as its last argument.
     */
    private static boolean mIsPullToRefresh = false;

    public static final String ARG_SECTION = "argSection";
    private static final String EXTRA_WEEKEND_PLAYLIST_CLICK_EVENT = "extraWeekendPlaylist";
    /**
     * Static like mIsPullToRefresh; it is replaced in each onResume and unsubscribed in onPause,
     * so bus events are handled only between those two calls.
     */
    private static Subscription topStoriesEventBusSubscription;

    //broadcast to start autoplay video
    public static final String BROADCAST_ACTION = "com.abc.abcnews.ui.modules.TopStoriesModuleFragment";
    /**
     * These extras are read by the receiver built in the constructor and written by
     * sendVideoPlaylistBroadcast.
     */
    public static final String EXTRA_VIDEO_RENDITION = "extraGuid";
    public static final String EXTRA_PROGRESS = "extraProgress";

    /**
     * Rebuilt on every successful top stories load. addAlertSignUpWidget and setupDividersInModule
     * may replace it with a new list object, so code must read the field each time rather than
     * keep an older reference.
     */
    private List<Module> mModuleList = new ArrayList<>();
    private ArrayList<NewsItem> mNewsItems = new ArrayList<>();
    private ArrayList<Long> mVideoNewsItemGuids;
    /**
     * Null until the first rendition query finishes. compileVideosList skips that query when there
     * are no video items, so the adapter can be handed null here.
     */
    @Nullable private LongSparseArray<VideoRendition> mVideoRenditionsMap;
    private BritevexAdModule mBritevexAdModule;
    /**
     * The carousel list holds the slideshows of the last load. mSlideshowMap keys them by guid
     * once slideshow data arrives; this class only adds to it.
     */
    private List<Slideshow> mSlideshowListForCarousel = new ArrayList<>();
    private LongSparseArray<Slideshow> mSlideshowMap = new LongSparseArray<>();
    private Section mTopStoriesSection;
    private String mBritevexKey;
    /**
     * Filled in cursor order by populateModuleListData. mWeekendPlaylistUrlsCounter is the index
     * of the next URL to request, and weekendPlaylistThumbnailLock stays true from the start of a
     * thumbnail pass until its result is posted to the adapter.
     */
    private List<String> mWeekendPlaylistUrls = new ArrayList<>();
    private ArrayList<String> mWeekendPlaylistThumbnailUrlList = new ArrayList<>();
    private int mWeekendPlaylistUrlsCounter = 0;
    private Request okHttpRequestForWeekendPlaylistThumbnail;
    private boolean weekendPlaylistThumbnailLock = false;
    /**
     * Link of the takeover row in the last top stories load, or null when there was none; a
     * non-empty value makes the chain start the takeover loader.
     */
    private String mTakeoverUrl = null;
    private TakeoverModule mTakeoverModule = null;
    /**
     * Cleared and refilled by each successful takeover delivery, then passed to the new
     * TakeoverModule.
     */
    private ArrayList<TakeoverSubModule> mTakeoverSubModuleArrayList = new ArrayList<>();
    /**
     * Read from preferences in onResume and on pull-to-refresh, and cleared once the autoplay
     * layout listener is registered. Autoplay is therefore tried at most once per resume or
     * refresh.
     */
    private boolean mShouldStartAutoplayForTakeoverLive;
    private ArrayList<Long> mTakeoverVideoNewsItemGuids;
    private int mSeekToLocation = 0;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Set by onOutbrainStorySelected and cleared by addOutbrainModule, so the next top stories
     * load after opening a story skips one fetch of outbrain items.
     */
    private boolean mWasOutbrainOpened;
    private OutbrainModule mOutbrainModule;
    private LiveBlogModule mLiveBlogModule;

    @Bind(R.id.top_stories_module_recycler_view) InlineVideoPlayerRecyclerView mTopStoriesRecyclerView;
    @Bind(R.id.progressBar) ProgressBar mProgressSpinnerRoot;
    @Bind(R.id.live_blog_module_update_button) LinearLayout mLiveBlogModuleUpdateButton;
    @Bind(R.id.swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.top_stories_loading_placeholder) ImageView mTopStoriesLoadingPlaceholder;

    /**
     * The rendition from the latest local broadcast. autoStartVideo compares its guid with the
     * guid actually played.
     */
    VideoRendition broadcastedVideoRendition;
    /**
     * Created in initRecyclerView and shared by the live blog update button and every scroll
     * listener.
     */
    private NonScrollableLinearLayoutManager mLinearLayoutManager;
    /**
     * Each flag is set through a CacheBaseLoaderNetworkCallListener callback. Each load keeps its
     * loader registered until its flag is true, and the progress spinner is hidden only once
     * mIsNetworkCallComplete is true.
     */
    private boolean mIsTakeoverNetworkCallComplete;
    private boolean mIsNetworkCallComplete;
    private TopStoriesModuleAdapter mTopStoriesModuleAdapter;
    /**
     * Replaced on every adapter update; autoStartVideo can act on a broadcast only once one
     * exists.
     */
    InlineRecyclerViewScrollListener topStoriesScrollListener;

    /**
     * The section is stored as a serializable argument and read back in onActivityCreated.
     */
    public static TopStoriesModuleFragment newInstance(Section section) {
        TopStoriesModuleFragment fragment = new TopStoriesModuleFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_SECTION, section);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The receiver is created here but registered in onCreateView. Each broadcast stores the
     * rendition and the seek position (0 when the extra is missing) before autoStartVideo acts on
     * them.
     */
    public TopStoriesModuleFragment() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastedVideoRendition = (VideoRendition) intent.getSerializableExtra(EXTRA_VIDEO_RENDITION);
                mSeekToLocation = intent.getIntExtra(EXTRA_PROGRESS, 0);
                autoStartVideo();
            }
        };
    }

    /**
     * A takeover module sits at row 0, so the live blog goes to row 1 below it; otherwise it goes
     * to row 0. Without an adapter nothing is inserted here, and
     * updateRecyclerViewAdapterAndShowUI adds the live blog later.
     */
    public void insertLiveBlog() {
        if (mTopStoriesModuleAdapter != null && mTopStoriesModuleAdapter.hasTakeoverModule()) {
            mTopStoriesModuleAdapter.addItemAtPosition(1, mLiveBlogModule);
        } else {
            setModuleAtTopOfTopStories(mLiveBlogModule);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views were bound in onCreateView, so the layout manager can be attached now.
        initRecyclerView();
        mLiveBlogModule = new LiveBlogModule(getContext(), this);
        mTopStoriesSection = (Section) getArguments().get(ARG_SECTION);

        // Pull-to-refresh stays disabled until data first reaches
        // updateRecyclerViewAdapterAndShowUI, which enables it on Lollipop and later only.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // restartLoader discards the current top stories loader so that data is requested
                // again. The static flag hides the spinner for this load and gives the new loader
                // false as its last argument.
                mIsPullToRefresh = true;
                mTopStoriesRecyclerView.stopExistingPlayingView(true);
                getLoaderManager().restartLoader(LOADER_TOP_STORIES, null, TopStoriesModuleFragment.this);
                mShouldStartAutoplayForTakeoverLive = AbcPreferences.getVideoPlayerAutoPlayFlagForTopStories(getContext());

                if (mLiveBlogModule != null) {
                    mLiveBlogModule.stopLiveBlogRefreshTimerHandler();
                    mLiveBlogModule.startLiveBlogRefreshTimerHandler();
                }
            }
        });
        // Must come after mTopStoriesSection is read, because the module is built from that
        // section's ref.
        initOutbrainModule();
    }

    /**
     * Creates the module only when configuration allows outbrain and a section argument exists.
     * Otherwise mOutbrainModule stays null and addOutbrainModule adds nothing.
     */
    private void initOutbrainModule() {
        if (WebConfigurationManager.shouldShowOutbrain() && mTopStoriesSection != null) {
            mOutbrainModule = new OutbrainModule(AbcNewsUtil.getOutbrainUrlFromRef(mTopStoriesSection.getRef()),
                    getContext().getResources().getString(R.string.outbrain_top_stories_widget_id));
        }
    }

    /* Initialize the recyclerView */
    private void initRecyclerView() {
        // Skipped when the views are not bound, which leaves mLinearLayoutManager null.
        if (mTopStoriesRecyclerView != null) {
            mTopStoriesRecyclerView.setHasFixedSize(true);
            mLinearLayoutManager = new NonScrollableLinearLayoutManager(getActivity());
            mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mTopStoriesRecyclerView.setLayoutManager(mLinearLayoutManager);
            mTopStoriesRecyclerView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @DebugLog
    @Override
    public Loader<LoaderData> onCreateLoader(int id, Bundle args) {
        // Without a main config, every id gets a bare Loader, which never delivers data, so
        // onLoadFinished does not run and the list keeps its current content. Ids other than
        // LOADER_TOP_STORIES get the same bare Loader.
        MainConfig config = WebConfigurationManager.getInstance().getMainConfig(getActivity());
        if (config != null) {
            switch (id) {
                case LOADER_TOP_STORIES:
                    // A swipe-started load already shows the swipe indicator, so the progress
                    // spinner is shown only for other loads.
                    if (!mIsPullToRefresh) {
                        mProgressSpinnerRoot.setVisibility(View.VISIBLE);
                    }

                    TopStoriesSectionLoaderData sectionLoaderData = getTopStoriesSectionLoader(config);

                    // This fragment is the network listener, so the loader reports through
                    // toggleNetworkCallComplete into mIsNetworkCallComplete.
                    return new CacheLoadingBaseLoader(getContext(), sectionLoaderData, true, TopStoriesModuleFragment.this,
                            !mIsPullToRefresh);

                default:
                    return new Loader<>(getContext());
            }
        } else {
            return new Loader<>(getContext());
        }
    }

    /**
     * Picks the top stories URL through the config key for the current time and day. It then
     * builds a content URI from CurrentNewsItem.CONTENT_URI plus the section ref: for a ref of
     * "us" the URI ends in "/us", and with no section it ends in a bare "/".
     */
    @NonNull
    private TopStoriesSectionLoaderData getTopStoriesSectionLoader(MainConfig config) {
        String topStoriesUrl = config.getTopStoriesUrlForKey(config.getUrlKeyForCurrentTimeAndDay());

        Section section = SectionModuleHelper.getTopStoriesSection(config);
        String ref = "";
        if (section != null) {
            ref = section.getRef();
        }
        Uri uri = Uri.parse(CurrentNewsItem.CONTENT_URI.toString() + "/" + ref);

        // Read here and used in updateRecyclerViewAdapterAndShowUI; no key means no Britevex
        // module.
        mBritevexKey = section != null ? section.britevexKey : null;

        return new TopStoriesSectionLoaderData(getContext(), uri, null, null, topStoriesUrl, mIsPullToRefresh);
    }


    /**
     * Only successful results are handled. The steps run in this order: modules are built, spacing
     * rows are inserted, video guids are gathered (which starts the rendition chain), and the
     * thumbnail pass begins. The loader stays registered until its network call has completed, so
     * a further delivery from it runs all these steps again; after that it is destroyed.
     */
    @Override
    public void onLoadFinished(Loader<LoaderData> loader, LoaderData data) {
        if(data.isSuccess()) {
            switch (loader.getId()) {
                case LOADER_TOP_STORIES:
                    populateModuleListData(data);
                    setupDividersInModule();
                    compileVideosList();
                    setupWeekendPlaylistModuleThumbnailUrls();

                    if (mIsNetworkCallComplete) {
                        getLoaderManager().destroyLoader(LOADER_TOP_STORIES);
                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Rebuilds the module list from the cursor, one row per news item. Rows from the takeover
     * channel only record mTakeoverUrl. Other rows start a new Module when
     * SectionModuleHelper.shouldCreateNewModule allows it, and otherwise join the current one. The
     * inner grouping number counts rows within a group: groups 1,1,1,2 give 1,2,3,1, and a module
     * created at the third row would get 3.
     */
    @DebugLog
    private void populateModuleListData(LoaderData data) {
        if(data == null || !data.isSuccess()) {
            return;
        }

        Cursor cursor = data.getResultData(Cursor.class);

        if(cursor == null || cursor.isClosed()) {
            return;
        }
        // The derived lists are cleared only after the cursor is known to be usable, so a failed
        // or closed result leaves the previous data in place.
        mModuleList.clear();
        mNewsItems.clear();
        mSlideshowListForCarousel.clear();
        mWeekendPlaylistUrls.clear();
        mTakeoverUrl = null;

        // Module building and the alert and outbrain additions run only when the cursor has rows;
        // an empty result leaves the cleared lists empty.
        int totalCursorItemsCount = cursor.getCount();
        if(totalCursorItemsCount > 0) {
            cursor.moveToFirst();
            int settingsInnerGroupingNumber = 1;
            Module module = null;
            while (cursor.isAfterLast() == false) {
                CurrentNewsItem currentNewsItem = CurrentNewsItem.readFromCursor(cursor, null);
                NewsItem newsItem = NewsItem.readFromCursor(cursor, null);
                WeekendPlaylistChannel weekendPlaylistChannel = WeekendPlaylistChannel.readFromCursor(cursor);
                if (currentNewsItem != null && newsItem != null) {
                    String channelTitle = currentNewsItem.getChannelTitle();
                    if (ModuleType.TAKEOVER.getTitle().equalsIgnoreCase(channelTitle)) {
                        mTakeoverUrl = newsItem.getNewsItemLink();
                    } else {
                        int channelGroupNumber = currentNewsItem.getChannelGroupNumber();
                        // A row starts a new group when there is no module yet or its group number
                        // is higher than the current module's; an equal or lower number counts as
                        // the same group.
                        boolean isNewGroup = module == null || channelGroupNumber > module.getGroupNumber();
                        //need to reset the inner grouping number on a new group
                        settingsInnerGroupingNumber = isNewGroup ? 1 : (settingsInnerGroupingNumber + 1);

                        if (SectionModuleHelper.shouldCreateNewModule(module, channelGroupNumber, currentNewsItem)) {
                            channelTitle = currentNewsItem.getChannelTitle();
                            module = new Module();
                            module.setGroupNumber(channelGroupNumber);
                            module.setInnerGroupingNumber(settingsInnerGroupingNumber);
                            module.setTitle(channelTitle);
                            module.setDisplayName(currentNewsItem.getChannelDisplayName());
                            // The view type is chosen from the channel's module type, this row's
                            // news item and whether this row opened a group.
                            ModuleRecyclerViewType type = SectionModuleHelper.getModuleRecyclerViewType(ModuleType.getModuleType(channelTitle), newsItem, isNewGroup);
                            module.setModuleRecyclerViewType(type);
                            module.setReadMoreState(new ReadMoreState());
                            mModuleList.add(module);
                        }

                        // A featured content module keeps only its first news item, while every
                        // other module keeps all of them. Dropped items are also left out of
                        // mNewsItems, so their videos get no rendition lookup.
                        if (!isFeaturedContentType(module) || (isFeaturedContentType(module) && module.getNewsItems().isEmpty())) {
                            module.addNewsItem(newsItem);
                            mNewsItems.add(newsItem);
                        }

                        // Slideshow rows are gathered for setupSlideshowImageData even when a
                        // featured module dropped the item.
                        if (newsItem instanceof Slideshow) {
                            mSlideshowListForCarousel.add((Slideshow) newsItem);
                        }

                        // A row carrying a playlist URL adds it both to the module and to
                        // mWeekendPlaylistUrls, whose order sets the order of the thumbnail
                        // requests.
                        if (weekendPlaylistChannel != null && !StringUtils.isEmptyOrNull(weekendPlaylistChannel.getPlaylistUrl())) {
                            mWeekendPlaylistUrls.add(weekendPlaylistChannel.getPlaylistUrl());
                            module.addWeekendPlaylistChannel(weekendPlaylistChannel);
                        }
                    }
                }
                cursor.moveToNext();
            }

            // The alert widget step runs first, then the outbrain module is appended at the end.
            addAlertSignUpWidget();
            addOutbrainModule();
        }
    }

    /**
     * Treats the three FEATURED_CONTENT view types as featured; a null module is not featured.
     */
    private boolean isFeaturedContentType(Module module) {
        return module != null && (ModuleRecyclerViewType.FEATURED_CONTENT_ARTICLE.equals(module.getModuleRecyclerViewType()) ||
                ModuleRecyclerViewType.FEATURED_CONTENT_SLIDE_SHOW.equals(module.getModuleRecyclerViewType()) ||
                ModuleRecyclerViewType.FEATURED_CONTENT_VIDEO.equals(module.getModuleRecyclerViewType()));
    }

    /**
     * Appends the outbrain module only when configuration allows it, the list is not empty and
     * initOutbrainModule created the module.
     */
    private void addOutbrainModule() {
        if (WebConfigurationManager.shouldShowOutbrain()
                && AbcNewsUtil.isNotEmpty(mModuleList)
                && mOutbrainModule != null) {

            mModuleList.add(mOutbrainModule);

            // if the loader starts again on top stories and we've already opened an outbrain url,
            // we don't want to fetch all those outbrain items again
            if (!mWasOutbrainOpened) {
                mOutbrainModule.fetchOutbrainItems();
            }
            mWasOutbrainOpened = false;
        }
    }

    /**
     * This method creates the combined list of all video records from the News Items list.
     */
    @DebugLog
    private void compileVideosList() {
        // The reused list is cleared so that guids from an earlier load do not carry over.
        if (mVideoNewsItemGuids == null) {
            mVideoNewsItemGuids = new ArrayList<>();
        } else {
            mVideoNewsItemGuids.clear();
        }

        if (mNewsItems != null) {
            for (NewsItem newsItem : mNewsItems) {
                // Only items whose type equals "video" contribute their longGuid.
                if ("video".equals(newsItem.type)) {
                    mVideoNewsItemGuids.add(newsItem.longGuid);
                }
            }
        }
        // With no video items the rendition query is skipped and the chain continues at once,
        // leaving mVideoRenditionsMap as it was.
        if (AbcNewsUtil.isNotEmpty(mVideoNewsItemGuids)) {
            getLoaderManager().restartLoader(LOADER_VIDEO_RENDITIONS, null, mVideoRenditionsCallbacks);
        } else {
            handleVideoRenditionLoaded();
        }
    }

    /**
     * Queries VideoRendition rows for the collected guids, then continues the chain through
     * handleVideoRenditionLoaded.
     */
    private LoaderCallbacks<Cursor> mVideoRenditionsCallbacks = new LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            switch (id) {
                case LOADER_VIDEO_RENDITIONS:

                    // An empty guid list would yield the clause "news_item_guid in )", so a bare
                    // Loader that delivers nothing is returned instead.
                    if(mVideoNewsItemGuids == null || mVideoNewsItemGuids.size() <= 0) {
                        return new Loader<>(getContext());
                    }
                    // Builds the IN clause with trailing commas. Guids 11 and 42 give "(11,42,",
                    // and cutting the last character yields "news_item_guid in (11,42)". Rows come
                    // back sorted by rendition_order.
                    String selection = "(";
                    for(Long guid : mVideoNewsItemGuids) {
                        selection += guid + ",";
                    }
                    selection = "news_item_guid in " + selection.substring(0, selection.length() - 1) + ")";

                    return new CursorLoader(getActivity(), VideoRendition.CONTENT_URI, null, selection,
                            null, "rendition_order");

                default:
                    return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A null cursor ends the chain here, so no UI update follows from this delivery.
            if(cursor == null) {
                return;
            }
            switch (loader.getId()) {
                case LOADER_VIDEO_RENDITIONS:
                    populateVideoRenditionModels(cursor);
                    handleVideoRenditionLoaded();
                    break;

                default:
                    break;
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Maps each row's guid to its rendition in a fresh map. When several rows share a guid, put
     * replaces the earlier entry, so the last row in rendition_order wins. The loader is then
     * destroyed, so later changes to the table do not redeliver rows and rerun the chain.
     */
    @DebugLog
    private void populateVideoRenditionModels(Cursor cursor) {
        if (cursor != null) {
            cursor.moveToFirst();
            mVideoRenditionsMap = new LongSparseArray<>();
            while (!cursor.isAfterLast()) {
                DailyRewindVideoRendition videoRendition = DailyRewindVideoRendition.readFromCursor(cursor, null);
                mVideoRenditionsMap.put(videoRendition.getGuid(), videoRendition);
                cursor.moveToNext();
            }
            getLoaderManager().destroyLoader(LOADER_VIDEO_RENDITIONS);
        }
    }

    /**
     * This method handles the module initialization when the moduleRecyclerView has been
     * populated with all the video rendition data.
     */
    private void handleVideoRenditionLoaded() {
        // When a takeover must be fetched, the UI update waits for processTakeoverModule;
        // otherwise it happens now. Slideshow loading starts in both cases and ends in a further
        // UI update.
        if(shouldFetchTakeoverData()) {
            fetchTakeoverModuleData();
        } else {
            updateRecyclerViewAdapterAndShowUI();
        }

        setupSlideshowImageData();
    }

    /**
     * Scans for any module with the TAKEOVER view type; a null or empty list gives false.
     */
    private boolean hasTakeoverModuleInModuleList() {
        if (mModuleList != null) {
            for (Module module : mModuleList) {
                if (module != null && module.getModuleRecyclerViewType() == ModuleRecyclerViewType.TAKEOVER) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A takeover is fetched only when the last load named a takeover link and no takeover module
     * is already in the list.
     */
    private boolean shouldFetchTakeoverData() {
        return StringUtils.isNonEmpty(mTakeoverUrl) && !hasTakeoverModuleInModuleList();
    }

    /**
     * If a LOADER_TAKEOVER loader still exists, initLoader reuses it and LoaderManager redelivers
     * its last result instead of starting a new load.
     */
    private void fetchTakeoverModuleData() {
        getLoaderManager().initLoader(LOADER_TAKEOVER, null, mTakeoverCallbacks);
    }

    /**
     * Delivers takeover rows from TakeoverNewsItem.CONTENT_URI, using loader data built with
     * mTakeoverUrl. Each delivery rebuilds mTakeoverModule. Rendition lookup and the UI update
     * start only after mTakeoverCacheNetworkListener has reported the network call complete.
     */
    private LoaderCallbacks<LoaderData> mTakeoverCallbacks = new LoaderCallbacks<LoaderData>() {

        @Override
        public Loader<LoaderData> onCreateLoader(int id, Bundle args) {

            switch (id) {

                case LOADER_TAKEOVER:
                    Uri uri = Uri.parse(TakeoverNewsItem.CONTENT_URI.toString());
                    TakeoverLoaderData loaderData = new TakeoverLoaderData(getContext(), uri,
                            null, null, mTakeoverUrl);
                    return new CacheLoadingBaseLoader(getActivity(), loaderData, true,
                            mTakeoverCacheNetworkListener, true);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<LoaderData> loader, LoaderData data) {
            switch (loader.getId()) {
                case LOADER_TAKEOVER:
                    populateTakeoverModuleList(data);
                    if (mIsTakeoverNetworkCallComplete) {
                        getTakeoverVideoRendition();
                    }
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderData> loader) {
        }
    };

    /**
     * Tracks the takeover load on its own, apart from the top stories load, whose state lives in
     * mIsNetworkCallComplete.
     */
    private CacheBaseLoaderNetworkCallListener mTakeoverCacheNetworkListener = new CacheBaseLoaderNetworkCallListener() {
        @Override
        public void toggleNetworkCallComplete(boolean isNetworkCallComplete) {
            mIsTakeoverNetworkCallComplete = isNetworkCallComplete;
        }
    };

    /**
     * Groups takeover rows into submodules by channel group number. A row whose number differs
     * from the previous row's closes the current submodule and opens a new one with that row's
     * layout type and title. For example, rows numbered 1,1,3 give two submodules, holding two
     * items and one item. The last open submodule is added after the loop, and the cursor is
     * closed at the end.
     */
    public void populateTakeoverModuleList(LoaderData data) {
        if (data != null && data.isSuccess()) {
            Cursor cursor = data.getResultData(Cursor.class);
            mTakeoverSubModuleArrayList.clear();
            TakeoverSubModule takeoverSubModule = null;
            int resultsInnerGroupingNumber = 0;
            if (cursor != null && !cursor.isClosed()) {
                int totalCursorItemsCount = cursor.getCount();
                if (totalCursorItemsCount > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        TakeoverNewsItem takeoverNewsItem = TakeoverNewsItem.readFromCursor(cursor, null);
                        NewsItem newsItem = NewsItem.readFromCursor(cursor, null);
                        // Compared before resultsInnerGroupingNumber is updated, so the test is
                        // against the previous row's number.
                        boolean isNewGroup = takeoverNewsItem != null && resultsInnerGroupingNumber != takeoverNewsItem.getChannelGroupNumber();
                        if (takeoverNewsItem != null && newsItem != null) {
                            String layoutType = takeoverNewsItem.getChannelLayoutType();
                            String takeoverTitle = takeoverNewsItem.getChannelTitle();
                            TakeoverModuleType subModuleType = TakeoverModuleType.getTakeoverType(layoutType);
                            resultsInnerGroupingNumber = takeoverNewsItem.getChannelGroupNumber();

                            if (isNewGroup) {
                                if (takeoverSubModule != null) {
                                    mTakeoverSubModuleArrayList.add(takeoverSubModule);
                                }
                                takeoverSubModule = new TakeoverSubModule(subModuleType, takeoverTitle);
                            }

                            if (takeoverSubModule != null) {
                                takeoverSubModule.addNewsItem(newsItem);
                            }
                        }
                        cursor.moveToNext();
                    }
                    if (takeoverSubModule != null) {
                        mTakeoverSubModuleArrayList.add(takeoverSubModule);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // Runs even when data failed, building the module from the list as it stands. The loader
        // is destroyed once its network call is done, so no further deliveries arrive.
        mTakeoverModule = new TakeoverModule(mTakeoverSubModuleArrayList);
        if (mIsTakeoverNetworkCallComplete) {
            getLoaderManager().destroyLoader(LOADER_TAKEOVER);
        }
    }

    /**
     * Collects video guids from the live video and featured content submodules, keeping only
     * values above 0. With none, the takeover is placed at once without renditions.
     */
    private void getTakeoverVideoRendition() {
        if (mTakeoverVideoNewsItemGuids == null) {
            mTakeoverVideoNewsItemGuids = new ArrayList<>();
        }
        Long videoNewsItemGuid = -1L;
        if (mTakeoverModule != null) {
            mTakeoverVideoNewsItemGuids.clear();
            ArrayList<TakeoverSubModule> liveVideoSubModuleList = mTakeoverModule.getAllSubModulesOfType(TakeoverModuleType.LIVE_VIDEO);
            for (TakeoverSubModule takeoverSubModule : liveVideoSubModuleList) {
                videoNewsItemGuid = mTakeoverModule.getLiveVideoSubmoduleGuid(takeoverSubModule);
                if (videoNewsItemGuid != null && videoNewsItemGuid > 0) {
                    mTakeoverVideoNewsItemGuids.add(videoNewsItemGuid);
                }
            }

            ArrayList<TakeoverSubModule> featuredContentSubModuleList = mTakeoverModule.getAllSubModulesOfType(TakeoverModuleType.FEATURED_CONTENT);
            for (TakeoverSubModule takeoverSubModule : featuredContentSubModuleList) {
                videoNewsItemGuid = mTakeoverModule.getFeaturedContentVideoSubmoduleGuid(takeoverSubModule);
                if (videoNewsItemGuid != null && videoNewsItemGuid > 0) {
                    mTakeoverVideoNewsItemGuids.add(videoNewsItemGuid);
                }
            }
        }
        if (!mTakeoverVideoNewsItemGuids.isEmpty()) {
            getLoaderManager().initLoader(LOADER_TAKEOVER_VIDEO_RENDITION, null, mTakeoverVideoRenditionCallback);
        } else {
            //proceed to update the adapter without takeover video renditions
            //if the takeover video Guids is empty
            processTakeoverModule();
        }
    }

    /**
     * Works like mVideoRenditionsCallbacks but for the takeover guids, joined with OR: guids 5 and
     * 9 give "news_item_guid = 5 OR news_item_guid = 9".
     */
    private LoaderCallbacks<Cursor> mTakeoverVideoRenditionCallback = new LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            switch (id) {
                case LOADER_TAKEOVER_VIDEO_RENDITION:
                    if(mTakeoverVideoNewsItemGuids == null || mTakeoverVideoNewsItemGuids.size() <= 0) {
                        return new Loader<>(getContext());
                    }
                    StringBuilder selectionBuilder = new StringBuilder();
                    for (int i = 0; i < mTakeoverVideoNewsItemGuids.size(); i++) {
                        selectionBuilder.append("news_item_guid = ").append(mTakeoverVideoNewsItemGuids.get(i));
                        if(i != mTakeoverVideoNewsItemGuids.size() - 1) {
                            selectionBuilder.append(" OR ");
                        }
                    }
                    return new CursorLoader(getActivity(), VideoRendition.CONTENT_URI, null, selectionBuilder.toString(), null, "rendition_order");
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            // A null cursor stops the chain, so this delivery does not insert the takeover.
            if(cursor == null) {
                return;
            }
            switch (cursorLoader.getId()) {
                case LOADER_TAKEOVER_VIDEO_RENDITION:
                    populateTakeoverVideoRendition(cursor);
                    processTakeoverModule();
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Puts the takeover at index 0, replacing a takeover already there, but only when it has at
     * least one submodule. The UI is updated in every case, so an empty takeover still ends the
     * chain.
     */
    private void processTakeoverModule() {
        if (mModuleList != null && mTakeoverModule != null && mTakeoverModule.getTakeoverSubModuleArrayList().size() > 0) {
            // if the first module in moduleList is a takeover, remove it
            if (!mModuleList.isEmpty() && mModuleList.get(FIRST_ELEMENT_INDEX).getModuleRecyclerViewType() == ModuleRecyclerViewType.TAKEOVER) {
                mModuleList.remove(FIRST_ELEMENT_INDEX);
            }
            //add the new takeover
            mModuleList.add(FIRST_ELEMENT_INDEX, mTakeoverModule);
        }
        updateRecyclerViewAdapterAndShowUI();
    }


    /**
     * A fresh cursor sits before its first row, so moveToNext alone steps through the rows.
     * Renditions are keyed by guid, with later rows replacing earlier ones, and the loader is
     * destroyed only after the takeover network call has finished.
     */
    private void populateTakeoverVideoRendition(Cursor cursor) {
        if (cursor != null) {
            LongSparseArray<VideoRendition> takeoverVideoRenditionMap = new LongSparseArray<>();
            while (cursor.moveToNext()) {
                VideoRendition videoRendition = VideoRendition.readFromCursor(cursor, null);
                takeoverVideoRenditionMap.put(videoRendition.getGuid(), videoRendition);
            }

            if (mTakeoverModule != null) {
                mTakeoverModule.setTakeoverVideoRenditionMap(takeoverVideoRenditionMap);
            }
            if (mIsTakeoverNetworkCallComplete) {
                getLoaderManager().destroyLoader(LOADER_TAKEOVER_VIDEO_RENDITION);
            }
        }
    }

    /* Loads the slideshow data for the carousel. */
    @DebugLog
    private void setupSlideshowImageData() {
        // add in the slideshow data at this point
        if(mSlideshowListForCarousel != null && mSlideshowListForCarousel.size() > 0) {
            // The loader reports back through slideshowsOnLoadFinished, which updates the adapter
            // again; an empty list starts nothing.
            SectionSlideshowLoader.getSlideshowData(getContext(), mSlideshowListForCarousel, this);
        }
    }

    /**
     * Starts a thumbnail pass from the first URL unless one is already running. While
     * weekendPlaylistThumbnailLock is true, later loads do not start another pass.
     */
    private void setupWeekendPlaylistModuleThumbnailUrls() {
        if (!weekendPlaylistThumbnailLock  && mWeekendPlaylistUrls.size() > 0) {
            weekendPlaylistThumbnailLock = true;
            mWeekendPlaylistUrlsCounter = 0;
            mWeekendPlaylistThumbnailUrlList.clear();
            retrieveWeekendPlaylistModuleThumbnailUrls();
        }
    }

    /**
     * Requests one playlist URL at a time. The counter advances before the request is queued, and
     * the failure path, the error-response path and the parser each call this method again to
     * request the next URL. Invalid URLs are skipped at once. When the counter reaches the list
     * size, the pass ends. OkHttp runs these callbacks on its own threads.
     */
    private void retrieveWeekendPlaylistModuleThumbnailUrls() {
        if (mWeekendPlaylistUrlsCounter < mWeekendPlaylistUrls.size()) {
            String url = mWeekendPlaylistUrls.get(mWeekendPlaylistUrlsCounter);
            if (AbcNewsUtil.isValidUrl(url)) {
                okHttpRequestForWeekendPlaylistThumbnail = OkHttpRequestManager.makeRequest(url);
                mWeekendPlaylistUrlsCounter++;
                OkHttpRequestManager.enqueueRequest(okHttpRequestForWeekendPlaylistThumbnail, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        retrieveWeekendPlaylistModuleThumbnailUrls();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A successful body goes to parseWeekendPlaylistThumbnailUrl, which moves
                        // to the next URL itself; if reading or parsing throws, the catch moves on
                        // instead.
                        if (response != null && response.isSuccessful()) {
                            try {
                                if (response.body() != null) {
                                    parseWeekendPlaylistThumbnailUrl(new JSONObject(response.body().string()));
                                }
                            }  catch (Exception exception) {
                                retrieveWeekendPlaylistModuleThumbnailUrls();
                            }
                        } else {
                            // On an error status the body is closed and the next URL is requested
                            // before the exception is thrown back to OkHttp.
                            if (response != null && response.body() != null) {
                                response.body().close();
                            }
                            retrieveWeekendPlaylistModuleThumbnailUrls();
                            throw new IOException("TopStoriesModuleFragment Weekend Playlist - OkHttp Response, Unexpected Code " + response);
                        }
                    }
                });
            } else {
                mWeekendPlaylistUrlsCounter++;
                retrieveWeekendPlaylistModuleThumbnailUrls();
            }
        } else {
            onAllWeekendPlaylistThumbnailImagesRetrieved();
        }
    }

    /**
     * Reads only the first channel and its first item. Every image object whose type matches
     * "thumbnail", ignoring case, adds its url, so one playlist can add none, one or several
     * entries. getJSONArray throws when the images key is missing, and the caller's catch handles
     * that by moving on.
     */
    private void parseWeekendPlaylistThumbnailUrl(JSONObject jsonObj) throws JSONException {
        JSONArray channels = jsonObj.optJSONArray(CHANNELS_JSON_KEY);
        if (channels != null) {
            JSONObject channelObj = channels.optJSONObject(0);
            if (channelObj != null) {
                JSONArray items = channelObj.optJSONArray(ITEMS_JSON_KEY);
                if (items != null) {
                    JSONObject itemObj = items.optJSONObject(0);
                    if (itemObj != null) {
                        JSONArray images = itemObj.getJSONArray(IMAGES_JSON_KEY);
                        if (images != null) {
                            for (int i = 0; i < images.length(); i++) {
                                JSONObject imageAbcnObj = images.optJSONObject(i);
                                JSONObject aBCNImageObj = imageAbcnObj.optJSONObject(IMAGE_JSON_KEY);
                                if (aBCNImageObj != null) {
                                    if (THUMBNAIL_JSON_CONSTANT.equalsIgnoreCase(aBCNImageObj.optString(TYPE_JSON_KEY))) {
                                        String thumbnailUrlString = aBCNImageObj.optString(URL_JSON_KEY);
                                        mWeekendPlaylistThumbnailUrlList.add(thumbnailUrlString);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        retrieveWeekendPlaylistModuleThumbnailUrls();
    }

    /**
     * The HTTP callbacks run off the main thread, so releasing the lock and updating the adapter
     * are posted to the main looper.
     */
    private void onAllWeekendPlaylistThumbnailImagesRetrieved() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                weekendPlaylistThumbnailLock = false;
                if (mTopStoriesModuleAdapter != null) {
                    mTopStoriesModuleAdapter.setPlaylistThumbnailUrlString(mWeekendPlaylistThumbnailUrlList);
                    mTopStoriesModuleAdapter.notifyDatasetChangeForWeekendPlayList();
                }
            }
        });
    }

    @Override
    public void onOutbrainStorySelected() {
        // if truthy, we know an outbrain url has been opened as we check this var every time the loader starts again
        mWasOutbrainOpened = true;
    }


    /**
     * Binding here fills the view fields before onActivityCreated uses them. The receiver is
     * registered each time a view is created; unregisterBroadcastReciever removes it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_top_stories_module, container, false);
        ButterKnife.bind(this, view);
        IntentFilter intentFilter = new IntentFilter(BROADCAST_ACTION);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTopStoriesModuleAdapter != null) {
            mTopStoriesModuleAdapter.onDestroy();
        }
        if (mLiveBlogModule != null) {
            mLiveBlogModule.stopLiveBlogRefreshTimerHandler();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the view fields are null, and the null checks elsewhere rely on that.
        ButterKnife.unbind(this);
    }

    /**
     * restartLoader discards any previous top stories loader, so every start requests data again.
     */
    @DebugLog
    @Override
    public void onStart() {
        super.onStart();
        //init the loader and fetch the data
        getLoaderManager().restartLoader(LOADER_TOP_STORIES, null, this);
    }

    @Override
    public void onPagedTo(boolean wasSelectedFromUser) {

    }

    @Override
    public void onPagedAway() {
        if (mTopStoriesRecyclerView != null) {
            mTopStoriesRecyclerView.stopExistingPlayingView(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderData> loader) {
    }

    /**
     * Tears down what onResume and playback started: the weekend playlist loader, landscape video,
     * the live blog timer, inline playback and the event bus subscription.
     */
    @Override
    public void onPause() {
        super.onPause();
        getLoaderManager().destroyLoader(LOADER_WEEKEND_PLAYLIST);
        setVideoScreenBackToPortrait();
        if (mLiveBlogModule != null) {
            mLiveBlogModule.stopLiveBlogRefreshTimerHandler();
        }
        if (mTopStoriesRecyclerView != null) {
            mTopStoriesRecyclerView.stopExistingPlayingView(true);
        }

        if(topStoriesEventBusSubscription != null) {
            topStoriesEventBusSubscription.unsubscribe();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Each resume subscribes anew. Only WeekendPlaylistClickEvent is handled: the spinner is
        // shown and LOADER_WEEKEND_PLAYLIST is restarted with the event in its bundle.
        topStoriesEventBusSubscription = RxEventBus.getInstance().getEvents().subscribe(new Action1<BaseEvent>() {
            @Override
            public void call(BaseEvent baseEvent) {
                if (baseEvent instanceof WeekendPlaylistClickEvent) {
                    if (mProgressSpinnerRoot != null) {
                        mProgressSpinnerRoot.setVisibility(View.VISIBLE);
                    }

                    WeekendPlaylistClickEvent event = (WeekendPlaylistClickEvent) baseEvent;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(EXTRA_WEEKEND_PLAYLIST_CLICK_EVENT, event);
                    getLoaderManager().restartLoader(LOADER_WEEKEND_PLAYLIST, bundle, mWeekendPlaylistVideoLoader);
                }
            }
        });


        // Re-reading the preference here lets each resume try takeover autoplay once more.
        mShouldStartAutoplayForTakeoverLive = AbcPreferences.getVideoPlayerAutoPlayFlagForTopStories(getContext());

        if (mLiveBlogModule != null) {
            mLiveBlogModule.stopLiveBlogRefreshTimerHandler();
            mLiveBlogModule.startLiveBlogRefreshTimerHandler();
        }
    }


    /**
     * Opens the weekend playlist player for a clicked event. The event is kept in a field between
     * onCreateLoader and onLoadFinished, because onLoadFinished needs its URL and animation view.
     * Rows are filtered by the channel id taken from the playlist URL.
     */
    private LoaderCallbacks<LoaderData> mWeekendPlaylistVideoLoader = new LoaderCallbacks<LoaderData>() {

        WeekendPlaylistClickEvent weekendPlaylistClickEvent;

        @Override
        public Loader<LoaderData> onCreateLoader(int id, Bundle bundle) {
            if (id == LOADER_WEEKEND_PLAYLIST) {
                if (bundle != null) {
                    weekendPlaylistClickEvent = (WeekendPlaylistClickEvent) bundle.getSerializable(EXTRA_WEEKEND_PLAYLIST_CLICK_EVENT);
                    String playlistUrl = weekendPlaylistClickEvent.getPlaylistUrl();
                    String channelId = WeekendPlaylistVideoLoader.getChannelId(playlistUrl);
                    WeekendPlaylistVideoLoader loader = new WeekendPlaylistVideoLoader(playlistUrl, getContext(), WeekendPlaylistVideoRenditionView.CONTENT_URI, null, "channel_id=?", new String[]{channelId}, null);
                    return new CacheLoadingBaseLoader(getActivity(), loader, true);
                }
            }
            // Without a bundle a bare Loader is returned, which delivers nothing.
            return new Loader<>(getContext());
        }

        @Override
        public void onLoadFinished(Loader<LoaderData> loader, LoaderData loaderData) {
            // Only the first row is read. The loader is destroyed after the launch, so a later
            // content change cannot open the playlist a second time.
            if (loader.getId() == LOADER_WEEKEND_PLAYLIST && loaderData.isSuccess()) {
                Cursor cursor = loaderData.getResultData(Cursor.class);
                if (cursor != null && !cursor.isClosed()) {
                    cursor.moveToFirst();
                    WeekendPlaylistVideoRenditionView weekendPlaylistVideoRenditionView = WeekendPlaylistVideoRenditionView.readFromCursor(cursor);
                    VideoRendition videoRendition = VideoRendition.readFromWeekendPlaylistVideoRendition(weekendPlaylistVideoRenditionView);

                    if (mProgressSpinnerRoot != null) {
                        mProgressSpinnerRoot.setVisibility(View.GONE);
                    }

                    VideoPlaylistActivity.startActivity(getContext(),
                            videoRendition,
                            videoRendition.getGuid(),
                            VideoPlaylistActivity.PlaylistType.PLAYLIST_TYPE_WEEKEND,
                            null,
                            weekendPlaylistClickEvent.getAnimationView(), 0, null, false,
                            "", false, weekendPlaylistClickEvent.getPlaylistUrl());

                    getLoaderManager().destroyLoader(loader.getId());
                }
            }

        }

        @Override
        public void onLoaderReset(Loader<LoaderData> loader) {

        }
    };


    /**
     * Checks isAdded first because getResources needs a fragment attached to its activity.
     */
    public void setVideoScreenBackToPortrait() {
        if (isAdded()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                /* currently video is playing and screen is in landscape mode. Need to handle that so that
                                when next time the tab is clicked, it does not load in landscape on a portrait screen.*/
                if (mTopStoriesRecyclerView != null) {
                    mTopStoriesRecyclerView.setScreenToPortrait();
                }
            }
        }
    }


    //---------------------------------------Live Blog ---------------------------------------//

    @Override
    public void liveBlogAvailable(LiveBlogModule liveBlogModule, boolean isUpdate) {
        // An update to a live blog already in the adapter refreshes its row and may show the
        // update button. A first report inserts the live blog when the adapter exists but lacks
        // it. With no adapter yet both checks are false, and updateRecyclerViewAdapterAndShowUI
        // adds the live blog later.
        mLiveBlogModule = liveBlogModule;
        if (shouldUpdateLiveBlog(isUpdate)) {
            //update the adapter item after refreshing all the live blog items.
            mTopStoriesModuleAdapter.refreshItemAtPosition(mTopStoriesModuleAdapter.findPositionByType(ModuleRecyclerViewType.LIVE_BLOG));
            setupLiveBlogUpdateButton();
            return;
        }
        if (liveBlogDoesNotExist()) {
            insertLiveBlog();
        }
    }

    /**
     * Shows the update button only when the first laid-out row is not the live blog row; clicking
     * it scrolls to row 0 and hides the button. The view changes go through runOnUiThread.
     */
    private void setupLiveBlogUpdateButton() {
        if (mLinearLayoutManager.getChildCount() > 0) {
            View firstChild = mLinearLayoutManager.getChildAt(0);
            if (mTopStoriesRecyclerView.getChildAdapterPosition(firstChild) != mTopStoriesModuleAdapter.findPositionByType(ModuleRecyclerViewType.LIVE_BLOG)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLiveBlogModuleUpdateButton.setVisibility(View.VISIBLE);
                        mLiveBlogModuleUpdateButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mLinearLayoutManager.scrollToPosition(0);
                                mLiveBlogModuleUpdateButton.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Returns false when there is no adapter, so liveBlogAvailable inserts nothing before the
     * adapter exists.
     */
    public boolean liveBlogDoesNotExist() {
        if (mTopStoriesModuleAdapter != null) {
            if (!mTopStoriesModuleAdapter.hasLiveBlogItem(mLiveBlogModule)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the adapter already holds this live blog and the call is an update.
     */
    public boolean shouldUpdateLiveBlog(boolean isUpdate) {
        if (mTopStoriesModuleAdapter != null) {
            if (mTopStoriesModuleAdapter.hasLiveBlogItem(mLiveBlogModule) && isUpdate) {
                return true;
            }
        }
        return false;
    }


    //--------------------------Adapter Calls -------------------------------------------------//

    @DebugLog
    @Override
    public void slideshowsOnLoadFinished() {
        // The work runs through runOnUiThread and is skipped once the fragment is detached.
        // Slideshows are keyed by guid into mSlideshowMap, then the adapter is updated and
        // takeover autoplay is tried.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    for (Slideshow slideshow : mSlideshowListForCarousel) {
                        mSlideshowMap.put(slideshow.getGuidLong(), slideshow);
                    }

                    updateRecyclerViewAdapterAndShowUI();
                    startAutoPlayVideoForTakeoverModuleLiveVideo();
                }
            });

        }
    }

    /**
     * The helper returns the list to use, and that list replaces mModuleList.
     */
    public void addAlertSignUpWidget() {
        mModuleList = AlertWidgetUtils.addAlertSignupWidgetModule(getContext(), mTopStoriesSection, mModuleList);
    }

    /**
     * Inserts a MODULE_SPACING row between neighbours whose group numbers differ, unless either
     * one is already spacing or the next one is MODULE_OUTBRAIN. A null or UNKNOWN current module
     * gets no spacing after it. Groups [1,1,2] become [1,1,spacing,2].
     */
    private void setupDividersInModule() {

        List<Module> localModulesList = new ArrayList<>();
        if(mModuleList == null) {
            return;
        }
        // The loop stops one short of the end because it reads the next module. The last module is
        // appended after the loop, and an empty list stays empty.
        for (int i = 0; i < (mModuleList.size() - 1); i++) {
            Module currentModule = mModuleList.get(i);
            Module nextModule = mModuleList.get(i + 1);
            localModulesList.add(currentModule);

            if (currentModule != null && currentModule.getType() != ModuleType.UNKNOWN) {
                if (nextModule != null && currentModule.getGroupNumber() != nextModule.getGroupNumber()) {
                    if (!currentModule.getModuleRecyclerViewType().equals(ModuleRecyclerViewType.MODULE_SPACING)
                            && !nextModule.getModuleRecyclerViewType().equals(ModuleRecyclerViewType.MODULE_SPACING)
                            && !nextModule.getModuleRecyclerViewType().equals(ModuleRecyclerViewType.MODULE_OUTBRAIN)) {
                        Module dividerModule = new Module();
                        dividerModule.setModuleRecyclerViewType(ModuleRecyclerViewType.MODULE_SPACING);
                        dividerModule.setTitle("Recycler Spacing");
                        localModulesList.add(dividerModule);
                    }
                }//end if statement
            }//end if statement
        }//end for loop

        //add last item
        if(mModuleList.size() > 0) {
            localModulesList.add(mModuleList.get(mModuleList.size() - 1));
        }

        mModuleList = localModulesList;
    }


    /**
     * Ad modules reported before the adapter exists are not added.
     */
    @Override
    public void onBritevexAdModuleAvailable(Module britevexAdModule) {
        if (mTopStoriesModuleAdapter != null) {
            BritevexUtil.addBritevexAdModuleToTopStoriesAdapter(britevexAdModule, mTopStoriesModuleAdapter);
        }
    }

    /**
     * Lets the scroll listener choose and play the broadcast rendition. The saved position is
     * applied only when the played guid matches the broadcast one and the position is above 0, so
     * a broadcast with progress 0 starts from the default position.
     */
    private void autoStartVideo() {
        if (topStoriesScrollListener != null && mTopStoriesRecyclerView != null) {
            long playedVideoGuid = topStoriesScrollListener.processInlineVideo(mTopStoriesRecyclerView, broadcastedVideoRendition);
            if (playedVideoGuid == broadcastedVideoRendition.getGuid() && mSeekToLocation > 0) {
                mTopStoriesRecyclerView.setSeekPositionOnStart(mSeekToLocation);
            }
        }
    }

    @DebugLog
    private void updateRecyclerViewAdapterAndShowUI() {
        // The refresh flag is cleared first, so the next load shows the spinner again even when
        // the views are gone.
        mIsPullToRefresh = false;
        // mSwipeRefreshLayout is null after unbind, in which case there is no view to update.
        if(mSwipeRefreshLayout == null) {
            return;
        }
        mSwipeRefreshLayout.setRefreshing(false);
        // Swipe is enabled only on Lollipop and later; on older versions it stays disabled from
        // onActivityCreated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSwipeRefreshLayout.setEnabled(true);
        }
        // A delivery made before the network call completes leaves the spinner visible.
        if (mProgressSpinnerRoot != null && mIsNetworkCallComplete) {
            mProgressSpinnerRoot.setVisibility(View.GONE);
        }

        if (mTopStoriesLoadingPlaceholder != null) {
            mTopStoriesLoadingPlaceholder.setVisibility(View.GONE);
        }

        // Adds the live blog only if it has content and is not yet listed: at index 1 below a
        // takeover at index 0, and at index 0 otherwise.
        if (mLiveBlogModule != null && mModuleList != null && mLiveBlogModule.hasLiveBlogToShow()) {
            if (!mModuleList.contains(mLiveBlogModule)) {
                if (mModuleList.size() > FIRST_ELEMENT_INDEX && mModuleList.get(FIRST_ELEMENT_INDEX) != null &&
                        mModuleList.get(FIRST_ELEMENT_INDEX).getModuleRecyclerViewType() == ModuleRecyclerViewType.TAKEOVER) {
                    mModuleList.add(1, mLiveBlogModule);
                } else {
                    mModuleList.add(0, mLiveBlogModule);
                }
            }
        }

        // The first call creates the adapter around the current lists. Later calls hand it the
        // possibly replaced list and maps and refresh all rows.
        if (mTopStoriesRecyclerView.getAdapter() == null) {
            mTopStoriesModuleAdapter = new TopStoriesModuleAdapter(getActivity(), mTopStoriesRecyclerView, mModuleList, mVideoRenditionsMap, mSlideshowMap, mTopStoriesSection);
            mTopStoriesRecyclerView.setAdapter(mTopStoriesModuleAdapter);
            mTopStoriesModuleAdapter.setOutbrainListener(this);
        }
        else {
            mTopStoriesModuleAdapter = ((TopStoriesModuleAdapter) mTopStoriesRecyclerView.getAdapter());
            mTopStoriesModuleAdapter.setModulesList(mModuleList);
            mTopStoriesModuleAdapter.setVideoRenditionsMap(mVideoRenditionsMap);
            mTopStoriesModuleAdapter.setSlideshowMap(mSlideshowMap);
            mTopStoriesModuleAdapter.notifyDataSetChanged();
        }

        // The old scroll listener is removed before a new one is added, so only one stays
        // attached.
        if (topStoriesScrollListener != null) {
            mTopStoriesRecyclerView.removeOnScrollListener(topStoriesScrollListener);
        }
        topStoriesScrollListener = new InlineRecyclerViewScrollListener(mLinearLayoutManager, getContext());
        mTopStoriesRecyclerView.addOnScrollListener(topStoriesScrollListener);

        // A Britevex ad module is created only when the top stories section supplied a key.
        if(!TextUtils.isEmpty(mBritevexKey)) {
            // A new ad module is built on every call while a key is set.
            mBritevexAdModule = new BritevexAdModule(getContext(), mBritevexKey, this);
        }
    }

    /**
     * One-shot: the flag is cleared once the listener is registered. On the next layout the
     * listener looks at row 0. If that row is a TakeoverViewHolder with video that allows
     * autoplay, has a container and has a guid above 0, the listener plays that video with the
     * saved audio default. The listener removes itself after that first layout, whether or not it
     * played anything.
     */
    private void startAutoPlayVideoForTakeoverModuleLiveVideo() {
        if (mShouldStartAutoplayForTakeoverLive && mTopStoriesRecyclerView != null
                && mTopStoriesModuleAdapter != null && mTopStoriesModuleAdapter.hasTakeoverModule()) {
            mTopStoriesRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View viewAtPositionZero = mTopStoriesRecyclerView.getLayoutManager().findViewByPosition(FIRST_ELEMENT_INDEX);
                    if (viewAtPositionZero != null && viewAtPositionZero.getTag() instanceof TakeoverViewHolder) {
                        if (((TakeoverViewHolder) viewAtPositionZero.getTag()).hasTakeoverVideo()) {
                            TakeoverViewHolder takeoverViewHolder = (TakeoverViewHolder) viewAtPositionZero.getTag();
                            RelativeLayout videoContainerPortrait = takeoverViewHolder.getFirstVideoSubModuleVideoContainer();
                            long firstVideoSubModuleGuid = takeoverViewHolder.getFirstVideoSubModuleGuid();
                            if (takeoverViewHolder.isShouldAutoplayInlineVideo() && videoContainerPortrait != null && firstVideoSubModuleGuid > 0) {
                                mTopStoriesRecyclerView.playInlineVideoForTakeoverModule(takeoverViewHolder.getVideoRendition(), takeoverViewHolder.getTakeoverLiveVideoNewsItem(),
                                        takeoverViewHolder, true, AbcPreferences.getVideoPlayerAudioDefaultState(getContext()), firstVideoSubModuleGuid, videoContainerPortrait);
                            }
                        }
                    }
                    removeOnGlobalLayoutListener(mTopStoriesRecyclerView ,this);
                }
            });
            mShouldStartAutoplayForTakeoverLive = false;
        }
    }

    /**
     * Uses the older removal method name below Jelly Bean and the current one on later versions.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Called by the top stories loader. Its value decides when that loader is destroyed and when
     * the spinner is hidden.
     */
    @Override
    public void toggleNetworkCallComplete(boolean isNetworkCallComplete) {
        mIsNetworkCallComplete = isNetworkCallComplete;
    }

    /**
     * An IllegalArgumentException from the unregister call is swallowed.
     */
    public void unregisterBroadcastReciever() {
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            return;
        }
    }

    /**
     * Sends a local broadcast, which each registered instance of this fragment handles by
     * auto-starting the rendition; a null context sends nothing.
     */
    public static void sendVideoPlaylistBroadcast(Context context, VideoRendition videoRendition, int currentPosition) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(TopStoriesModuleFragment.BROADCAST_ACTION);
        intent.putExtra(EXTRA_VIDEO_RENDITION, videoRendition);
        intent.putExtra(EXTRA_PROGRESS, currentPosition);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Does nothing without an adapter.
     */
    private void setModuleAtTopOfTopStories(Module module) {
        if (mTopStoriesModuleAdapter != null) {
            mTopStoriesModuleAdapter.addItemAtPosition(FIRST_ELEMENT_INDEX, module);
        }
    }

}
