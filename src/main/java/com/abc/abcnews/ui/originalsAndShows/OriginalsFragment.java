/*
 * Shows the news items of one Original as a vertical list. newInstance stores the Original in the
 * arguments, and onCreateView reads it back and binds the views. onActivityCreated configures the
 * list, and onStart shows the spinner and starts the loader. When the load finishes,
 * populateModelListData copies the cursor rows into mOriginalsList. updateRecyclerViewAdapter then
 * hides the spinner and either installs a new adapter or hands the list to the existing one. The
 * list field is shared by these steps and is replaced on every onStart.
 */
package com.abc.abcnews.ui.originalsAndShows;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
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
import com.abc.abcnews.adapters.OriginalsRecyclerViewAdapter;
import com.abc.abcnews.data.loader.NewsSectionLoaderData;
import com.abc.abcnews.data.table.CurrentNewsItem;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Original;
import com.abc.abcnews.loaders.BaseLoader;
import com.abc.abcnews.loaders.LoaderData;
import com.abc.abcnews.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class OriginalsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderData> {

    /**
     * Loader id. onCreateLoader and onLoadFinished only act on this id and ignore any other.
     */
    private static final int LOADER_ORIGINALS = 2;
    private static final String ARG_ORIGINAL = "argOriginal";

    // *** Member Widgets  ***
    @Bind(R.id.original_shows_recycler_view)
    RecyclerView mOriginalsRecyclerView;
    @Bind(R.id.progressBar)
    ProgressBar mProgressSpinnerRoot;

    // *** Member Variables ***
    private Original mOriginal;
    /**
     * Recreated in onStart before the loader starts, so results from that loader fill the fresh
     * list. The adapter gets it through its constructor or setOriginalsList.
     */
    private List<NewsItem> mOriginalsList;
    private OriginalsRecyclerViewAdapter mOriginalAdapter;

    private void initRecyclerView() {
        // Setup is skipped when binding left the recycler view null. The divider gap is passed in
        // pixels straight from TopOriginalsFragment.
        if(mOriginalsRecyclerView != null) {
            mOriginalsRecyclerView.setHasFixedSize(true);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            mOriginalsRecyclerView.setLayoutManager(manager);
            // RECYCLER_VIEW_DIVIDER_PADDING_PX is passed in pixels, so the gap between items does not scale with screen density.
            mOriginalsRecyclerView.addItemDecoration(new OriginalShowItemDecorator(TopOriginalsFragment.RECYCLER_VIEW_DIVIDER_PADDING_PX));
        }
    }

    /**
     * Static constructor
     *
     * @param model         Model
     * @param userArguments User arguments from hosting activity
     */
    public static OriginalsFragment newInstance(Original model, Bundle userArguments) {
        OriginalsFragment fragment = new OriginalsFragment();
        // Reuses the caller's bundle when one is given, so the Original sits next to the caller's
        // extras. Otherwise an empty bundle is used.
        Bundle arguments = userArguments != null ? userArguments : new Bundle();
        arguments.putSerializable(ARG_ORIGINAL, model);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_originals_shows, container, false);

        // Read before the loader starts in onStart. onCreateLoader returns no loader when this is
        // null.
        mOriginal = (Original) getArguments().get(ARG_ORIGINAL);

        ButterKnife.bind(this, view);
        return view;
    }

    private void populateModelListData(LoaderData loaderData) {
        // A null or failed result skips the copy but still reaches updateRecyclerViewAdapter
        // below.
        if (loaderData != null && loaderData.isSuccess()) {
            Cursor newsItemsCursor = loaderData.getResultData(Cursor.class);

            // Load the newsItem data from the cursors
            if (newsItemsCursor != null && !newsItemsCursor.isClosed()) {

                // Remove all old NewsItems from the list before adding new ones
                mOriginalsList.clear();

                // The count check keeps moveToFirst off an empty cursor. An empty result leaves
                // the list cleared, so the adapter shows no rows.
                if (newsItemsCursor.getCount() > 0) {
                    newsItemsCursor.moveToFirst();
                    while (!newsItemsCursor.isAfterLast()) {

                        // Read NewsItem from cursor
                        NewsItem newsItem = NewsItem.readFromCursor(newsItemsCursor, null);

                        // Rows are appended in cursor order, so the list keeps the order the query
                        // returned.
                        mOriginalsList.add(newsItem);

                        // Move to next news item
                        newsItemsCursor.moveToNext();
                    }
                }
            }
        }

        // Runs even when loading failed or the cursor was closed. The spinner is always hidden,
        // and the adapter shows whatever the list holds, which is empty after a fresh onStart.
        updateRecyclerViewAdapter();
    }

    private void updateRecyclerViewAdapter() {
        mProgressSpinnerRoot.setVisibility(View.GONE);
        // The first load creates the adapter. Later loads, for example after onStart swapped in a
        // new list, pass that list to the same adapter and refresh it.
        if(mOriginalsRecyclerView.getAdapter() == null) {
            mOriginalAdapter = new OriginalsRecyclerViewAdapter(getContext(), mOriginalsList);
            mOriginalsRecyclerView.setAdapter(mOriginalAdapter);
        } else {
            mOriginalAdapter = (OriginalsRecyclerViewAdapter) mOriginalsRecyclerView.getAdapter();
            mOriginalAdapter.setOriginalsList(mOriginalsList);
            mOriginalAdapter.notifyDataSetChanged();
        }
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
        switch (id) {
            case LOADER_ORIGINALS:
                if(mOriginal != null) {
                    // Appends the Original's ref as a final path segment. A ref r1 gives
                    // CONTENT_URI followed by /r1.
                    Uri newsItemUrl = Uri.parse(CurrentNewsItem.CONTENT_URI.toString() + "/" + mOriginal.getRef());

                    NewsSectionLoaderData loaderData = new NewsSectionLoaderData(getActivity(), newsItemUrl, null, mOriginal, null, false);
                    return new BaseLoader(getActivity(), loaderData, true);
                }
        }

        // Reached for unknown ids, and for LOADER_ORIGINALS when mOriginal is null, because that
        // case falls through to here.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter exists only after a load has finished, so it may still be null here.
        if(mOriginalAdapter != null) {
            mOriginalAdapter.onDestroy();
        }
    }

    @Override
    public void onLoadFinished(Loader<LoaderData> loader, LoaderData data) {
        switch (loader.getId()) {
            case LOADER_ORIGINALS:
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
        // A new list is made on each start. initLoader can deliver an existing loader's result
        // again, and that result then fills this new list.
        mOriginalsList = new ArrayList<>();
        // Initialize progress spinner
        mProgressSpinnerRoot.setVisibility(View.VISIBLE);
        // Start loader to populate RecyclerView
        getLoaderManager().initLoader(LOADER_ORIGINALS, null, this);
    }
}
