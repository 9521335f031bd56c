/*
 * Feeds a RecyclerView with a list of page modules, where each module's type picks both the layout
 * that is inflated and the view holder class that is built for it. Every holder is given the same
 * module list, context and section, and some also get the video rendition map, the slideshow map,
 * the recycler view or this adapter as a callback. Slideshow holders are recorded as they are
 * created, so a later slideshow map can be pushed to them and they can be torn down in onDestroy.
 * The list is changed through the add, remove and clear methods, each of which sends the matching
 * notify call. Holders call back through the read-less and data-change listener methods to scroll
 * the list or to drop the live blog module.
 */
package com.abc.abcnews.adapters;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.data.loader.StaticSlideshowHolder;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.model.ModuleRecyclerViewType;
import com.abc.abcnews.ui.alertSignUpWidget.AlertSignUpWidgetTopStoriesViewHolder;
import com.abc.abcnews.ui.modules.LiveBlogModule;
import com.abc.abcnews.ui.modules.ReadLessCallback;
import com.abc.abcnews.ui.modules.BritevexAdModule;
import com.abc.abcnews.ui.modules.viewholders.BaseModuleViewHolder;
import com.abc.abcnews.ui.modules.viewholders.CinematicViewHolder;
import com.abc.abcnews.ui.modules.viewholders.DailyRewindViewHolder;
import com.abc.abcnews.ui.modules.viewholders.DaypartMorningNewViewHolder;
import com.abc.abcnews.ui.modules.viewholders.DefaultModuleViewHolder;
import com.abc.abcnews.ui.modules.viewholders.FeaturedContentVideoViewHolder;
import com.abc.abcnews.ui.modules.viewholders.FeaturedContentViewHolder;
import com.abc.abcnews.ui.modules.viewholders.FeaturedOriginalViewHolder;
import com.abc.abcnews.ui.modules.viewholders.FilmStripFeaturedContentViewHolder;
import com.abc.abcnews.ui.modules.viewholders.FilmStripHeadlineViewHolder;
import com.abc.abcnews.ui.modules.viewholders.FilmStripViewHolder;
import com.abc.abcnews.ui.modules.viewholders.HeadlineListSlideshowViewHolder;
import com.abc.abcnews.ui.modules.viewholders.HeadlineListViewHolder;
import com.abc.abcnews.ui.modules.viewholders.LiveBlogViewHolder;
import com.abc.abcnews.ui.modules.viewholders.OutbrainViewHolder;
import com.abc.abcnews.ui.modules.viewholders.BritevexAdModuleViewHolder;
import com.abc.abcnews.ui.modules.viewholders.TakeoverViewHolder;
import com.abc.abcnews.ui.modules.viewholders.TheLatestMainViewHolder;
import com.abc.abcnews.ui.modules.viewholders.WeekendPlaylistViewHolder;
import com.abc.abcnews.ui.myAlerts.ViewHolderListItemDataChangeListener;
import com.abc.abcnews.ui.views.InlineVideoPlayerRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TopStoriesModuleAdapter extends RecyclerView.Adapter<BaseModuleViewHolder>
        implements ViewHolderListItemDataChangeListener, ReadLessCallback {

    private static final int BRITEVEX_FAIL_CASE = -1;

    /**
     * Cleared in onDestroy, and only needed while holders are being created.
     */
    private Context mContext;
    /**
     * The same list object is handed to every holder, so clear and the add and remove methods
     * change what existing holders see. setModulesList swaps in a new object, which holders only
     * receive on their next bind.
     */
    private List<Module> mModulesList;
    /**
     * Read when a weekend playlist holder is created and again on every bind, so a list set after
     * creation still reaches the holder.
     */
    private ArrayList<String> mPlaylistThumbnailUrlList;
    /**
     * Stays null when the two-argument constructor is used. In that case onReadLess does nothing,
     * and the video and takeover holders receive null.
     */
    private InlineVideoPlayerRecyclerView mRecyclerView;
    /**
     * Held by reference in the holders created from it. setVideoRenditionsMap only affects holders
     * created after the call.
     */
    private LongSparseArray<VideoRendition> mVideoRenditionsMap;
    /**
     * Published under the section's ref in StaticSlideshowHolder and pushed to every recorded
     * slideshow holder. It is null after onDestroy.
     */
    private LongSparseArray<Slideshow> mSlideshowMap;
    /**
     * Only set by setDataForBritevexAd. While it is null, the ad view type inflates the empty
     * layout, but it still gets a BritevexAdModuleViewHolder.
     */
    private BritevexAdModule mBritevexAd;
    /**
     * Read only when featured content and film strip featured holders are created, so it must be
     * set before those views are made.
     */
    private boolean mIsUsedForGeneralSections = false;
    /**
     * Grows by one for each slideshow holder created, recycled or not, and is emptied only in
     * onDestroy.
     */
    private List<HeadlineListSlideshowViewHolder> mSlideshowViewHolders;
    private Section mSection;
    /**
     * Captured when an Outbrain holder is created, so a listener set afterwards does not reach
     * holders that already exist.
     */
    private OutbrainViewHolder.OutbrainStorySelectionListener mOutbrainListener;

    public TopStoriesModuleAdapter(
            Context context
            , Section section) {
        // Set before initAdapter runs, and the section is passed to every holder.
        mSection = section;
        initAdapter(context);
    }

    public TopStoriesModuleAdapter(Context context,
                                   InlineVideoPlayerRecyclerView recyclerView,
                                   List<Module> modulesList,
                                   LongSparseArray<VideoRendition> videoRenditionsMap,
                                   LongSparseArray<Slideshow> slideshowMap,
                                   Section section) {

        // Starts from the empty list and maps made by initAdapter. Each null argument then leaves
        // its empty default in place rather than a null.
        this(context,section);
        if (recyclerView != null) mRecyclerView = recyclerView;
        if (modulesList != null) mModulesList = modulesList;
        if (videoRenditionsMap != null) mVideoRenditionsMap = videoRenditionsMap;
        if (slideshowMap != null) {
            mSlideshowMap = slideshowMap;
            if (mSection != null) {
                // Keyed by the section's ref and removed again in onDestroy. Without a section the
                // map is kept only in this adapter.
                StaticSlideshowHolder.setSlideshows(mSection.getRef(), mSlideshowMap);
            }
            // Right after construction no holders are recorded yet, so this loop has nothing to
            // update. It matters only for the setter.
            updateSlideshowViewHolderMaps();
        }
    }

    /**
     * Must match onCreateViewHolder branch for branch, because each holder expects the layout
     * picked here. Some types share a layout: both slideshow types use the slideshow item, both
     * daypart item types use the latest content layout, and the film strip featured and headline
     * types reuse the featured content and headline list layouts.
     */
    private View getInflatedView(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view;

        if (viewType == ModuleRecyclerViewType.FEATURED_CONTENT_ARTICLE.getValue()) {
            view = inflater.inflate(R.layout.module_featured_content, parent, false);

        } else if (viewType == ModuleRecyclerViewType.FEATURED_CONTENT_SLIDE_SHOW.getValue()) {
            view = inflater.inflate(R.layout.headline_list_slideshow_item, parent, false);

        } else if (viewType == ModuleRecyclerViewType.FEATURED_CONTENT_VIDEO.getValue()) {
            view = inflater.inflate(R.layout.module_featured_content_video, parent, false);

        } else if (viewType == ModuleRecyclerViewType.CINEMATIC_ALL.getValue()) {
            view = inflater.inflate(R.layout.module_cinematic, parent, false);

        } else if (viewType == ModuleRecyclerViewType.HEADLINE_LIST_ARTICLE_VIDEO.getValue()) {
            view = inflater.inflate(R.layout.module_headline_list_item, parent, false);

        } else if (viewType == ModuleRecyclerViewType.HEADLINE_LIST_SLIDESHOW.getValue()) {
            view = inflater.inflate(R.layout.headline_list_slideshow_item, parent, false);

        } else if (viewType == ModuleRecyclerViewType.DAYPART_MORNING_MAIN_ALL.getValue()) {
            view = inflater.inflate(R.layout.module_daypart_morning_first_content, parent, false);

        } else if (viewType == ModuleRecyclerViewType.DAYPART_MORNING_ITEM_ALL.getValue()) {
            view = inflater.inflate(R.layout.module_the_latest_content, parent, false);

        } else if (viewType == ModuleRecyclerViewType.DAYPART_THE_LATEST_MAIN_ALL.getValue()) {
            view = inflater.inflate(R.layout.module_the_latest_first_content, parent, false);

        } else if (viewType == ModuleRecyclerViewType.DAYPART_THE_LATEST_ITEM_ALL.getValue()) {
            view = inflater.inflate(R.layout.module_the_latest_content, parent, false);

        } else if (viewType == ModuleRecyclerViewType.DAYPART_WEEKEND_PLAYLIST_ALL.getValue()) {
            view = inflater.inflate(R.layout.module_weekend_playlist, parent, false);

        } else if (viewType == ModuleRecyclerViewType.LIVE_BLOG.getValue()) {
            view = inflater.inflate(R.layout.module_live_blog, parent, false);

        } else if (viewType == ModuleRecyclerViewType.DAYPART_DAILY_REWIND_ALL.getValue()) {
            view = inflater.inflate(R.layout.module_daily_rewind_parent, parent, false);

        } else if (viewType == ModuleRecyclerViewType.FEATURED_ORIGINAL_ALL.getValue()) {
            view = inflater.inflate(R.layout.top_original_show_module, parent, false);

        } else if (viewType == ModuleRecyclerViewType.BRITEVEX_AD.getValue() && mBritevexAd != null) {
            // Returns the ad module's own view without inflating anything. The parent's context is
            // used here, not the stored one.
            return mBritevexAd.getBasicAdView(parent.getContext());

        } else if (viewType == ModuleRecyclerViewType.TAKEOVER.getValue()) {
            view = inflater.inflate(R.layout.module_takeover_parent,
                    parent,
                    false);
        } else if (viewType == ModuleRecyclerViewType.MODULE_SPACING.getValue()) {
            view = inflater.inflate(R.layout.module_spacing_view,
                    parent,
                    false);
        } else if (viewType == ModuleRecyclerViewType.ALERT_SIGNUP_WIDGET.getValue()) {
            view = inflater.inflate(R.layout.alert_signup_widget,
                    parent,
                    false);
        } else if (viewType == ModuleRecyclerViewType.FILM_STRIP.getValue()) {
            view = inflater.inflate(R.layout.module_film_strip_content, parent, false);
        } else if (viewType == ModuleRecyclerViewType.FILM_STRIP_FEATURED_CONTENT.getValue()) {
            view = inflater.inflate(R.layout.module_featured_content, parent, false);
        } else if (viewType == ModuleRecyclerViewType.FILM_STRIP_HEADLINE.getValue()) {
            view = inflater.inflate(R.layout.module_headline_list_item, parent, false);
        }else if (viewType == ModuleRecyclerViewType.MODULE_OUTBRAIN.getValue()) {
            view = inflater.inflate(R.layout.include_outbrain_top_layout
                    , parent
                    , false);
        } else {
            // Any type that no branch matches, including the value for a null module or type, gets
            // the empty layout and then a DefaultModuleViewHolder.
            view = inflater.inflate(R.layout.module_empty, parent, false);
        }

        return view;
    }

    private void initAdapter(Context context) {
        mContext = context;
        mModulesList = new ArrayList<>();
        mVideoRenditionsMap = new LongSparseArray<>();
        mSlideshowMap = new LongSparseArray<>();
        mSlideshowViewHolders = new ArrayList<>();
    }

    /**
     * Called after mSlideshowMap is replaced, so that holders created earlier read the new map.
     */
    private void updateSlideshowViewHolderMaps() {
        for (HeadlineListSlideshowViewHolder slideshowViewHolder : mSlideshowViewHolders) {
            slideshowViewHolder.setSlideshowMap(mSlideshowMap);
        }
    }

    /**
     * Always appends, and notifies the new last index. For example, two modules become three and
     * index 2 is reported.
     */
    public void addItem(Module module) {
        mModulesList.add(module);
        notifyItemInserted(mModulesList.size() - 1);
    }

    /**
     * Only inserts before an existing item. A position equal to getItemCount is rejected, so an
     * append has to go through addItem. A null module or an out-of-range position is ignored
     * without a notify call.
     */
    public void addItemAtPosition(int position, Module module) {
        if (position < getItemCount() && position >= 0 && module != null) {
            mModulesList.add(position, module);
            notifyItemInserted(position);
        }
    }

    /**
     * Empties the shared list in place, so existing holders see it empty, and then asks for a full
     * rebind.
     */
    public void clear() {
        mModulesList.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the first index at or after startPosition whose module is a headline list
     * (article/video or slideshow). For example, with [TAKEOVER, HEADLINE_LIST_SLIDESHOW] and a
     * start of 0 it returns 1. A start outside the list returns -1.
     */
    public int findHeadlineListTypeInSubset(int startPosition) {
        if (startPosition >= 0 && startPosition < mModulesList.size()) {
            for(int index = startPosition; index < mModulesList.size(); index++) {
                if(isHeadlineListType(index)) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Linear scan that skips null modules and returns the first match. A start at or past the end
     * returns -1, because the loop never runs.
     */
    public int findModulePositionByTypeInSubset(ModuleRecyclerViewType type, int startPosition) {
        Module module;
        for (int index = startPosition; index < mModulesList.size(); index++) {
            module = mModulesList.get(index);
            if (module != null) {
                if (module.getModuleRecyclerViewType().equals(type)) return index;
            }
        }

        return -1;
    }

    public int findPositionByType(ModuleRecyclerViewType type) {
        return findModulePositionByTypeInSubset(type, 0);
    }

    @Override
    public int getItemCount() {
        return mModulesList.size();
    }

    /**
     * Uses the enum's getValue as the view type, so onCreateViewHolder and getInflatedView compare
     * against the same numbers. A null module or null type maps to UNKNOWN.
     */
    @Override
    public int getItemViewType(int position) {
        Module module = mModulesList.get(position);

        if (module != null && module.getModuleRecyclerViewType() != null) {
            return module.getModuleRecyclerViewType().getValue();
        }

        return ModuleRecyclerViewType.UNKNOWN.getValue();
    }

    /**
     * Guards only against a null list. An out-of-range position still throws from List.get.
     */
    public Module getModule(int position) {
        Module module = null;
        if (mModulesList != null) {
            module = mModulesList.get(position);
        }
        return module;
    }

    /**
     * Relies on the module's equals through List.contains.
     */
    public boolean hasLiveBlogItem(LiveBlogModule module) {
        return mModulesList.contains(module);
    }

    public boolean hasModuleOfType(ModuleRecyclerViewType type) {
        if (findPositionByType(type) != -1) {
            return true;
        }

        return false;
    }

    /**
     * Compares by enum identity and skips null modules. It scans the whole list and stops at the
     * first takeover.
     */
    public boolean hasTakeoverModule() {
        if(mModulesList != null) {
            for (Module module: mModulesList) {
                if (module != null
                        && module.getModuleRecyclerViewType() == ModuleRecyclerViewType.TAKEOVER) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isHeadlineListType(int position) {
        if (position >= 0 && position < mModulesList.size()) {
            ModuleRecyclerViewType type = mModulesList.get(position).getModuleRecyclerViewType();

            if (type.equals(ModuleRecyclerViewType.HEADLINE_LIST_ARTICLE_VIDEO)
                    || type.equals(ModuleRecyclerViewType.HEADLINE_LIST_SLIDESHOW)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebinds only the first weekend playlist module, which picks up the thumbnail list again in
     * onBindViewHolder. Nothing happens if there is no such module.
     */
    public void notifyDatasetChangeForWeekendPlayList() {
        int position =  findPositionByType(ModuleRecyclerViewType.DAYPART_WEEKEND_PLAYLIST_ALL);
        if (position > -1){
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(BaseModuleViewHolder holder, int position) {

        if (mModulesList != null) {
            Module module = mModulesList.get(position);

            // The playlist thumbnails are pushed on every bind, because
            // setPlaylistThumbnailUrlString can run after the holder was created.
            if (holder instanceof WeekendPlaylistViewHolder) {
                ((WeekendPlaylistViewHolder) holder).setPlaylistThumbnailUrlList(mPlaylistThumbnailUrlList);
            }

            if (holder instanceof TheLatestMainViewHolder) {
                ((TheLatestMainViewHolder) holder).setPosition(holder.getAdapterPosition());
            }

            holder.onBind(module);

            // Hands the holder the current list object, so a list swapped in by setModulesList
            // reaches holders on their next bind.
            holder.updateModuleList(mModulesList);

        }
    }

    @Override
    public BaseModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view is inflated first, because every holder constructor below takes it.
        View view = getInflatedView(parent, viewType);
        BaseModuleViewHolder holder;

        if (viewType == ModuleRecyclerViewType.FEATURED_CONTENT_ARTICLE.getValue()) {
            holder = new FeaturedContentViewHolder(mContext, view, mModulesList, mIsUsedForGeneralSections, mSection);
        } else if (viewType == ModuleRecyclerViewType.FEATURED_CONTENT_SLIDE_SHOW.getValue()) {
            holder = new HeadlineListSlideshowViewHolder(mContext, view, mModulesList, mSlideshowMap, mSection);
            // Recorded so that setSlideshowMap and onDestroy can reach this holder later. The
            // headline slideshow branch does the same.
            mSlideshowViewHolders.add((HeadlineListSlideshowViewHolder) holder);
        } else if (viewType == ModuleRecyclerViewType.FEATURED_CONTENT_VIDEO.getValue()) {
            holder = new FeaturedContentVideoViewHolder(mContext, mRecyclerView, view, mModulesList, mVideoRenditionsMap, mIsUsedForGeneralSections, mSection);
        } else if (viewType == ModuleRecyclerViewType.CINEMATIC_ALL.getValue()) {
            holder = new CinematicViewHolder(mContext, view, mModulesList, mSection);
        } else if (viewType == ModuleRecyclerViewType.HEADLINE_LIST_ARTICLE_VIDEO.getValue()) {
            holder = new HeadlineListViewHolder(mContext, view, mModulesList, mSection);
        } else if (viewType == ModuleRecyclerViewType.HEADLINE_LIST_SLIDESHOW.getValue()) {
            holder = new HeadlineListSlideshowViewHolder(mContext, view, mModulesList, mSlideshowMap, mSection);
            mSlideshowViewHolders.add((HeadlineListSlideshowViewHolder) holder);
        } else if (viewType == ModuleRecyclerViewType.DAYPART_MORNING_MAIN_ALL.getValue() ||
                viewType == ModuleRecyclerViewType.DAYPART_MORNING_ITEM_ALL.getValue()) {
            // Both the main and item daypart types share one holder class, and this adapter is
            // passed in as the callback.
            holder = new DaypartMorningNewViewHolder(mContext, view, mModulesList, mSection, this);
        } else if (viewType == ModuleRecyclerViewType.DAYPART_THE_LATEST_MAIN_ALL.getValue() ||
                viewType == ModuleRecyclerViewType.DAYPART_THE_LATEST_ITEM_ALL.getValue()) {
            holder = new TheLatestMainViewHolder(mContext, view, mModulesList, mSection, this);
        } else if (viewType == ModuleRecyclerViewType.DAYPART_WEEKEND_PLAYLIST_ALL.getValue()) {
            holder = new WeekendPlaylistViewHolder(mContext, view, mModulesList, mPlaylistThumbnailUrlList, mSection);
        } else if (viewType == ModuleRecyclerViewType.LIVE_BLOG.getValue()) {
            // This adapter is passed as the data-change listener, so the holder can trigger
            // onViewHolderDataChange, which removes the live blog module.
            holder = new LiveBlogViewHolder(mContext, view, mModulesList, this, mSection);
        } else if (viewType == ModuleRecyclerViewType.DAYPART_DAILY_REWIND_ALL.getValue()) {
            holder = new DailyRewindViewHolder(mContext, mRecyclerView, view, mModulesList, mVideoRenditionsMap, mSection);
        } else if (viewType == ModuleRecyclerViewType.FEATURED_ORIGINAL_ALL.getValue()) {
            holder = new FeaturedOriginalViewHolder(mContext, view, mModulesList, mSection);
        } else if (viewType == ModuleRecyclerViewType.BRITEVEX_AD.getValue()) {
            holder = new BritevexAdModuleViewHolder(mContext, view, mModulesList, mSection);
        } else if (viewType == ModuleRecyclerViewType.TAKEOVER.getValue()) {
            holder = new TakeoverViewHolder(mContext, mRecyclerView, view, mModulesList, mSection);
        } else if (viewType == ModuleRecyclerViewType.MODULE_SPACING.getValue()) {
            holder = new DefaultModuleViewHolder(mContext, view, mModulesList, mSection);
        } else if (viewType == ModuleRecyclerViewType.ALERT_SIGNUP_WIDGET.getValue()) {
            holder = new AlertSignUpWidgetTopStoriesViewHolder(mContext, view, mModulesList, mSection);
        } else if (viewType == ModuleRecyclerViewType.FILM_STRIP.getValue()) {
            holder = new FilmStripViewHolder(mContext, view, mModulesList, mSection, mVideoRenditionsMap);
        } else if (viewType == ModuleRecyclerViewType.FILM_STRIP_FEATURED_CONTENT.getValue()) {
            holder = new FilmStripFeaturedContentViewHolder(mContext, view, mModulesList, mIsUsedForGeneralSections, mSection);
        } else if (viewType == ModuleRecyclerViewType.FILM_STRIP_HEADLINE.getValue()) {
            holder = new FilmStripHeadlineViewHolder(mContext, view, mModulesList, mSection);
        } else if (viewType == ModuleRecyclerViewType.MODULE_OUTBRAIN.getValue()) {
            holder = new OutbrainViewHolder(mContext
                    , view
                    , mModulesList
                    , mSection
                    , mOutbrainListener);
        } else {
            holder = new DefaultModuleViewHolder(mContext, view, mModulesList, mSection);
        }

        // Lets code that only holds the item view get back to its holder.
        view.setTag(holder);

        return holder;
    }

    /**
     * Tears down the slideshow state held for this section and drops the context and Outbrain
     * listener. Afterwards mSlideshowMap is null, so setSlideshowMap has to run before slideshow
     * holders can be created again.
     */
    public void onDestroy() {
        mContext = null;

        // Removes the entry published under this section's ref in the constructor or in
        // setSlideshowMap.
        StaticSlideshowHolder.removeSlideshows(mSection.getRef());

        if (mSlideshowViewHolders != null) {
            for (HeadlineListSlideshowViewHolder viewHolder : mSlideshowViewHolders) {
                viewHolder.onDestroy();
            }
            mSlideshowViewHolders.clear();
        }

        mSlideshowMap.clear();
        mSlideshowMap = null;

        mOutbrainListener = null;
    }

    @Override
    public void onReadLess(int scrollToPosition) {
        if (scrollToPosition >= 0 && mRecyclerView != null) {
            mRecyclerView.scrollToPosition(scrollToPosition);
        }
    }

    @Override
    public void onViewHolderDataChange() {
        removeItemAtPosition(findPositionByType(ModuleRecyclerViewType.LIVE_BLOG));
    }

    @Override
    public void onViewHolderDataChangeOnPosition(int position) {

    }

    public void refreshItemAtPosition(int position) {
        notifyItemChanged(position);
    }

    /**
     * Positions outside 0 to count-1 are ignored, so no notify call is sent for them.
     */
    public void removeItemAtPosition(int position) {
        if (position < getItemCount() && position >= 0) {
            mModulesList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Throws ClassCastException unless the module is a BritevexAdModule. The ad is kept even
     * when the insert is skipped. It must be set before its view is created, since getInflatedView
     * reads it.
     */
    public void setDataForBritevexAd(Module module, int positionAdded) {
        mBritevexAd = (BritevexAdModule) module;
        addItemAtPosition(positionAdded, mBritevexAd);
    }

    /**
     * Replaces the list reference without any notify call, so the caller has to refresh the view.
     * Holders get the new list when they are next bound.
     */
    public void setModulesList(List<Module> modulesList) {
        mModulesList = modulesList;
    }

    public void setOutbrainListener(OutbrainViewHolder.OutbrainStorySelectionListener outbrainListener) {
        mOutbrainListener = outbrainListener;
    }

    public void setPlaylistThumbnailUrlString(ArrayList<String> playlistThumbnailUrlList) {
        mPlaylistThumbnailUrlList = playlistThumbnailUrlList;
    }

    /**
     * A null map is ignored. Otherwise the map is published for the section, pushed to every
     * recorded slideshow holder, and followed by a full rebind.
     */
    public void setSlideshowMap(LongSparseArray<Slideshow> slideshowMap) {
        if (slideshowMap != null) {
            mSlideshowMap = slideshowMap;
            if (mSection != null) {
                StaticSlideshowHolder.setSlideshows(mSection.getRef(), mSlideshowMap);
            }
            updateSlideshowViewHolderMaps();
            notifyDataSetChanged();
        }
    }

    /**
     * Must be called before the affected holders are created to have any effect on them.
     */
    public void setUsedForGeneralSections(boolean isUsedForGeneralSections) {
        mIsUsedForGeneralSections = isUsedForGeneralSections;
    }

    /**
     * Replaces the field only. Holders that already exist keep the map they were created with.
     */
    public void setVideoRenditionsMap(LongSparseArray<VideoRendition> videoRenditionsMap) {
        mVideoRenditionsMap = videoRenditionsMap;
    }
}
