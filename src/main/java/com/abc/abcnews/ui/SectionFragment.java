/*
 * Shows one news section as a vertical list of modules in a RecyclerView, with one module per news
 * item. When the arguments carry a Module, its items are laid out at once in film-strip form.
 * Otherwise a loader queries the section, and sectionOnLoadFinished turns each cursor row into a
 * module, groups items by channel title, and appends Outbrain and Britevex content. In both paths
 * the first item becomes featured content only if it has a detail image, and an alert sign-up
 * widget is added when the list is not empty. Slideshow data comes back later through
 * slideshowsOnLoadFinished. onCreateView must read the arguments before onActivityCreated builds
 * the adapter and chooses a path.
 */
package com.abc.abcnews.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.adapters.TopStoriesModuleAdapter;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.loader.SectionSlideshowLoader;
import com.abc.abcnews.data.table.Channel;
import com.abc.abcnews.data.table.Image;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.model.ModuleRecyclerViewType;
import com.abc.abcnews.model.ModuleType;
import com.abc.abcnews.ui.alertSignUpWidget.AlertWidgetUtils;
import com.abc.abcnews.ui.modules.OutbrainModule;
import com.abc.abcnews.ui.modules.BritevexAdModule;
import com.abc.abcnews.ui.modules.viewholders.OutbrainViewHolder;
import com.abc.abcnews.ui.modules.viewholders.BritevexAdModuleAvailableListener;
import com.abc.abcnews.ui.sections.SectionLoaderCallback;
import com.abc.abcnews.ui.sections.SectionOnLoadFinishedCallback;
import com.abc.abcnews.ui.sections.SectionsOnScrollListener;
import com.abc.abcnews.ui.sections.SlideshowLoaderCallback;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.SectionModuleHelper;
import com.abc.abcnews.util.BritevexUtil;
import com.abc.abcnews.util.StringUtils;
import com.torlator.ui.stackedlist.StackableArrayAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SectionFragment displays the NewsItems of a particular section.
 */
public class SectionFragment extends BaseFragment implements PagerListener, RefreshableI,
        SectionOnLoadFinishedCallback, SlideshowLoaderCallback, BritevexAdModuleAvailableListener,
        OutbrainViewHolder.OutbrainStorySelectionListener {

    public static final String KEY_INDEX = "com.abc.abcnews.section_fragment.key_index";
    public static final String KEY_TOP = "com.abc.abcnews.section_fragment.key_top";
    public static final String ARG_SECTION = "argSection";
    public static final String ARG_MODULE = "argModule";
    public static final String ARG_SHOW_CHANNEL_HEADER = "argShowChannelHeader";
    /**
     * One loader id, shared by initLoader, restartLoader and destroyLoader, so a refresh replaces
     * the running section query instead of adding a second one.
     */
    public static final int LOADER_SECTION = 1;

    /**
     * The first newInstance writes this key, with the int boxed to an Integer so putSerializable
     * accepts it.
     */
    private static final String ARG_CHANNEL_SIZE_LIMIT = "arg_channel_size";
    /**
     * The bound fields are package-visible because SectionFragment$$ViewBinder assigns them
     * directly.
     */
    @Bind(R.id.news_recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.progressBar)
    View progressBar;
    @Bind(R.id.section_swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Set only on the loader path; refresh restarts the loader with it.
     */
    SectionLoaderCallback mLoaderCallback;
    private SectionsOnScrollListener mSectionsOnScrollListener;
    /**
     * Rebuilt from scratch on every load; its order is the order the adapter displays.
     */
    private List<Module> mModules = new ArrayList<>();
    private TopStoriesModuleAdapter mRecyclerAdapter;
    private List<NewsItem> mNewsItems = new ArrayList<>();

    /**
     * Keyed by channel title in first-seen order; each value collects that channel's items from
     * the current load.
     */
    LinkedHashMap<String, Channel> mChannels = new LinkedHashMap<>();
    /**
     * Created lazily by prepChannelSections; once created it is only emptied, never replaced.
     */
    private LinkedHashMap<String, StackableArrayAdapter<NewsItem>> mSectionAdapters;
    private List<Slideshow> mSlideshows = new ArrayList<>();
    private boolean mAdSectionAdded = false;
    private Module mModule;
    private View mRoot;
    private Section mSection;
    private String mBritevexKey;
    private BritevexAdModule mBritevexAdModule;
    private boolean mBritevexAdsEnabled;
    /**
     * Lets onResume refetch Outbrain only for the page currently shown in the pager.
     */
    private boolean mIsPageInView;
    private OutbrainModule mOutbrainModule;
    /**
     * Suppresses exactly one Outbrain refetch after the user opens one of its stories.
     */
    private boolean mWasOutbrainOpened;
    /**
     * True while a swipe-started load is pending; sectionOnLoadFinished resets it.
     */
    private boolean mIsPullToRefresh;

    public SectionFragment() {
        super();
    }

    /**
     * Supply a News Section identifier as an argument.
     *
     * @return A new instance of fragment SectionFragment.
     */
    public static SectionFragment newInstance(Section section, int channelSizeLimit) {
        // The limit is stored in the arguments alongside the section.
        SectionFragment fragment = new SectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SECTION, section);
        args.putSerializable(ARG_CHANNEL_SIZE_LIMIT, channelSizeLimit);
        fragment.setArguments(args);
        return fragment;
    }

    public static SectionFragment newInstance(Section section, boolean showChannelHeader) {
        SectionFragment fragment = new SectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SECTION, section);
        args.putSerializable(ARG_SHOW_CHANNEL_HEADER, showChannelHeader);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The caller's bundle itself becomes the arguments and gains the section entry; a null bundle
     * is replaced with an empty one.
     */
    public static SectionFragment newInstance(Section section, Bundle bundle) {
        SectionFragment fragment = new SectionFragment();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable(ARG_SECTION, section);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With a module present, onActivityCreated lays its items out directly and never starts the
     * section loader.
     */
    public static SectionFragment newInstance(Section section, Module module) {
        SectionFragment fragment = new SectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODULE, module);
        args.putSerializable(ARG_SECTION, section);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds a featured content module for the first item when it has a detail image.
     */
    private void addAsFeaturedContentModule(NewsItem newsItem) {
        addAsFeaturedContentModule(newsItem, false);
    }

    /**
     * In film-strip mode a slideshow keeps FEATURED_CONTENT_SLIDE_SHOW, and any other item becomes
     * FILM_STRIP_FEATURED_CONTENT; outside that mode an article gets FEATURED_CONTENT_ARTICLE.
     */
    private void addAsFeaturedContentModule(NewsItem newsItem, boolean isModuleSetUpForFilmStrip) {
        ModuleRecyclerViewType type = newsItem instanceof Slideshow
                ? ModuleRecyclerViewType.FEATURED_CONTENT_SLIDE_SHOW
                : ModuleRecyclerViewType.FEATURED_CONTENT_ARTICLE;
        if (isModuleSetUpForFilmStrip && type != ModuleRecyclerViewType.FEATURED_CONTENT_SLIDE_SHOW) {
            type = ModuleRecyclerViewType.FILM_STRIP_FEATURED_CONTENT;
        }

        mModules.add(new Module()
                .setModuleRecyclerViewType(type)
                .setTitle(ModuleType.FEATURED_CONTENT.getTitle())
                .addNewsItem(newsItem));
    }

    /**
     * Adds a headline list module for items that are not shown as featured content.
     */
    private void addAsHeadlineListModule(NewsItem newsItem) {
        addAsHeadlineListModule(newsItem, false);
    }

    /**
     * The base type comes from SectionModuleHelper; film-strip mode replaces every type except
     * HEADLINE_LIST_SLIDESHOW with FILM_STRIP_HEADLINE.
     */
    private void addAsHeadlineListModule(NewsItem newsItem, boolean isModuleSetUpForFilmStrip) {
        ModuleRecyclerViewType type = SectionModuleHelper.getModuleRecyclerViewType(ModuleType.HEADLINE_LIST, newsItem, false);
        if (isModuleSetUpForFilmStrip && type != ModuleRecyclerViewType.HEADLINE_LIST_SLIDESHOW) {
            type = ModuleRecyclerViewType.FILM_STRIP_HEADLINE;
        }
        mModules.add(new Module()
                .setModuleRecyclerViewType(type)
                .setTitle(ModuleType.HEADLINE_LIST.getTitle())
                .addNewsItem(newsItem));
    }

    private void addOutbrainModule() {
        // Appended only when configuration allows it and at least one item module exists, so an
        // empty section shows no Outbrain block.
        if (WebConfigurationManager.shouldShowOutbrain() && AbcNewsUtil.isNotEmpty(mModules)) {
            mModules.add(mOutbrainModule);
        }
    }

    /**
     * Shows the spinner and empties any per-channel adapters before a reload.
     */
    private void clearList() {
        mRoot.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        prepChannelSections();
    }

    /**
     * After a story opened from Outbrain, the next call skips the fetch and resets the flag, so
     * the call after that fetches again.
     */
    private void fetchOutbrain() {
        if (mOutbrainModule != null && !mWasOutbrainOpened) {
            mOutbrainModule.fetchOutbrainItems();
        }

        mWasOutbrainOpened = false;
    }

    private void initOutbrainModule() {
        // Reads the Outbrain URL from the section ref, so it must run after mSection is set in
        // onCreateView.
        if (WebConfigurationManager.shouldShowOutbrain() && mSection != null) {
            mOutbrainModule = new OutbrainModule(
                    AbcNewsUtil.getOutbrainUrlFromRef(mSection.getRef()),
                    getContext().getResources().getString(R.string.outbrain_index_pages_widget_id)
            );
        }
    }

    private void initializeBritevex() {
        // The previous ad module is destroyed before it is replaced, so only the newest one stays
        // live.
        if (mBritevexAdModule != null) {
            mBritevexAdModule.onDestroy();
        }
        mBritevexAdModule = new BritevexAdModule(getContext(), mBritevexKey, this);
    }

    private boolean isModuleNotAvailable() {
        return mModule == null;
    }

    private void prepChannelSections() {
        if (mSectionAdapters == null) {
            mSectionAdapters = new LinkedHashMap<>();
        } else {
            // Existing adapters keep their map entries but lose their contents.
            for (Map.Entry<String, StackableArrayAdapter<NewsItem>> entry
                    : mSectionAdapters.entrySet()) {
                entry.getValue()
                        .clear();
            }
        }
    }

    /**
     * Only position 0 can be featured. For example, if the first item has no detail image it
     * becomes a headline, and no later item is promoted in its place.
     */
    private boolean shouldBeAFeaturedContentModule(int index, NewsItem newsItem) {
        String imageUrl = newsItem.getImageUrl(Image.ImageType.DETAIL);
        boolean result = false;

        if (index == 0 && StringUtils.isNonEmpty(imageUrl)) {
            result = true;
        }
        return result;
    }

    /**
     * Builds the module path from the passed Module: items get film-strip types, and no channels,
     * Outbrain or Britevex are added.
     */
    private void showModuleList() {
        mModules.clear();
        mNewsItems.clear();
        mChannels.clear();
        mSlideshows.clear();
        int moduleIndex = 0;
        for (NewsItem newsItem : mModule.getNewsItems()) {
            if (newsItem instanceof Slideshow) {
                mSlideshows.add((Slideshow) newsItem);
            }
            mNewsItems.add(newsItem);

            if (shouldBeAFeaturedContentModule(moduleIndex, newsItem)) {
                addAsFeaturedContentModule(newsItem, true);
            } else {
                addAsHeadlineListModule(newsItem, true);
            }
            moduleIndex++;
        }

        if (AbcNewsUtil.isNotEmpty(mModules)) {
            addAlertSignUpWidget();
        }

        // The adapter is emptied and refilled in mModules order, so the widget appended above
        // shows after the items.
        mRecyclerAdapter.clear();
        for (Module module : mModules) {
            mRecyclerAdapter.addItem(module);
        }

        // Slideshow details load asynchronously and come back through slideshowsOnLoadFinished.
        SectionSlideshowLoader.getSlideshowData(getContext(), mSlideshows, this);
    }

    public void addAlertSignUpWidget() {
        // The helper's returned list replaces mModules, so later additions go to that list.
        mModules = AlertWidgetUtils.addAlertSignupWidgetModule(getContext(), mSection, mModules);
    }

    public void enableRefresh(int sdkVersion) {
        // Below Lollipop, pull-to-refresh stays disabled as onActivityCreated left it.
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Relies on mSection and mModule having been read from the arguments in onCreateView.
        super.onActivityCreated(savedInstanceState);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerAdapter = new TopStoriesModuleAdapter(getActivity(), mSection);
        mRecyclerAdapter.setUsedForGeneralSections(true);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerAdapter.setOutbrainListener(this);
        mSectionsOnScrollListener = new SectionsOnScrollListener(getArguments());
        mRecyclerView.addOnScrollListener(mSectionsOnScrollListener);
        if (isModuleNotAvailable()) {
            mLoaderCallback = new SectionLoaderCallback(getActivity(), mSection, this, mIsPullToRefresh);
            // The section ref goes into the arguments that are handed to the loader as its args.
            getArguments().putString("com.abcnews.section_loader.ref", mSection.getRef());
            getLoaderManager().initLoader(LOADER_SECTION, getArguments(), mLoaderCallback);
            // Disabled until the first load finishes; enableRefresh switches it on at the end of
            // sectionOnLoadFinished.
            mSwipeRefreshLayout.setEnabled(false);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mIsPullToRefresh = true;
                    // A fresh callback carries the pull-to-refresh flag for this load only.
                    SectionLoaderCallback callback = new SectionLoaderCallback(getActivity(), mSection, SectionFragment.this, mIsPullToRefresh);
                    getArguments().putString("com.abcnews.section_loader.ref", mSection.getRef());
                    if (!mIsPullToRefresh) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    getLoaderManager().restartLoader(LOADER_SECTION, getArguments(), callback);
                    // A swipe also refreshes the Outbrain block, subject to the skip-once rule in
                    // fetchOutbrain.
                    fetchOutbrain();
                }
            });
        } else {
            // The module path has no loader, so swiping stays off and the spinner is hidden at
            // once.
            showModuleList();
            mSwipeRefreshLayout.setEnabled(false);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without config data the Britevex flag stays false.
        if (WebConfigurationManager.getInstance().getMainConfigData() != null) {
            mBritevexAdsEnabled = WebConfigurationManager.getInstance().getMainConfigData().getBritevexFlag();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds it to the container.
        mRoot = inflater.inflate(R.layout.frag_section, container, false);
        ButterKnife.bind(this, mRoot);
        // An absent ARG_MODULE yields null, which selects the loader path.
        mModule = (Module) getArguments().get(ARG_MODULE);
        mSection = (Section) getArguments().get(ARG_SECTION);

        // Every newInstance stores a section, which this line needs to be non-null.
        mBritevexKey = mSection.getBritevexKey();
        initOutbrainModule();
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader is stopped before its callback is torn down, so no further results reach this
        // fragment.
        getLoaderManager().destroyLoader(LOADER_SECTION);

        if (mLoaderCallback != null) {
            mLoaderCallback.onDestroy();
        }

        // The adapter was created in onActivityCreated, which runs before any view teardown.
        mRecyclerAdapter.onDestroy();

        if (mBritevexAdModule != null) {
            mBritevexAdModule.onDestroy();
        }
        if (mSwipeRefreshLayout != null) {
            // Removing the listener drops the anonymous class's reference to this fragment.
            mSwipeRefreshLayout.setOnRefreshListener(null);
        }
    }

    @Override
    public void onOutbrainStorySelected() {
        mWasOutbrainOpened = true;
    }

    @Override
    public void onPagedAway() {
        mIsPageInView = false;
    }

    @Override
    public void onPagedTo(boolean isSwiping) {
        // The flag is set once, on the first page-to while Britevex ads are off.
        if (!mAdSectionAdded && !mBritevexAdsEnabled) {
            try {
                mAdSectionAdded = true;
            } catch (IndexOutOfBoundsException | NullPointerException e) {
            }
        }
        mIsPageInView = true;

        fetchOutbrain();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page refetches on resume; pages loaded off screen wait for onPagedTo.
        if (mIsPageInView) {
            fetchOutbrain();
        }
    }

    @Override
    public void onBritevexAdModuleAvailable(Module module) {
        // An ad that arrives before the adapter exists is dropped.
        if (mRecyclerAdapter != null) {
            BritevexUtil.addBritevexAdModuleToTopStoriesAdapter(module, mRecyclerAdapter);
        }
    }

    @Override
    public void refresh() {
        // Brute-force invalidating section query result to force a sync.
        getActivity().getSharedPreferences("abc_news", Context.MODE_PRIVATE)
                .edit()
                .putLong("prefSection" + mSection.getRef(), -1)
                .commit();
        clearList();
        getArguments().putString("com.abcnews.section_loader.ref", mSection.getRef());
        getLoaderManager().restartLoader(LOADER_SECTION, getArguments(), mLoaderCallback);
    }

    @Override
    public void sectionOnLoadFinished(Cursor data, boolean hideProgressBar) {
        // Everything derived from the previous load is cleared, so a reload never duplicates rows.
        mModules.clear();
        mNewsItems.clear();

        mChannels.clear();
        mSlideshows.clear();
        int moduleIndex = 0;
        // An empty cursor skips the loop but still clears the adapter, stops the spinners and
        // enables refresh.
        if (data.getCount() > 0) {
            data.moveToFirst();
            while (!data.isAfterLast()) {
                NewsItem newsItem = NewsItem.readFromCursor(data, null);
                Channel channel = Channel.readFromCursor(data, null);

                // Items are grouped under the first Channel seen for each title. For example, rows
                // with channels A, B, A give A holding items 1 and 3 and B holding item 2.
                if (!mChannels.containsKey(channel.getTitle())) {
                    mChannels.put(channel.getTitle(), channel);
                }

                mChannels.get(channel.getTitle())
                        .addNewsItem(newsItem);

                if (newsItem instanceof Slideshow) {
                    mSlideshows.add((Slideshow) newsItem);
                }

                mNewsItems.add(newsItem);

                if (shouldBeAFeaturedContentModule(moduleIndex, newsItem)) {
                    addAsFeaturedContentModule(newsItem);
                } else {
                    addAsHeadlineListModule(newsItem);
                }
                moduleIndex++;
                data.moveToNext();
            }
        }

        mSwipeRefreshLayout.setRefreshing(false);
        mIsPullToRefresh = false;
        // The progress bar field can be null after the views are unbound.
        if (progressBar != null && hideProgressBar) {
            progressBar.setVisibility(View.GONE);
        }

        // The widget goes first and Outbrain second, so Outbrain ends the list.
        if (AbcNewsUtil.isNotEmpty(mModules)) {
            addAlertSignUpWidget();
            addOutbrainModule();
        }

        mRecyclerAdapter.clear();
        for (Module module : mModules) {
            mRecyclerAdapter.addItem(module);
        }

        SectionSlideshowLoader.getSlideshowData(getContext(), mSlideshows, this);
        // A new Britevex module is created on each load while a key is present. Its ad arrives
        // later through onBritevexAdModuleAvailable.
        if (mSection != null && !TextUtils.isEmpty(mBritevexKey)) {
            initializeBritevex();
        }

        // Refresh is enabled only once a load completes, so a swipe cannot start before the first
        // result.
        enableRefresh(Build.VERSION.SDK_INT);
    }

    @Override
    public void slideshowsOnLoadFinished() {
        // Keyed by GUID; a repeated GUID keeps the slideshow that comes later in the list.
        final LongSparseArray<Slideshow> mSlideshowMap = new LongSparseArray<>();
        for (Slideshow slideshow : mSlideshows) {
            mSlideshowMap.put(slideshow.getGuidLong(), slideshow);
        }
        if (getActivity() != null) {
            // The adapter is updated on the UI thread, and not at all once the fragment is
            // detached and getActivity returns null.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRecyclerAdapter.setSlideshowMap(mSlideshowMap);
                }
            });
        }
    }
}
