/*
 * Turns a parsed ConfigModel into the app's in-memory navigation lists and writes them through to
 * storage. Either constructor gets the MainConfigModel and, given a Context, runs
 * processConfigData, which builds the section list and the originals-and-shows list and saves
 * them, saves podcasts and full-episode preferences, and builds the ad and events configs. While
 * it builds sections it also fills two Top Stories lookup maps, keyed by the same URL keys that
 * getUrlKeyForCurrentTimeAndDay picks from today's daypart schedule. Callers can then reorder
 * either list by positions stored in SharedPreferences. loadFeaturedVideos fetches the feed of the
 * first video index section on a background callback.
 */
package com.abc.abcnews.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.abc.abcnews.R;
import com.abc.abcnews.ads.AdPlatformWrapper;
import com.abc.abcnews.data.gsonModels.MainConfig.BreakingNewsMainConfigModel;
import com.abc.abcnews.data.gsonModels.MainConfig.ConfigModel;
import com.abc.abcnews.data.gsonModels.MainConfig.FullEpisodesMainConfigModel;
import com.abc.abcnews.data.gsonModels.MainConfig.MainConfigDayparts.MainConfigDaypart;
import com.abc.abcnews.data.gsonModels.MainConfig.MainConfigDayparts.MainConfigDaypartSchedule;
import com.abc.abcnews.data.gsonModels.MainConfig.MainConfigModel;
import com.abc.abcnews.data.gsonModels.MainConfig.PodcastMainConfigModel;
import com.abc.abcnews.data.gsonModels.MainConfig.SectionsMainConfigModel;
import com.abc.abcnews.data.gsonModels.MainConfig.ShowMainConfigModel;
import com.abc.abcnews.data.gsonModels.SectionsFeedModel;
import com.abc.abcnews.data.loader.AbcLoaderHelper.SectionType;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.data.table.Original;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Show;
import com.abc.abcnews.data.table.VideoIndexSection;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.AbcPreferences;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * MainConfig is a wrapper class for our ConfigModel. It should be used more as a
 * helper from which to get config info from.
 * There should be only one instance of MainConfig at a time since it refreshes the database from the ConfigModel
 */

public class MainConfig {
    /**
     * Section ref of Top Stories. It is matched case-insensitively when placing and finding the
     * section, case-sensitively in getTopStoriesMainConfigModel, and passed verbatim as the
     * sectionRef query argument by TopStoriesManager.
     */
    public static final String TOP_STORIES_REF = "topstories";
    /**
     * Insert position that puts Top Stories and top originals ahead of everything else in their
     * lists.
     */
    private static final int ANCHOR_TOP_INDEX = 0;
    /**
     * Only the Reader constructor assigns this, so getConfigModel returns null for an instance
     * built from a ConfigModel.
     */
    public ConfigModel mConfigModel;
    public EventsConfig events;
    /* A time depicting the last time the config was downloaded */
    public long lastDownloadTime;
    private MainConfigModel mMainConfigModel;
    /**
     * Holds the saved-articles entry plus one entry per non-null section model, with Top Stories
     * moved to index 0. getUserPreferredSectionList may replace it with a reordered copy.
     */
    private List<Section> mSectionList;
    private List<Section> mOriginalsAndShowsList;
    public AdPlatformWrapper.AdConfig adConfig;
    private Context mContext;
    /**
     * Written from the OkHttp callback thread in loadFeaturedVideos and read through the getter on
     * other threads, so volatile makes the finished model visible once assigned.
     */
    private volatile SectionsFeedModel mFeaturedVideoSectionModel;
    /**
     * Both maps stay null until a Top Stories section is built, so their key lookups return null
     * in that case.
     */
    private Map<String, String> mTopStoriesUrlMap;
    private Map<String, String> mTopStoriesCsidMap;


    /**
     * The Context is needed for processing. Without it, only the MainConfigModel is kept and both
     * lists remain null.
     */
    public MainConfig(Context context, ConfigModel configModel) {
        if (configModel != null) {
            mMainConfigModel = configModel.getConfig();
            if (context != null) {
                processConfigData(context);
            }
        }
    }

    /**
     * A Reader that Gson cannot turn into a ConfigModel leaves every field null, and no processing
     * happens.
     */
    public MainConfig(Context context, Reader jsonDataReader) {
        mConfigModel = AbcNewsUtil.fromJson(jsonDataReader, ConfigModel.class);
        if (mConfigModel != null) {
            mMainConfigModel = mConfigModel.getConfig();
            if (context != null) {
                processConfigData(context);
            }
        }
    }

    /**
     * The saved-articles entry exists only in memory. saveSectionsToDatabase skips its ref, but it
     * still counts toward the list size that getUserPreferredSectionList compares against stored
     * keys.
     */
    private void addSavedArticlesSection(Context context) {
        if (context != null) {
            Section savedArticles = new Section();
            String navigationTitle = context.getString(R.string.navigation_drawer_saved);
            savedArticles.setTitle(navigationTitle);
            savedArticles.setRef("savedArticles");
            savedArticles.setShortTitle(navigationTitle);
            mSectionList.add(savedArticles);
        }
    }

    /**
     * Removes each stored position key listed under preferenceRef, then the list entry itself.
     * commit writes synchronously, so the next reorder call sees no stored order.
     */
    private void clearSectionSharedPrefs(Context context, SharedPreferences preferences, String preferenceRef) {
        Set<String> referecenKeys = AbcPreferences.getReferenceKeys(context, preferenceRef);
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : referecenKeys) {
            editor.remove(key);
        }
        editor.remove(preferenceRef);
        editor.commit();
    }

    /**
     * Returns the first daypart whose day string maps to today's Calendar.DAY_OF_WEEK, or null
     * when none matches or no model was parsed.
     */
    private MainConfigDaypart getCurrentDay() {
        if (mMainConfigModel != null) {
            Calendar calendar = Calendar.getInstance();
            int today = calendar.get(Calendar.DAY_OF_WEEK);
            List<MainConfigDaypart> webDayparts = mMainConfigModel.getDayparts();
            for (MainConfigDaypart daypart : webDayparts) {
                int day = MainConfigDaypart.mapStringDayToCalendarDay(daypart.getDay());
                if (today == day) {
                    return daypart;
                }
            }
        }
        return null;
    }

    /**
     * The first VideoIndexSection wins, and its "featureURL" value is returned. With no such
     * section, an empty string is returned.
     */
    private String getFeaturedVideoURL() {
        if (AbcNewsUtil.isNotEmpty(mSectionList)) {
            for (Section section : mSectionList) {
                if (section instanceof VideoIndexSection) {
                    return ((VideoIndexSection) section).getUrl("featureURL");
                }
            }
        }
        return "";
    }

    /**
     * Returns the section model that holds all config data for Top Stories.
     */
    private SectionsMainConfigModel getTopStoriesMainConfigModel() {
        if (mMainConfigModel != null) {
            if (AbcNewsUtil.isNotEmpty(mMainConfigModel.getSectionModelList())) {
                for (SectionsMainConfigModel sectionModel : mMainConfigModel.getSectionModelList()) {
                    if (TOP_STORIES_REF.equals(sectionModel.getRef())) {
                        return sectionModel;
                    }
                }
            }
        }
        return null;
    }

    /**
     * mContext must be set first, because list building and the database saves read it rather than
     * the argument. The lists must be fresh, because both initializers append to whatever is
     * already in them.
     */
    private void processConfigData(Context context) {
        mContext = context;
        mSectionList = new ArrayList<>();
        mOriginalsAndShowsList = new ArrayList<>();
        initializeSectionList();
        initializeOriginalAndShowsList();
        savePodcastsToDatabase();
        saveFullEpisodesData();
        adConfig = new AdPlatformWrapper.AdConfig(mMainConfigModel.getAd());
        events = new EventsConfig(mMainConfigModel.getEvents());
    }

    private void saveFullEpisodesData() {
        if (mMainConfigModel != null) {
            FullEpisodesMainConfigModel fullEpisodesMainConfigModel = mMainConfigModel.getFullEpisodesMainConfig();
            if (fullEpisodesMainConfigModel != null) {
                FullEpisodesMainConfigModel.setFullEpisodesPreferences(mContext, fullEpisodesMainConfigModel);
            }
        }
    }

    /**
     * Runs only at the end of initializeOriginalAndShowsList, so it saves the list in its built
     * order with top originals first.
     */
    private void saveOriginalsAndShowsToDatabase() {
        if (mMainConfigModel != null && mOriginalsAndShowsList != null) {
            for (Section originalOrShow : mOriginalsAndShowsList) {
                if (originalOrShow != null ) {
                    ShowMainConfigModel.saveToDatabase(mContext, originalOrShow);
                }
            }
        }
    }

    private void savePodcastsToDatabase() {
        if (mMainConfigModel != null) {
            List<PodcastMainConfigModel> podcasts = mMainConfigModel.getPodcastsList();
            if (podcasts != null) {
                for (PodcastMainConfigModel podcastMainConfigModel : podcasts) {
                    if (podcastMainConfigModel != null) {
                        PodcastMainConfigModel.saveToDatabase(mContext, podcastMainConfigModel);
                    }
                }
            }
        }
    }

    /**
     * Every section except the in-memory saved-articles entry is written through
     * SectionsMainConfigModel.
     */
    private void saveSectionsToDatabase() {
        if (mMainConfigModel != null && mSectionList != null) {
            for (Section section : mSectionList) {
                if (section != null) {
                    if (!"savedArticles".equals(section.getRef())) {
                        SectionsMainConfigModel.saveToDatabase(mContext, section);
                    }
                }
            }
        }
    }

    /**
     * Reads the raw Top Stories section model from the config, not the built Section. It is called
     * each time a Top Stories section is added, and each call replaces both maps.
     */
    private void setupTopStoriesSectionUrlAndCsid() {
        SectionsMainConfigModel sectionModel = getTopStoriesMainConfigModel();
        if (sectionModel != null) {
            mTopStoriesUrlMap = new HashMap<>();
            mTopStoriesUrlMap.put("morningUrl", sectionModel.getMorningUrl());
            mTopStoriesUrlMap.put("afternoonUrl", sectionModel.getAfternoonUrl());
            mTopStoriesUrlMap.put("eveningUrl", sectionModel.getEveningUrl());
            mTopStoriesUrlMap.put("saturdayUrl", sectionModel.getSaturdayUrl());
            mTopStoriesUrlMap.put("sundayUrl", sectionModel.getSundayUrl());
            mTopStoriesCsidMap = new HashMap<>();
            mTopStoriesCsidMap.put("ad-csid", sectionModel.getAdCsid());
            // Edition-specific ad CSIDs reuse the URL map's keys, so one key from
            // getUrlKeyForCurrentTimeAndDay selects both. For example, "eveningUrl" gives
            // getEveningUrl and getAdCsidEveningEdition. "morningUrl" and "afternoonUrl" have no
            // CSID entry and return null, leaving "ad-csid" as the general value.
            mTopStoriesCsidMap.put("eveningUrl", sectionModel.getAdCsidEveningEdition());
            mTopStoriesCsidMap.put("saturdayUrl", sectionModel.getAdCsidSaturdayMorningEdition());
            mTopStoriesCsidMap.put("sundayUrl", sectionModel.getAdCsidSundayMorningEdition());
        }
    }

    public ConfigModel getConfigModel() {
        return mConfigModel;
    }

    public SectionsFeedModel getFeaturedVideoSectionModel() {
        return mFeaturedVideoSectionModel;
    }

    public MainConfigModel getMainConfig() {
        return mMainConfigModel;
    }

    public List<Section> getOriginalAndShowsList() {
        return mOriginalsAndShowsList;
    }

    public List<Section> getSectionList() {
        return mSectionList;
    }

    public String getTopStoriesCsidForKey(String key) {
        if (mTopStoriesCsidMap != null) {
            return mTopStoriesCsidMap.get(key);
        }
        return null;
    }

    /**
     * Linear scan that skips null entries. Top Stories normally sits at index 0 after building,
     * but a stored user order can move it.
     */
    public Section getTopStoriesSection() {
        if (mSectionList != null) {
            for (int i=0;i<mSectionList.size();i++) {
                Section section = mSectionList.get(i);
                if (section != null && TOP_STORIES_REF.equalsIgnoreCase(section.getRef())) {
                    return section;
                }
            }
        }
        return null;
    }

    public String getTopStoriesUrlForKey(String key) {
        if (mTopStoriesUrlMap != null) {
            return mTopStoriesUrlMap.get(key);
        }
        return null;
    }

    /**
     * Returns the URL key of the first schedule entry in today's daypart that contains the current
     * hour and minute. It returns null when no daypart matches today or no schedule entry covers
     * the time.
     */
    public String getUrlKeyForCurrentTimeAndDay() {
        Calendar calendar = Calendar.getInstance();
        MainConfigDaypart mainConfigDaypart = getCurrentDay();
        if (mainConfigDaypart != null) {
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY); // current hour in 24 hour format
            int currentMinutes = calendar.get(Calendar.MINUTE);
            List<MainConfigDaypartSchedule> mainConfigDaypartSchedules = mainConfigDaypart.getSchedule();
            for (MainConfigDaypartSchedule schedule : mainConfigDaypartSchedules) {
                if (schedule.isDuring(currentHour, currentMinutes)) {
                    return schedule.getUrl();
                }
            }
        }
        return null;
    }

    /**
     * Reorders the originals-and-shows list using positions stored under each section ref in the
     * "abc_news" preferences. For example, list [A,B,C] with stored A→2, B→0, C→1 becomes [B,C,A].
     * A null Context returns a new empty list and leaves the field untouched.
     */
    public ArrayList<Section> getUserPreferredOriginalAndShowList(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        if (AbcNewsUtil.isNotEmpty(mOriginalsAndShowsList)) {
            Set<String> referecenKeys = AbcPreferences.getReferenceKeys(context, "ShowsReferenceKeys");
            // A stored key count that differs from the list size means the saved order no longer
            // fits this config. The stored order is cleared and the list is returned in config
            // order.
            if (referecenKeys.size() != mOriginalsAndShowsList.size()) {
                clearSectionSharedPrefs(context, sharedPreferences, "ShowsReferenceKeys");
            } else {
                try {
                    // The list is pre-filled with nulls so set() can place sections at any stored
                    // index up to size - 1.
                    List<Section> updatedOriginalsAndShowsList = new ArrayList<>(mOriginalsAndShowsList.size());
                    for (int i = 0; i < mOriginalsAndShowsList.size(); i++) {
                        updatedOriginalsAndShowsList.add(null);
                    }
                    for (Section section : mOriginalsAndShowsList) {
                        if (section != null) {
                            // A ref with no stored position reads -1, and an index at or past the
                            // size also fails. Either throws IndexOutOfBoundsException, which
                            // clears the stored order and leaves the field in config order. If two
                            // refs share an index, the later one takes the slot and another slot
                            // stays null.
                            updatedOriginalsAndShowsList.set(sharedPreferences.getInt(section.getRef(), -1), section);
                        }
                    }
                    // The reordered copy replaces the field, so later calls reorder the already
                    // reordered list.
                    mOriginalsAndShowsList = updatedOriginalsAndShowsList;
                } catch (IndexOutOfBoundsException e) {
                    clearSectionSharedPrefs(context, sharedPreferences, "ShowsReferenceKeys");
                }
            }
        } else {
            // An empty or null list is replaced with a new empty ArrayList, so the cast below
            // never returns null on this path.
            mOriginalsAndShowsList = new ArrayList<>();
        }
        return (ArrayList<Section>) mOriginalsAndShowsList;
    }


    /**
     * Same position lookup and reset rules as getUserPreferredOriginalAndShowList, applied under
     * "SectionReferenceKeys" to the section list, which includes the saved-articles entry.
     */
    public ArrayList<Section> getUserPreferredSectionList(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        // Unlike the originals-and-shows variant, a null list is not replaced, so this returns
        // null when no sections were built.
        if (mSectionList != null) {
            Set<String> referecenKeys = AbcPreferences.getReferenceKeys(context, "SectionReferenceKeys");
            if (referecenKeys.size() != mSectionList.size()) {
                clearSectionSharedPrefs(context, sharedPreferences, "SectionReferenceKeys");
            } else {
                try {
                    List<Section> updatedSectionList = new ArrayList<>(mSectionList.size());
                    for (int i = 0; i < mSectionList.size(); i++) {
                        updatedSectionList.add(null);
                    }
                    for (Section section : mSectionList) {
                        if (section != null) {
                            updatedSectionList.set(sharedPreferences.getInt(section.getRef(), -1), section);
                        }
                    }
                    mSectionList = updatedSectionList;
                } catch (IndexOutOfBoundsException e) {
                    clearSectionSharedPrefs(context, sharedPreferences, "SectionReferenceKeys");
                }
            }
        }

        return (ArrayList<Section>) mSectionList;
    }

    /**
     * Initializes a List of Sections based on the parsed MainConfigModel.
     */
    public List<Section> initializeOriginalAndShowsList() {

        if (mMainConfigModel != null) {
            if (AbcNewsUtil.isNotEmpty(mMainConfigModel.getOriginalsAndShowsModelList())) {
                BreakingNewsMainConfigModel liveTabAndLiveVideoModel = mMainConfigModel.getBreakingNewsModel();
                for (ShowMainConfigModel originalAndShowModel : mMainConfigModel.getOriginalsAndShowsModelList()) {
                    // The type string is compared case-insensitively with each SectionType name.
                    // Models with any other type stay UNKNOWN and are skipped by the default
                    // branch.
                    SectionType type = SectionType.UNKNOWN;
                    if (originalAndShowModel != null) {
                        String originalAndShowModelType = originalAndShowModel.getType();
                        if (SectionType.SHOW.toString().equalsIgnoreCase(originalAndShowModelType)) {
                            type = SectionType.SHOW;
                        } else if (SectionType.ORIGINAL.toString().equalsIgnoreCase(originalAndShowModelType)) {
                            type = SectionType.ORIGINAL;
                        } else if (SectionType.TOP_ORIGINAL.toString().equalsIgnoreCase(originalAndShowModelType)) {
                            type = SectionType.TOP_ORIGINAL;
                        }
                        switch (type) {
                            case SHOW:
                                Show show = new Show();
                                Show.parseFromModel(show, originalAndShowModel, liveTabAndLiveVideoModel.getLiveVideoAppend(), liveTabAndLiveVideoModel.getLiveTabUrl());
                                mOriginalsAndShowsList.add(show);
                                break;
                            case ORIGINAL:
                                Original original = new Original();
                                Original.parseFromModel(original, originalAndShowModel, liveTabAndLiveVideoModel.getLiveVideoAppend(), liveTabAndLiveVideoModel.getLiveTabUrl());
                                mOriginalsAndShowsList.add(original);
                                break;
                            case TOP_ORIGINAL:
                                Original topOriginal = new Original();
                                Original.parseFromModel(topOriginal, originalAndShowModel, liveTabAndLiveVideoModel.getLiveVideoAppend(), liveTabAndLiveVideoModel.getLiveTabUrl());
                                // Each top original is inserted at index 0, so with several of
                                // them the last one in the config ends up first.
                                mOriginalsAndShowsList.add(ANCHOR_TOP_INDEX, topOriginal);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Returns null, and saves nothing, when there is no model or no
                // originals-and-shows entries. The field then stays as the empty list
                // processConfigData created.
                saveOriginalsAndShowsToDatabase();
                return mOriginalsAndShowsList;
            }
        }
        return null;
    }

    /**
     * Initializes a List of Sections based on the parsed MainConfigModel.
     */
    public List<Section> initializeSectionList() {
        if (mMainConfigModel != null) {
            if (AbcNewsUtil.isNotEmpty(mMainConfigModel.getSectionModelList())) {
                BreakingNewsMainConfigModel liveTabAndLiveVideoModel = mMainConfigModel.getBreakingNewsModel();
                // Added before any config section, so it sits at index 0 until a Top Stories
                // section is inserted in front of it.
                addSavedArticlesSection(mContext);
                for (SectionsMainConfigModel sectionModel : mMainConfigModel.getSectionModelList()) {
                    if (sectionModel != null) {
                        Section section = null;
                        // template type 6 is the video index template
                        if (sectionModel.getTemplateType() == 6) {
                            // getFeaturedVideoURL looks for this subclass to find the featured
                            // video feed.
                            section = new VideoIndexSection();
                        } else {
                            section = new Section();
                        }
                        Section.populateSectionDataFromModel(section, sectionModel, liveTabAndLiveVideoModel.getLiveVideoAppend(), liveTabAndLiveVideoModel.getLiveTabUrl());
                        if (TOP_STORIES_REF.equalsIgnoreCase(section.getRef())) {
                            // For config order [world, topstories, sports], the list grows to
                            // [savedArticles, world], then [topstories, savedArticles, world],
                            // then [topstories, savedArticles, world, sports].
                            mSectionList.add(ANCHOR_TOP_INDEX, section);
                            setupTopStoriesSectionUrlAndCsid();
                        } else {
                            mSectionList.add(section);
                        }
                    }
                }
                // Saved after every section is built, so the database receives the final built
                // order.
                saveSectionsToDatabase();
                return mSectionList;
            }
        }
        return null;
    }

    /**
     * Fetches the featured video feed at most until a parsed model is stored. A failed or
     * unsuccessful response leaves the model null, so a later call tries again. An empty or
     * invalid URL skips the request.
     */
    public void loadFeaturedVideos() {
        if (mFeaturedVideoSectionModel == null) {
            String url = getFeaturedVideoURL();
            if (AbcNewsUtil.isValidUrl(url)) {
                OkHttpRequestManager.enqueueRequest(url, new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            if (response.isSuccessful()) {
                                // The body is parsed on the OkHttp callback thread. The finally
                                // block closes the response whether or not parsing succeeds.
                                mFeaturedVideoSectionModel = AbcNewsUtil.fromJson(response.body().charStream(), SectionsFeedModel.class);
                            }
                        } finally {
                            response.close();
                        }
                    }
                });
            }
        }
    }

}
