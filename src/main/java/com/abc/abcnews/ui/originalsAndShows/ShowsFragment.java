/*
 * Shows a vertical list of news items for one show or module, along with their video renditions.
 * The factory used picks the source: a Module argument supplies its items directly in onStart,
 * while a Show argument starts a BaseLoader over current news items under the show's ref. Once the
 * items are in place, a second cursor loader fetches the renditions that match them and sorts them
 * into list order. updateRecyclerViewAdapter then hides the spinner and hands both lists to the
 * adapter; onStart depends on the views bound in onCreateView.
 */
package com.abc.abcnews.ui.originalsAndShows;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.adapters.ShowsRecyclerViewAdapter;
import com.abc.abcnews.data.loader.NewsSectionLoaderData;
import com.abc.abcnews.data.table.CurrentNewsItem;
import com.abc.abcnews.data.table.DailyRewindVideoRendition;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Show;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.loaders.BaseLoader;
import com.abc.abcnews.loaders.LoaderData;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.ui.BaseFragment;
import com.abc.abcnews.util.AbcNewsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ShowsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderData> {

    /**
     * Returned by getPositionFromShows when no item's guid matches; because it is negative, such
     * renditions sort ahead of every matched one.
     */
    private static final int INVALID_POSITION = -1;
    /**
     * Loader ids inside this fragment's LoaderManager: 3 is served by the fragment's own
     * callbacks, and 4 by mVideoRenditionsCallbacks.
     */
    private static final int LOADER_SHOWS = 3;

    private static final String ARG_SHOW = "argOriginal";
    public static final String ARG_MODULE = "argModule";

    private static final int LOADER_VIDEO_RENDITIONS = 4;

    private Show mShow;
    private Module mModule;

    @Bind(R.id.original_shows_recycler_view)
    RecyclerView mShowsRecyclerView;
    @Bind(R.id.progressBar)
    ProgressBar mProgressSpinnerRoot;

    /**
     * Replaced with an empty list on every onStart, and replaced again by the module's items when
     * a module is set; the rendition query, the sort and the adapter all read it.
     */
    private List<NewsItem> mShowsList;
    /**
     * Filled only by populateVideoRenditionModels and cleared when there are no items; the same
     * list object is passed to the adapter on every update.
     */
    private List<VideoRendition> mVideoRenditions = new ArrayList<>();

    private ShowsRecyclerViewAdapter mShowAdapter;

    /**
     * Runs from onActivityCreated, after onCreateView has bound the view; the null check skips
     * setup if binding did not happen, and the divider padding is shared with
     * TopOriginalsFragment.
     */
    private void initRecyclerView(){
        if(mShowsRecyclerView != null) {
            mShowsRecyclerView.setHasFixedSize(true);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mShowsRecyclerView.setLayoutManager(mLayoutManager);
            mShowsRecyclerView.addItemDecoration(new OriginalShowItemDecorator(TopOriginalsFragment.RECYCLER_VIEW_DIVIDER_PADDING_PX));
        }
    }

    /**
     * The caller's bundle is reused if one is given, so any keys it already holds reach the
     * fragment, and the show is added under ARG_SHOW; a null bundle is replaced by a new one.
     */
    public static ShowsFragment newInstance(final Show show, final Bundle arguments) {
        ShowsFragment fragment = new ShowsFragment();

        Bundle args = arguments;
        if (arguments == null) {
            args = new Bundle();
        }

        args.putSerializable(ARG_SHOW, show);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * With ARG_MODULE set, onStart takes the items from the module and never starts the show
     * loader.
     */
    public static ShowsFragment newInstance(final Module module) {
        ShowsFragment fragment = new ShowsFragment();

        Bundle args = new Bundle();

        args.putSerializable(ARG_MODULE, module);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * With no module, this rebuilds the list from the cursor rows. A failed, missing or closed
     * result leaves the list as onStart emptied it. Renditions are requested, keyed on the
     * resulting list, when it has items; otherwise the list is shown without renditions.
     */
    private void populateModelListData(LoaderData data) {
        if(mModule == null) {
            if(data != null && data.isSuccess()) {
                Cursor c = data.getResultData(Cursor.class);

                if (c != null && !c.isClosed()) {
                    mShowsList.clear();
                    if(c.getCount() > 0) {
                        //move the cursor to the first position
                        c.moveToFirst();
                        while(!c.isAfterLast()) {
                            NewsItem newsItem = NewsItem.readFromCursor(c, null);
                            mShowsList.add(newsItem);
                            c.moveToNext();
                        }
                    }
                }
            }
        } else {
            // from the module
            mShowsList = mModule.getNewsItems();
        }

        if (AbcNewsUtil.isNotEmpty(mShowsList)) {
            getLoaderManager().initLoader(LOADER_VIDEO_RENDITIONS, null, mVideoRenditionsCallbacks);
        } else {
            mVideoRenditions.clear();
            updateRecyclerViewAdapter();
        }
    }

    /**
     * Reads each row into a DailyRewindVideoRendition, replacing the previous contents, then
     * orders the renditions by the index of their item in mShowsList. For items with guids A then
     * B and renditions for B, an unmatched guid and A, the result is unmatched (-1), A (0), B (1).
     * A null cursor leaves the old renditions untouched.
     */
    private void populateVideoRenditionModels(final Cursor videoRenditionCursor) {
        if(videoRenditionCursor != null){
            // On an empty cursor moveToFirst fails and isAfterLast is true, so the list is only
            // cleared.
            videoRenditionCursor.moveToFirst();
            mVideoRenditions.clear();

            while (!videoRenditionCursor.isAfterLast()) {
                DailyRewindVideoRendition vr = DailyRewindVideoRendition.readFromCursor(videoRenditionCursor, null);
                mVideoRenditions.add(vr);
                videoRenditionCursor.moveToNext();
            }

            // Equal positions compare as 0; because Collections.sort is stable, renditions for the
            // same item keep their cursor order.
            Collections.sort(mVideoRenditions, new Comparator<VideoRendition>() {
                @Override
                public int compare(VideoRendition videoRendition1, VideoRendition videoRendition2) {
                    if(getPositionFromShows(videoRendition1) < getPositionFromShows(videoRendition2)){
                        return -1;
                    }else if(getPositionFromShows(videoRendition1) > getPositionFromShows(videoRendition2)){
                        return 1;
                    }else{
                        return 0;
                    }
                }
            });
        }
    }

    /**
     * Kept as separate callbacks because this loader yields a plain Cursor, while the fragment's
     * own callbacks are typed for LoaderData.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mVideoRenditionsCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Loader<Cursor> cursorLoader;
            switch (id) {
                case LOADER_VIDEO_RENDITIONS:
                    // populateModelListData starts this loader only when the list has items, so
                    // this branch is the usual one.
                    if (AbcNewsUtil.isNotEmpty(mShowsList)) {

                        StringBuilder guidSb = new StringBuilder();
                        StringBuilder linkSb = new StringBuilder();
                        // links are bound as selection arguments so quotes in them can't break the query
                        List<String> linkArgs = new ArrayList<>();

                        guidSb.append("(");
                        linkSb.append("(");

                        Iterator<NewsItem> iter = mShowsList.iterator();

                        while (iter.hasNext()) {
                            NewsItem newsItem = iter.next();

                            // Guids are written into the SQL text as they are; only links go
                            // through selection arguments.
                            guidSb.append(newsItem.getNewsItemGuid());
                            linkSb.append('?');
                            // String.valueOf turns a null link into the text "null".
                            linkArgs.add(String.valueOf(newsItem.getNewsItemLink()));

                            // Separators go only between items, so a single item gives (g) and
                            // (?).
                            if (iter.hasNext()) {
                                guidSb.append(",");
                                linkSb.append(",");
                            }
                        }

                        guidSb.append(")");
                        linkSb.append(")");

                        // For two items the selection reads news_item_guid in (g1,g2) AND link in
                        // (?,?), with the two links as arguments in placeholder order.
                        final String selection = "news_item_guid" + " in " + guidSb.toString() +
                                " AND " + "link" + " in " + linkSb.toString();

                        cursorLoader = new CursorLoader(getActivity(), VideoRendition.CONTENT_URI,
                                null, selection, linkArgs.toArray(new String[linkArgs.size()]), null);

                    } else {
                        // A bare Loader does no loading of its own, so no cursor is delivered for
                        // an empty list.
                        cursorLoader = new Loader<>(getContext());
                    }
                    break;
                default:
                    cursorLoader = null;
                    break;
            }
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null cursor is ignored, which leaves the spinner showing and the adapter
            // unchanged.
            if(data != null) {
                switch (loader.getId()) {
                    case LOADER_VIDEO_RENDITIONS:
                        populateVideoRenditionModels(data);
                        // Destroying the loader makes the next initLoader with this id build a new
                        // query from the current list, rather than reconnecting to this loader and
                        // its old result.
                        getLoaderManager().destroyLoader(loader.getId());
                        updateRecyclerViewAdapter();
                        break;
                }

            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Hides the spinner, then creates the adapter on first use, or reuses the attached one with
     * the current list and redraws it. In both cases the renditions are set last, after the list.
     */
    private void updateRecyclerViewAdapter() {
        mProgressSpinnerRoot.setVisibility(View.GONE);

        if(mShowsRecyclerView.getAdapter() == null){
            mShowAdapter = new ShowsRecyclerViewAdapter(getActivity(), mShowsList, mModule);
            mShowsRecyclerView.setAdapter(mShowAdapter);
        }else{
            mShowAdapter =  (ShowsRecyclerViewAdapter) mShowsRecyclerView.getAdapter();
            mShowAdapter.setShowsList(mShowsList);
            mShowAdapter.notifyDataSetChanged();
        }

        mShowAdapter.setVideoRenditions(mVideoRenditions);
    }

    /**
     * Scans the list in order and returns the index of the first item whose guid matches the
     * rendition's, or INVALID_POSITION; the rendition sort uses it.
     */
    public int getPositionFromShows(final VideoRendition videoRendition){
        for(int pos = 0; pos < mShowsList.size(); pos++){
            if(videoRendition.getGuid() == mShowsList.get(pos).getNewsItemGuid()){
                return pos;
            }
        }

        return INVALID_POSITION;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Loader<LoaderData> onCreateLoader(int id, Bundle args) {
        // Only a Show-backed instance builds the show loader; null is returned for other instances
        // and for unknown ids.
        if(mShow != null) {
            switch (id) {

                case LOADER_SHOWS:
                    // The show's ref is appended as a path segment to the current news item
                    // content URI.
                    Uri uri = Uri.parse(CurrentNewsItem.CONTENT_URI.toString() + "/" + mShow.getRef());
                    NewsSectionLoaderData loaderData = new NewsSectionLoaderData(getActivity(), uri, null, mShow, null, false);
                    return new BaseLoader(getActivity(), loaderData, true);
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_originals_shows, container, false);
        // Only one of the two arguments is set by the factory used, so the other reads as null; a
        // non-null module takes precedence in onStart.
        mShow = (Show) getArguments().get(ARG_SHOW);
        mModule = (Module) getArguments().get(ARG_MODULE);

        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter exists only after a first update, so onDestroy may run without one.
        if(mShowAdapter != null){
            mShowAdapter.onDestroy();
        }
    }

    @Override
    public void onLoadFinished(Loader<LoaderData> loader, LoaderData data) {

        switch(loader.getId()) {
            case LOADER_SHOWS:
                populateModelListData(data);
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<LoaderData> loader) {

    }

    @Override
    public void onStart() {
        super.onStart();

        // A fresh list is made and the spinner shown on every start; an update hides it later.
        // initLoader reconnects to an existing show loader and delivers its last result again.
        mShowsList = new ArrayList<>();
        mProgressSpinnerRoot.setVisibility(View.VISIBLE);

        if(mModule != null) {
            populateModelListData(null);
        } else {
            getLoaderManager().initLoader(LOADER_SHOWS, null, this);
        }
    }
}
